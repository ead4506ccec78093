/*
 * Returns fixed promotional share titles and messages. Both message methods end with a store
 * listing link built from the host Activity's package name, so the link always names the running
 * app.
 */
package app.ui.dialog;

import android.app.Activity;

public final class ShareTextProvider {
    /**
     * @return share text
     */
    public final String getShareTitle() {
        return "Download the HD Wallpapers app 'Wall-E'";
    }

    /**
     * @param activity host Activity
     * @return full share text
     */
    public final String getShareMessage(Activity activity) {
        // Body lines are separated by newlines, with a blank line before the closing paragraph and
        // the link last.
        return "Hey, Recently I discovered HD Wallpapers App 'Wall-E' which helps me to update my Mobile screen daily with amazing backgrounds. There is an amazing collection of wallpaper almost from every genre. It's very small in size and 100% ad-free.\n" +
                "\n" +
                "So don't wait too long it's the best Tool to manage your screen on Play store. Download and Share Now \n" +
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * @return share text
     */
    public final String getShortTitle() {
        return "Download the HD Wallpapers app 'Wall-E'";
    }

    /**
     * @param activity host activity
     * @return Short message
     */
    public final String getShortMessage(Activity activity) {
        // A null activity throws NullPointerException, because getPackageName is called while the
        // string is being built.
        return "Download the HD Wallpapers app *Wall-E* to get new wallpapers daily. Click here to Download\n" +
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }
}

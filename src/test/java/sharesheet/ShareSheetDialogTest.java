/*
 * Tests the share sheet from its two entry points: the preview's share control, which shares an
 * image, and Home's overflow menu, which shares the app. install registers fake packages that each
 * have a launcher activity. sheet finds a dialog fragment of a given class that is showing, and
 * targets polls until its list holds the expected number of rows, keyed by their label text. Each
 * test taps a row and checks the ACTION_SEND intent the activity starts.
 */
package sharesheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;
import com.drataro.android.ui.activity.HomeActivity;
import com.drataro.android.ui.activity.PreviewActivity;
import com.drataro.android.ui.activity.PreviewActivityTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.ui.menu.NavMenuSheet;

public class ShareSheetDialogTest extends AppTestCase {

    private void install(String... packages) throws Exception {
        ShadowPackageManager manager = shadowOf(app.getPackageManager());
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            manager.installPackage(info);
            // Each package gets a "<package>.Main" activity with a MAIN/LAUNCHER filter, so a
            // launcher-activity query finds the app.
            ComponentName main = new ComponentName(name, name + ".Main");
            manager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            manager.addIntentFilterForActivity(main, filter);
        }
    }

    private static RecyclerView sheet(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments whose dialog has not been created are skipped; null is returned until a
            // matching sheet is showing, which targets treats as no rows yet.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog().findViewById(R.id.id_recycler_view);
            }
        }
        return null;
    }

    /** The share sheet's rows by label, once the installed apps are loaded. */
    private static Map<String, RecyclerView.ViewHolder> targets(FragmentActivity activity, int count) {
        Map<String, RecyclerView.ViewHolder> rows = new HashMap<>();
        // The map is cleared on every poll, so holders from an earlier pass never count; the inner
        // loop stops at the first position without a bound holder.
        assertTrue(waitFor(() -> {
            RecyclerView list = sheet(activity, ShareSheetDialog.class);
            rows.clear();
            for (int i = 0; list != null && list.findViewHolderForAdapterPosition(i) != null; i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                rows.put(((TextView) row.itemView.findViewById(R.id.id_text)).getText().toString(), row);
            }
            // The count must match exactly, so an extra or missing app keeps the wait going until
            // it fails.
            return rows.size() == count;
        }));
        return rows;
    }

    @Test
    public void imageShareListsInstalledKnownAppsAndSendsTheFile() throws Exception {
        // com.example.notes is installed but must not be listed, so only the two known apps are
        // expected.
        install("com.whatsapp", "com.twitter.android", "com.example.notes");
        PreviewActivity preview = PreviewActivityTest.openPreview(PreviewActivityTest.searchList(), 0);
        PreviewActivityTest.control(preview, 1).performClick();
        Map<String, RecyclerView.ViewHolder> rows = targets(preview, 2);
        assertTrue(rows.keySet().containsAll(java.util.List.of("com.whatsapp", "com.twitter.android")));

        rows.get("com.twitter.android").itemView.performClick();
        Intent sent = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drataro.android.fileprovider", stream.getAuthority());
        // The shared stream is a FileProvider URI that must open for reading.
        assertNotNull(app.getContentResolver().openInputStream(stream));
    }

    @Test
    public void appShareFromHomesMenuSendsTheStoreLink() throws Exception {
        install("com.whatsapp");
        List<Runnable> loaders = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so the test decides when the app loader
        // runs and on which thread.
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.id_menu_more);
        shadowOf(Looper.getMainLooper()).idle();
        // The item at position 2 of the navigation menu sheet opens the app share sheet.
        sheet(home, NavMenuSheet.class).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the apps are found in the background and reach the list on the main thread only
        Thread loader = new Thread(loaders.get(0));
        loader.start();
        loader.join();
        RecyclerView list = sheet(home, ShareSheetDialog.class);
        // So the list is still empty right after the loader thread finishes.
        assertEquals(0, list.getAdapter().getItemCount());

        // a tap on a row while the list refreshes does nothing
        RecyclerView.ViewHolder whatsapp = targets(home, 1).get("com.whatsapp");
        // This leaves the held view holder stale until the next layout, and the following click on
        // it must start nothing.
        list.getAdapter().notifyDataSetChanged();
        whatsapp.itemView.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // A holder bound after the refresh starts the share.
        targets(home, 1).get("com.whatsapp").itemView.performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // An app share sends plain text that ends with the app's store page link.
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.drataro.android"));
    }
}

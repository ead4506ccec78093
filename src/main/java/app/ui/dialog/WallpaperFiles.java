/*
 * Builds File paths under an app folder and its temp subfolder on external storage, and creates
 * the folder on each request if it is absent. Generated names use a timestamp to the second, so
 * two calls in the same second give the same path.
 */
package app.ui.dialog;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class WallpaperFiles {

    private static String appFolder = "Wall-E/";
    private static String tempFolder = "Wall-E/temp/";

    public final File newTempFile() {
        File directory = Companion.getDirectory(companion, tempFolder);
        // The name is 14 timestamp digits plus .png.
        return new File(directory, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
    }

    /**
     * A null name gets a generated HD_WALLPAPER_ timestamp name, and any other string is used as
     * given, relative to the app folder.
     */
    public final File getFile(String string) {
        if (string == null) {
            File directory = Companion.getDirectory(companion, appFolder);
            return new File(directory, "HD_WALLPAPER_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
        }
        File directory = Companion.getDirectory(companion, appFolder);
        return new File(directory, string);
    }

    public final File getAppFolder() {
        return Companion.getDirectory(companion, appFolder);
    }

    public static final class Companion {
        private Companion() {
        }

        public static final File getDirectory(Companion companion, String name) {
            return companion.createDirectory(name);
        }

        /**
         * The mkdirs result is not checked, so the directory is returned whether or not creation
         * succeeded.
         */
        private File createDirectory(String name) {
            File directory = new File(Environment.getExternalStorageDirectory(), name);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            return directory;
        }
    }

    public static final Companion companion = new Companion();
}

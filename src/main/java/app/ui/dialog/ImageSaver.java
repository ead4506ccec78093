/*
 * Encodes a Bitmap as JPEG at quality 100 into a given File through a static Companion singleton,
 * and reports success as a boolean instead of throwing.
 */
package app.ui.dialog;

import android.graphics.Bitmap;

import app.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageSaver {

    public static final class Companion {
        private Companion() {
        }

        public final boolean saveBitmap(Bitmap bitmap, File file) {
            // The stream is closed also when compress or flush throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                return true;
            } catch (Exception ex) {
                String message = ex.getMessage();
                if (message != null) {
                    ToastHelper.Companion.logDebug(message);
                }
            }
            return false;
        }
    }

    public static final Companion Companion = new Companion();
}

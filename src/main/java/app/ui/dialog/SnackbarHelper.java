/*
 * Shows a long Snackbar on the activity's coordinator layout with a custom background and white
 * text, and falls back to a long Toast with the same text when that fails.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.drataro.android.R;

/**
 * Helper for Snack-bar notifications.
 */
public final class SnackbarHelper {

    public static final SnackbarHelper INSTANCE = new SnackbarHelper();

    private SnackbarHelper() {
    }

    public final void showMessage(Activity activity, int messageRes) {

        // The resource lookup runs outside the try, so an unknown id throws here instead of
        // reaching the Toast fallback.
        String message = activity.getString(messageRes);

        showMessage(activity, message);
    }

    public final void showMessage(Activity activity, String message) {

        // Snackbar.make throws when it finds no suitable parent, for example when the activity has
        // no id_coordinator_layout view, and the catch then shows the Toast.
        try {
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.id_coordinator_layout), message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSnackBar));
            TextView text = snackbarView.findViewById(R.id.snackbar_text);
            text.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
            snackbar.show();
        } catch (Exception ex) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}

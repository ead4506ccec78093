/*
 * Shows the app's rate prompt through CustomAlertDialog from one shared DialogHelper. The yes
 * handler closes the dialog, builds the share text with ShareTextProvider and opens the link at
 * its end with an ACTION_VIEW intent.
 */
package app.core.main.util.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.ui.dialog.BadgeListener;
import app.ui.dialog.CustomAlertDialog;
import app.ui.dialog.ShareTextProvider;

import com.drataro.android.R;

public final class DialogHelper {

    public static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    /**
     * Asks the user to rate the app. "Yes" opens the app's store page, the link the share text
     * carries; "No" only closes the dialog.
     */
    public void showRateDialog(final Activity activity) {
        // The activity serves twice: as the dialog's context and, in the yes handler, to build the
        // share text and start the intent.
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.enableCancelable();
        customAlertDialog.setMessage(R.string.string_message_rate_us);
        customAlertDialog.setNegativeButton(R.string.string_button_name_yes, new BadgeListener() {
            @Override
            public void onBadge(CustomAlertDialog dialog) {
                dialog.dismiss();
                String message = new ShareTextProvider().getShortMessage(activity);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.substring(message.lastIndexOf("https://")))));
            }
        });
        customAlertDialog.setPositiveButton(R.string.string_button_name_no);
        customAlertDialog.show();
    }
}

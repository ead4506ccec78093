/*
 * Single-method callback that hands a CustomAlertDialog instance to its implementer.
 */
package app.ui.dialog;

public interface BadgeListener {
    void onBadge(CustomAlertDialog badge);
}

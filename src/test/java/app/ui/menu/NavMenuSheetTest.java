/*
 * Robolectric tests of the sheet opened from Home's more item. Each test logs in and opens Home;
 * tapRow reopens the sheet before every tap. Online, each row's action is checked: an activity,
 * the share sheet, a rate prompt opening the store page, and an exit prompt that finishes Home.
 * Offline, every row only shows the no-internet snackbar.
 */
package app.ui.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;
import com.drataro.android.ui.activity.BookmarkActivity;
import com.drataro.android.ui.activity.BrowserActivity;
import com.drataro.android.ui.activity.DownloadedActivity;
import com.drataro.android.ui.activity.FeedbackActivity;
import com.drataro.android.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sharesheet.ShareSheetDialog;

public class NavMenuSheetTest extends AppTestCase {

    private HomeActivity home;

    @Before
    public void openHome() {
        logIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the sheet from Home's "more" item and taps one of its rows. */
    private void tapRow(int row) {
        shadowOf(home).clickMenuItem(R.id.id_menu_more);
        // Idling the main looper lets the sheet fragment attach and show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NavMenuSheet sheet = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // If several sheets are attached, the last one in the list is used.
            if (fragment instanceof NavMenuSheet) sheet = (NavMenuSheet) fragment;
        }
        // The rows live in the sheet's dialog, not in Home's layout.
        RecyclerView rows = sheet.requireDialog().findViewById(R.id.id_recycler_view);
        rows.scrollToPosition(row);
        assertTrue(waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null));
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.id_linear_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button yesButton() {
        // Reads the newest dialog, the prompt the last tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button yes = dialog.findViewById(R.id.id_button_pos);
        assertEquals(home.getString(R.string.string_button_name_yes), yes.getText().toString());
        return yes;
    }

    @Test
    public void eachRowDoesItsAction() {
        // Rows in order: downloads, bookmarks, share, feedback, rate, browser; null marks rows
        // that open no activity and are checked separately. Row 6, exit, comes last.
        Class<?>[] opens = {DownloadedActivity.class, BookmarkActivity.class, null, FeedbackActivity.class, null, BrowserActivity.class};
        Intent started = null;
        for (int row = 0; row < opens.length; row++) {
            if (opens[row] == null) continue;
            tapRow(row);
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(opens[row].getName(), started.getComponent().getClassName());
        }
        // started holds the last intent, row 5's, so these are the browser's url and mode 1.
        assertEquals("http://policy.example/hdwallpapers/pp", started.getStringExtra("url"));
        assertEquals(1, started.getIntExtra("comeFOr", 0));

        tapRow(2);
        // Row 2 opens the share sheet as a dialog fragment instead of an activity.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareSheetDialog && ((ShareSheetDialog) f).requireDialog().isShowing()));

        tapRow(4);
        yesButton().performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes on the rate prompt opens the store page with ACTION_VIEW.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.drataro.android"), store.getData());

        tapRow(6);
        // Row 6 asks first: Home finishes only after yes.
        assertFalse(home.isFinishing());
        yesButton().performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineATapOnlyShowsTheNoInternetMessage() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // All seven rows, exit included.
        for (int row = 0; row < 7; row++) {
            tapRow(row);
            assertNull(shadowOf(home).getNextStartedActivity());
            // The newest dialog is still the menu sheet, so no prompt opened.
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        }
        // Not even the share sheet was attached.
        assertFalse(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareSheetDialog));
        assertFalse(home.isFinishing());
        TextView message = home.findViewById(R.id.snackbar_text);
        assertEquals(home.getString(R.string.connection_check_no_internet), message.getText().toString());
    }
}

/*
 * Robolectric tests of the wallpaper list fragment, shown as Home's popular tab or inside
 * ExploreListActivity, checked against BackendStub's recorded request lines. They cover first
 * load, paging on scroll, pull-to-refresh, a short last page, empty search results, the offline
 * message with retry, and the view built after a destroyed one. rows, counter and refresh are
 * shared with CategoryListFragmentTest.
 */
package app.category.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;
import com.drataro.android.ui.activity.ExploreListActivity;
import com.drataro.android.ui.activity.HomeActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendStub;

public class ImageListFragmentTest extends AppTestCase {

    private static final String POPULAR = "GET gallery.example/public/popularimages?page=";

    public static int rows(RecyclerView list) {
        // Counts adapter items, not views on screen, so rows not yet laid out count too.
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the row into view and returns the download counter it shows. */
    public static String counter(RecyclerView list, int row) {
        // Only bound rows have holders, so the row is scrolled to and waited for before its
        // counter is read.
        list.scrollToPosition(row);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(row) != null));
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.id_text_counter)).getText().toString();
    }

    /** Pulls the list down, as a swipe does. */
    static void refresh(View page) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it runs the app's refresh without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.id_swipe_refresh))).onRefresh();
    }

    private ExploreListActivity explore(String code, String categoryId, int mode) {
        // In these tests comeFOr is the list mode, 2 for a category and 5 for a search; the id is
        // the category id, null for a search.
        Intent intent = new Intent(app, ExploreListActivity.class).putExtra("code", code).putExtra("id", categoryId).putExtra("comeFOr", mode);
        return Robolectric.buildActivity(ExploreListActivity.class, intent).setup().get();
    }

    @Test
    public void popularTabListsTwentyInPopularOrderPagesOnScrollAndRefreshes() throws Exception {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Position 0 of the pager is the popular tab.
        View page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":0").requireView();
        RecyclerView list = page.findViewById(R.id.id_recycler_view);
        assertTrue(waitFor(() -> rows(list) == 20));
        assertTrue(BackendStub.requests().contains(POPULAR + "0&count=20"));
        // Counters fall row by row, so rows come in popular order.
        assertEquals("9800", counter(list, 0));
        assertEquals("8831", counter(list, 1));

        list.scrollToPosition(19);
        // Reaching the last row appends page 1, giving 40 rows.
        assertTrue(waitFor(() -> rows(list) == 40));
        assertTrue(BackendStub.requests().contains(POPULAR + "1&count=20"));
        assertEquals("5724", counter(list, 20));

        SwipeRefreshLayout swipe = page.findViewById(R.id.id_swipe_refresh);
        refresh(page);
        // onRefresh alone does not start the spinner, so it being on shows the fragment sets it;
        // it goes off once the answer is in.
        assertTrue(swipe.isRefreshing());
        assertTrue(waitFor(() -> !swipe.isRefreshing()));
        // A refresh reloads all shown rows in one page-0 request with count 40 instead of two
        // pages.
        assertTrue(BackendStub.requests().contains(POPULAR + "0&count=40"));
        assertEquals(40, rows(list));
        assertEquals("9800", counter(list, 0));

        // paging goes on after the refreshed rows: 45 wallpapers, the last 5 on page 2
        list.scrollToPosition(39);
        // Page numbers keep counting in twenties after the refresh: rows 40 to 59 are page 2,
        // which holds only the last 5 of 45.
        assertTrue(waitFor(() -> rows(list) == 45));
        assertTrue(BackendStub.requests().contains(POPULAR + "2&count=20"));
    }

    @Test
    public void anAnswerAfterTheViewIsGoneIsDroppedAndTheNewViewLoadsAgain() {
        ExploreListActivity search = explore("zebra", null, 5);
        // The empty panel showing means the first search has been answered.
        assertTrue(waitFor(() -> search.findViewById(R.id.id_linear_inbox).getVisibility() == View.VISIBLE));
        FragmentManager manager = search.getSupportFragmentManager();
        ImageListFragment fragment = (ImageListFragment) manager.findFragmentByTag("List");
        // Starts a second search whose answer is still pending when the view is destroyed below.
        fragment.search("zebra");
        manager.beginTransaction().detach(fragment).commitNow();
        settle();
        manager.beginTransaction().attach(fragment).commitNow();
        assertTrue(waitFor(() -> fragment.requireView().findViewById(R.id.id_linear_inbox).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aShortPageStopsPaging() {
        ExploreListActivity nature = explore("Nature", "1", 2);
        RecyclerView list = nature.findViewById(R.id.id_recycler_view);
        assertTrue(waitFor(() -> rows(list) == 20));
        list.scrollToPosition(19);
        // Page 1 of category 1 holds only 2 items, giving 22 rows.
        assertTrue(waitFor(() -> rows(list) == 22));
        assertTrue(BackendStub.requests().contains("GET gallery.example/public/categoryimages/1?page=1&count=20"));
        list.scrollToPosition(21);
        settle();
        assertEquals(22, rows(list));
        // Fewer than 20 items marked the last page, so reaching row 21 asked for no page 2.
        assertTrue(BackendStub.requests().stream().noneMatch(r -> r.contains("page=2")));
    }

    @Test
    public void searchWithoutResultsShowsItsEmptyText() {
        ExploreListActivity search = explore("zebra", null, 5);
        TextView inbox = search.findViewById(R.id.id_text_inbox);
        assertTrue(waitFor(() -> search.findViewById(R.id.id_linear_inbox).getVisibility() == View.VISIBLE));
        // The empty text is the string resource followed by the query in single quotes.
        assertEquals(search.getString(R.string.string_empty_list_search_result) + "'zebra'", inbox.getText().toString());
        // Search goes out as a POST, unlike the list GETs.
        assertTrue(BackendStub.requests().contains("POST gallery.example/public/search?page=0&count=20"));
        assertEquals(0, rows(search.findViewById(R.id.id_recycler_view)));
    }

    @Test
    public void offlineListShowsNoInternetAndRetryLoadsOnceOnline() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ExploreListActivity nature = explore("Nature", "1", 2);
        // Read right after setup without waiting, so the offline message is set while the screen
        // is created.
        assertEquals(View.VISIBLE, nature.findViewById(R.id.id_linear_inbox).getVisibility());
        assertEquals(nature.getString(R.string.connection_check_no_internet), ((TextView) nature.findViewById(R.id.id_text_inbox)).getText().toString());
        settle();
        assertTrue(BackendStub.requests().stream().noneMatch(r -> r.contains("categoryimages")));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        nature.findViewById(R.id.id_button_inbox).performClick();
        // The retry hides the panel at once, before the 20 rows arrive.
        assertEquals(View.GONE, nature.findViewById(R.id.id_linear_inbox).getVisibility());
        assertTrue(waitFor(() -> rows(nature.findViewById(R.id.id_recycler_view)) == 20));
    }
}

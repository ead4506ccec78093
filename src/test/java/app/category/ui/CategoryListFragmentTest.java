/*
 * Robolectric tests of Home's categories tab, checked against BackendStub's recorded request
 * lines. The first follows a category tap into ExploreListActivity and its wallpapers. The second
 * checks that a returned search code reloads page 0 in place, that a refresh keeps a short last
 * page from being fetched again, and that the view built after a destroyed one loads afresh. rows
 * and refresh come from ImageListFragmentTest.
 */
package app.category.ui;

import static app.category.ui.ImageListFragmentTest.refresh;
import static app.category.ui.ImageListFragmentTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;
import com.drataro.android.ui.activity.ExploreListActivity;
import com.drataro.android.ui.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendStub;

public class CategoryListFragmentTest extends AppTestCase {

    /**
     * Request-line prefix; the page and count parameters are added at each use.
     */
    private static final String CATEGORIES = "GET api.gallery.example/public/categories?page=";

    /**
     * Counts exact matches, so a repeated identical request shows as 2.
     */
    private static long sent(String request) {
        return BackendStub.requests().stream().filter(request::equals).count();
    }

    @Test
    public void categoriesTabListsTheCategoriesAndATapOpensItsWallpapers() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.id_tab_layout)).getTabAt(2).select();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 2 is the tab just selected.
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":2")
                .requireView().findViewById(R.id.id_recycler_view);
        // Also waiting for a bound holder at position 1 makes sure rows 0 and 1 exist before their
        // views are read below.
        assertTrue(waitFor(() -> rows(list) == 20 && list.findViewHolderForAdapterPosition(1) != null));
        assertTrue(BackendStub.requests().contains("GET api.gallery.example/public/categories?page=0&count=20"));
        String[] names = {"Nature", "Cities"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_text)).getText().toString());
        }

        // Nature's counter, 22, matches the 22 rows its wallpaper list reaches in
        // aShortPageStopsPaging.
        assertEquals("22", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_text_counter)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_linear_parent).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ExploreListActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the name as code, the category id as a string, and mode 2 under the key
        // comeFOr.
        assertEquals("Nature", next.getStringExtra("code"));
        assertEquals("1", next.getStringExtra("id"));
        assertEquals(2, next.getIntExtra("comeFOr", 0));

        ExploreListActivity nature = Robolectric.buildActivity(ExploreListActivity.class, next).setup().get();
        assertTrue(waitFor(() -> rows(nature.findViewById(R.id.id_recycler_view)) == 20));
        // Category wallpapers come from the host without the api. prefix.
        assertTrue(BackendStub.requests().contains("GET gallery.example/public/categoryimages/1?page=0&count=20"));
    }

    @Test
    public void aNewLoadReplacesTheListARefreshedShortPageStopsPagingAndAGoneViewDropsItsAnswer() throws Exception {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.id_tab_layout)).getTabAt(2).select();
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":2");
        RecyclerView list = fragment.requireView().findViewById(R.id.id_recycler_view);
        assertTrue(waitFor(() -> rows(list) == 20));

        // a search code coming back loads the first page in place of the shown one
        fragment.onActivityResult(112, Activity.RESULT_OK, new Intent().putExtra("code", "Nature"));
        // A second identical page-0 request shows that the returned code started a new first-page
        // load.
        assertTrue(waitFor(() -> sent(CATEGORIES + "0&count=20") == 2));
        settle();
        // Still 20, not 40: the new page replaced the shown rows instead of being appended.
        assertEquals(20, rows(list));

        // 24 categories: page 1 is short, and after a refresh of all 24 paging stays stopped
        list.scrollToPosition(19);
        // 24 is 20 plus the 4 items page 1 returned; fewer than 20 marks the last page.
        assertTrue(waitFor(() -> rows(list) == 24));
        refresh(fragment.requireView());
        // The refresh asks for page 0 with a count equal to the 24 rows shown, in one request.
        assertTrue(waitFor(() -> sent(CATEGORIES + "0&count=24") == 1));
        settle();
        // Going to the top and back to the last row would fetch again if paging were still on.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(23);
        settle();
        assertEquals(24, rows(list));
        // Page 1 was fetched exactly once, so the short-page stop outlived the refresh.
        assertEquals(1, sent(CATEGORIES + "1&count=20"));

        // the view goes while a refresh is out: its answer is dropped, the new view loads again
        refresh(fragment.requireView());
        // Detaching destroys the view while the refresh answer is still pending.
        home.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        settle();
        home.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The recreated view loads on its own and shows a first page of 20 rows.
        assertTrue(waitFor(() -> rows(fragment.requireView().findViewById(R.id.id_recycler_view)) == 20));
    }
}

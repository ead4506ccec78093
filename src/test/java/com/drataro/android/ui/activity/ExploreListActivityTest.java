/*
 * Tests ExploreListActivity. A search goes from HomeActivity to SearchActivity (started for result
 * with request code 112), and its answer opens the results list, which BackendStub fills. The
 * search icon on that list searches again, reusing the same RecyclerView. Other tests check that
 * the icon is hidden when search is off, that the screen finishes without extras, and that a
 * recreated screen holds one ImageListFragment. The rows and counter helpers come from
 * ImageListFragmentTest.
 */
package com.drataro.android.ui.activity;

import static app.category.ui.ImageListFragmentTest.counter;
import static app.category.ui.ImageListFragmentTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.category.ui.ImageListFragment;
import app.session.SessionPrefs;
import backend.BackendStub;

public class ExploreListActivityTest extends AppTestCase {

    /** Runs the search screen the caller started for result and hands its answer back. */
    private static void search(Activity caller, String query) {
        // This takes the caller's latest pending start-for-result, so each caller must have just
        // opened search.
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(112, started.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.id_edit_search)).setText(query);
        search.findViewById(R.id.id_float_submit).performClick();
        // receiveResult passes SearchActivity's result code and intent to the caller's
        // onActivityResult, as the system would when the search screen closes.
        shadowOf(caller).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void searchFromHomeOpensTheResultsListWhoseSearchIconSearchesAgain() {
        logIn();
        // Search is switched on here directly. The second test, where it is never set, shows the
        // icon GONE.
        SessionPrefs.Companion.getInstance(app).setSearchEnabled(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.id_menu_search);
        search(home, "blue");
        Intent next = shadowOf(home).getNextStartedActivity();
        ExploreListActivity explore = Robolectric.buildActivity(ExploreListActivity.class, next).setup().get();
        assertEquals("blue", ((TextView) explore.findViewById(R.id.id_text_title)).getText().toString());
        RecyclerView list = explore.findViewById(R.id.id_recycler_view);
        // "blue" gives 5 rows. The recorded request shows that the first page is page 0 with 20
        // per page.
        assertTrue(waitFor(() -> rows(list) == 5));
        assertTrue(BackendStub.requests().contains("POST gallery.example/public/search?page=0&count=20"));
        assertEquals("1148", counter(list, 0));

        View searchIcon = explore.findViewById(R.id.id_image_search);
        assertEquals(View.VISIBLE, searchIcon.getVisibility());
        searchIcon.performClick();
        search(explore, "lake");
        // The same list now holds the 2 rows for "lake" instead of the earlier 5, so a new search
        // replaces the rows rather than appending to them.
        assertTrue(waitFor(() -> rows(list) == 2));
        assertEquals("8831", counter(list, 0));
        assertEquals("4119", counter(list, 1));
    }

    @Test
    public void searchIconStaysHiddenWhenSearchIsOffAndNoCodeFinishes() {
        // The code, id and comeFOr extras make a category list that must stay open. The search
        // flag is never set in this test, so the icon is hidden.
        Intent intent = new Intent(app, ExploreListActivity.class).putExtra("code", "Nature").putExtra("id", "1").putExtra("comeFOr", 2);
        ExploreListActivity nature = Robolectric.buildActivity(ExploreListActivity.class, intent).setup().get();
        assertEquals(View.GONE, nature.findViewById(R.id.id_image_search).getVisibility());
        assertFalse(nature.isFinishing());

        // An intent with no extras must finish the activity during setup.
        assertTrue(Robolectric.buildActivity(ExploreListActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOneList() {
        Intent intent = new Intent(app, ExploreListActivity.class).putExtra("code", "Nature").putExtra("id", "1").putExtra("comeFOr", 2);
        ActivityController<ExploreListActivity> nature = Robolectric.buildActivity(ExploreListActivity.class, intent).setup();
        // recreate destroys the activity and builds it again, and the FragmentManager restores its
        // fragments. The counts fail if onCreate adds a new ImageListFragment on top of the
        // restored one.
        nature.recreate();
        assertEquals(1, nature.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ImageListFragment).count());
        assertEquals(1, ((ViewGroup) nature.get().findViewById(R.id.id_fragment)).getChildCount());
    }
}

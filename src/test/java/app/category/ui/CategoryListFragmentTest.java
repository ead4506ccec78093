package app.category.ui;

import static app.category.ui.ImageListFragmentTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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

    @Test
    public void categoriesTabListsTheCategoriesAndATapOpensItsWallpapers() {
        logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.id_tab_layout)).getTabAt(2).select();
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":2")
                .requireView().findViewById(R.id.id_recycler_view);
        assertTrue(waitFor(() -> rows(list) == 20 && list.findViewHolderForAdapterPosition(1) != null));
        assertTrue(BackendStub.requests().contains("GET api.gallery.example/public/categories?page=0&count=20"));
        String[] names = {"Nature", "Cities"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_text)).getText().toString());
        }

        assertEquals("22", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_text_counter)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_linear_parent).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ExploreListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Nature", next.getStringExtra("code"));
        assertEquals("1", next.getStringExtra("id"));
        assertEquals(2, next.getIntExtra("comeFOr", 0));

        ExploreListActivity nature = Robolectric.buildActivity(ExploreListActivity.class, next).setup().get();
        assertTrue(waitFor(() -> rows(nature.findViewById(R.id.id_recycler_view)) == 20));
        assertTrue(BackendStub.requests().contains("GET gallery.example/public/categoryimages/1?page=0&count=20"));
    }
}

/*
 * Checks HomeActivity's three tabs, the launcher request whose answer turns search on in
 * SessionPrefs, and the favourites badge on the toolbar's menu icon. The badge counts the
 * favourite rows in DataRepository and is refreshed when the screen resumes. LEGACY graphics mode
 * lets drawnText read the badge's text from the canvas.
 */
package com.drataro.android.ui.activity;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.widget.Toolbar;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.database.DataRepository;
import app.model.DataModel;
import app.session.SessionPrefs;
import backend.BackendStub;
import badge.BadgeDrawable;
import badge.BadgeDrawableTest;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeActivityTest extends AppTestCase {

    /**
     * The favourites menu item may not exist right after setup, hence the wait. Its icon is a
     * LayerDrawable, and its ic_badge_favorite layer must be a BadgeDrawable. The return value is
     * null when the badge is hidden.
     */
    private String badgeText(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.id_app_bar);
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(R.id.id_menu_favorite) != null));
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.id_menu_favorite).getIcon();
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge_favorite);
        assertTrue(badge instanceof BadgeDrawable);
        return BadgeDrawableTest.drawnText(badge);
    }

    @Test
    public void homeShowsThreeTabsTakesTheSearchSettingAndBadgesTheFavourites() {
        logIn();
        DataRepository repository = new DataRepository(app);
        // Two favourites, ids 115 and 107, so the badge must read "2".
        for (long id : new long[] {115, 107}) {
            repository.save(new DataModel(0, id, "Wallpaper " + id, "image" + id + ".jpg", true, 1));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TabLayout tabs = home.findViewById(R.id.id_tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Popular", "New", "Categories"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        // The flag is set when the answer to GET api.example/public/launcher/1 arrives, so the
        // test waits for it.
        assertTrue(waitFor(() -> SessionPrefs.Companion.getInstance(app).isSearchEnabled()));
        assertTrue(BackendStub.requests().contains("GET api.example/public/launcher/1"));

        assertEquals("2", badgeText(home));
    }

    @Test
    public void badgeIsHiddenWithoutFavouritesAndCountsThoseSavedElsewhereOnReturn() {
        logIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(badgeText(controller.get()));
        // The row is saved while home is already shown. The badge updates only after pause and
        // resume, and settle lets any asynchronous count arrive before the badge is read.
        new DataRepository(app).save(new DataModel(0, 115, "Blue Ocean", "ocean_blue.jpg", true, 9800));
        controller.pause().resume();
        settle();
        assertEquals("1", badgeText(controller.get()));
    }
}

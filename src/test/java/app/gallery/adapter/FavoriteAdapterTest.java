/*
 * Robolectric test of the favourite icon on the first row of Home's popular grid. Each tap is
 * checked three ways: the row stored in or removed from DataRepository, the icon's tint, and the
 * count drawn by the badge on the toolbar's favourites item. The helpers build the expected tint
 * and read the badge text by drawing it onto a recording Canvas.
 */
package app.gallery.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.AppTestCase;
import com.drataro.android.R;
import com.drataro.android.ui.activity.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.database.DataRepository;
import app.model.DataModel;

public class FavoriteAdapterTest extends AppTestCase {

    /**
     * assertEquals on filters relies on PorterDuffColorFilter comparing color and mode, so the
     * expected one is built the same way.
     */
    private PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(app, color), PorterDuff.Mode.SRC_ATOP);
    }

    private static void tap(ImageView icon) {
        icon.performClick();
        // Runs main-looper work due within the next 700 ms, so delayed work after the click
        // finishes before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The text the favourites badge in Home's toolbar draws, null when it draws none. */
    private static String badge(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.id_app_bar);
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.id_menu_favorite).getIcon();
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge_favorite);
        // A one-slot array lets the anonymous Canvas below record the drawn text.
        String[] text = {null};
        // Bounds give the badge a size to draw into.
        badge.setBounds(0, 0, 48, 48);
        badge.draw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                // Keeps the last string drawn; nothing else on the canvas is recorded.
                text[0] = s;
            }
        });
        return text[0];
    }

    @Test
    public void favouriteTapInHomesPopularGridSavesRemovesAndMovesTheBadge() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView popular = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":0")
                .getView().findViewById(R.id.id_recycler_view);
        assertTrue(waitFor(() -> popular.findViewHolderForAdapterPosition(0) != null));
        ImageView icon = popular.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_image_favorite);
        assertEquals(tint(R.color.colorFavoriteDefault), icon.getColorFilter());
        assertNull(badge(home));

        tap(icon);
        ArrayList<DataModel> saved = new ArrayList<>();
        new DataRepository(app).loadData(saved, DataRepository.Companion.getFavoriteValue());
        assertEquals(1, saved.size());
        // Row 0 of the popular grid is wallpaper 115, stored under its file name.
        assertEquals(115, saved.get(0).getId());
        assertEquals("Blue_Ocean.jpg", saved.get(0).getName());
        assertEquals(tint(R.color.colorFavorite), icon.getColorFilter());
        assertEquals("1", badge(home));

        tap(icon);
        // A count of 0 shows the second tap deletes the row rather than only clearing its flag.
        assertEquals(0, new DataRepository(app).count());
        assertEquals(tint(R.color.colorFavoriteDefault), icon.getColorFilter());
        assertNull(badge(home));
    }
}

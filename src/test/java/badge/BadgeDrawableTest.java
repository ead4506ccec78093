/*
 * Checks that BadgeDrawable draws a count inside a circle, that counts of three or more digits are
 * shown as "99+", and that a zero count draws nothing. The drawnText helper is public and static
 * so that HomeActivityTest can read the badge on the toolbar's favourites icon the same way.
 */
package badge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.drataro.android.AppTestCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BadgeDrawableTest extends AppTestCase {

    /** The text the drawable draws (legacy canvases record it), or null when it draws nothing at all. */
    public static String drawnText(Drawable badge) {
        // The bounds match the 48x48 bitmap, so the badge is drawn over the whole canvas. The
        // ShadowCanvas then records each text and circle call, which is why the class runs in
        // LEGACY graphics mode.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        badge.setBounds(0, 0, 48, 48);
        badge.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // Having no text is taken to mean the badge is hidden. The test also requires that no
        // circle was drawn, so a badge that paints only its background fails the test instead of
        // counting as hidden.
        if (shadow.getTextHistoryCount() == 0) {
            assertEquals(0, shadow.getCirclePaintHistoryCount());
            return null;
        }
        assertTrue(shadow.hasDrawnCircle());
        return shadow.getDrawnTextEvent(0).text;
    }

    private String drawnCount(String count) {
        BadgeDrawable badge = new BadgeDrawable(app);
        badge.setCount(count);
        return drawnText(badge);
    }

    @Test
    public void countsOverTwoCharactersShow99PlusAndZeroHidesTheBadge() {
        assertEquals("99", drawnCount("99"));
        assertEquals("99+", drawnCount("100"));
        assertNull(drawnCount("0"));
    }
}

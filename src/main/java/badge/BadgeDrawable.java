/*
 * Paints a white-ringed coloured disc near the top-right of its bounds and centres bold white
 * count text on it. setCount stores the text, decides visibility and invalidates, so the next draw
 * reflects the new count. Alpha and colour filter requests are accepted but change nothing.
 */
package badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.drataro.android.R;

/**
 * A Drawable that draws a count badge in the top-right corner of its bounds.
 * Counts longer than two characters are shown as "99+".
 */
public final class BadgeDrawable extends Drawable {

    /**
     * Draws a 4px white ring. The fill drawn after it covers the ring's inner half, which leaves
     * about 2px of white outside the disc.
     */
    private final Paint strokePaint;
    private final Paint innerPaint;
    private final Paint textPaint;
    /**
     * Same colour as innerPaint at a smaller radius, so it lies entirely inside the inner fill.
     */
    private final Paint outerPaint;
    private final Rect textBounds = new Rect();
    /**
     * False until setCount receives something other than "0", so a new badge draws nothing.
     */
    private boolean visible;
    private String text = "";

    public BadgeDrawable(Context context) {

        float textSize = context.getResources().getDimension(R.dimen.badge_text_size);

        outerPaint = new Paint();
        outerPaint.setColor(ContextCompat.getColor(context, R.color.colorStyleTwoDark));
        outerPaint.setAntiAlias(true);
        outerPaint.setTextSize(textSize);
        outerPaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint();
        innerPaint.setColor(ContextCompat.getColor(context, R.color.colorStyleTwoDark));
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setTextSize(textSize);

        strokePaint = new Paint();
        strokePaint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(textSize);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorWhite));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * count must be non-null. Only "0", compared ignoring case, hides the badge, so "00" or an
     * empty string still shows it.
     */
    public final void setCount(String count) {
        this.text = count;
        this.visible = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        float clockRadius = 2;
        // A quarter of the larger side: 48x48 bounds give radius 12.
        float radius = (Math.max(width, height) / clockRadius) / clockRadius;
        float padding = 5f;

        // With width 48, centerX = 48 - 12 - 1 + 5 = 40 and centerY = 12 - 5 = 7, in canvas
        // coordinates, without adding bounds.left or bounds.top.
        float centerX = (width - radius - 1) + padding;
        float centerY = radius - padding;

        if (text.length() <= clockRadius) {
            // Radii truncate to int, so radius 12 gives 17 and 15.
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), strokePaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), innerPaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 3.5), outerPaint);
        } else {
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), strokePaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), innerPaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 3.5), outerPaint);
        }

        // Draw count
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        float textY = centerY + textHeight / 2f;
        // clockRadius doubles as the length limit, so three or more characters show "99+".
        if (text.length() > clockRadius) {
            canvas.drawText("99+", centerX, textY, textPaint);
        } else {
            canvas.drawText(text, centerX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

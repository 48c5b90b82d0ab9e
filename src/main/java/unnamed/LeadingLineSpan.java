/*
 * A leading-margin span that reserves no margin. Instead, for each line it covers, it paints a bar
 * across the canvas at the line's vertical middle, styled by MarkdownTheme.applyTableBorderStyle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Draws a horizontal line through the vertical middle of the line
 */
public class LeadingLineSpan implements LeadingMarginSpan {

    public final MarkdownTheme config;
    public final Rect rect = GraphicsPool.rect();
    public final Paint paint = GraphicsPool.paint();

    public LeadingLineSpan(MarkdownTheme config) {
        this.config = config;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, final Paint p, int x, int dir,
                                  int top, int baseline, int bot,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        final int count = (bot - top) / 2;
        // Copying p into this span's own paint before styling leaves the layout's paint unchanged.
        paint.set(p);
        config.applyTableBorderStyle(paint);
        final int width = (int) (paint.getStrokeWidth() + 0.5f);
        // Example: stroke width 3 gives width 3 and halfWidth 2. A line from top 10 to bottom 50
        // gives count 20, so the bar runs from 28 to 32.
        final int halfWidth = (int) (width / 2.0f + 0.5f);

        final int right;
        // For left-to-right text the bar runs from x to the canvas width; otherwise it runs from x
        // minus the canvas width up to x.
        if (dir > 0) {
            right = c.getWidth();
        } else {
            right = x;
            x = x - c.getWidth();
        }
        rect.set(x,
                top + count - halfWidth,
                right,
                top + count + halfWidth);
        c.drawRect(rect, paint);
    }
}

/*
 * Draws one round marker on a seek bar's track at a chosen progress value, under the standard bar
 * and thumb. init runs once from the constructor and fixes the layout direction and both colors,
 * so later direction or theme changes are not picked up. onDraw switches to the highlight color
 * once current progress reaches or passes the marked value. A marked value below zero or above the
 * maximum hides the marker, and the setter redraws at once.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import app.resources.ids.ColorRes2;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;

public class HighlightSeekBar extends SeekBar {

    public int highlightProgress = -1;
    public Paint paint;
    public boolean rtl;
    public int highlightColor;
    public int normalColor;

    public HighlightSeekBar(Context context) {
        super(context);
        init();
    }


    public final void init() {
        rtl = LayoutUtils.isRtl(getContext());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        normalColor = ActivityUtils.resolveColor(getContext(), ColorRes2.seek_bar_mark);
        highlightColor = ThemeDrawables.getSurfaceColor(getContext());
        paint.setColor(normalColor);
    }


    public int getHighlightProgress() {
        return highlightProgress;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (highlightProgress >= 0 && highlightProgress <= getMax()) {
            if (highlightProgress <= getProgress()) {
                paint.setColor(highlightColor);
            } else {
                paint.setColor(normalColor);
            }
            int progressLeft;
            if (rtl) {
                // Right-to-left layouts measure from the right end. Example: max 100, marked 25,
                // width 220 and padding 10 on each side give a 200 px track, so x is 0.75*200+10 =
                // 160 here and 0.25*200+10 = 60 in the other branch.
                progressLeft = (int) ((float) (getMax() - highlightProgress) / getMax() * (getWidth() - getPaddingLeft() - getPaddingRight())) + getPaddingLeft();
            } else {
                progressLeft = (int) ((float) highlightProgress / getMax() * (getWidth() - getPaddingLeft() - getPaddingRight())) + getPaddingLeft();
            }

            //按thumb大小绘制标记
            Drawable thumb = getThumb();

            // The marker radius is a third of the thumb's intrinsic width, or 2 dp when there is
            // no sized thumb.
            if (thumb != null && thumb.getIntrinsicWidth() > 0) {
                canvas.drawCircle(progressLeft, getHeight() / 2f, thumb.getIntrinsicWidth() / 3f, paint);
            } else {
                int radius = ViewUtils.dpToPx(getContext(), 2f);
                canvas.drawCircle(progressLeft, getHeight() / 2f, radius, paint);
            }
        }
        // Called after the marker so the bar and thumb paint over it.
        super.onDraw(canvas);
    }

    public void setHighlightProgress(int highlightProgress) {
        this.highlightProgress = highlightProgress;
        invalidate();
    }

}

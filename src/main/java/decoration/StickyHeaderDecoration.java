/*
 * Draws pinned section headers over a RecyclerView and makes tap-downs on the pinned header stop
 * at the header instead of reaching the list. getItemOffsets leaves a gap of headerHeight above
 * the first item of each section, and onDrawOver paints headers into those gaps. The header for
 * the first visible child is drawn at the top, and it fades in as that child scrolls up.
 * drawHeader paints either a full-width band (mode 0) or a rounded pill (mode 1) and records the
 * pinned header's area in stickyBounds. onInterceptTouchEvent then reads stickyBounds, so touches
 * depend on the bounds left by the last draw.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.BlurHelper;
import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.TextViewUtils;

import ui.list.SectionHeader;

/**
 * 吸顶头部装饰。
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    // 头部加载器
    public final HeaderProvider headerProvider;
    // 绘制画笔
    public final Paint paint = new Paint();
    // 吸顶区域
    public final RectF stickyBounds = new RectF();
    // 是否反向
    public boolean rtl;
    // 头部高度
    public int headerHeight;
    // 基础色
    public int baseColor;
    // 文字颜色
    public int textColor;
    // 文字大小
    public int textSize;
    // 文字内边距，也用作圆角大小
    public int textPadding;
    // 文字偏移
    public int textOffset;
    // 随比例变化的水平偏移
    public int roundRadius;
    // 当前颜色
    public int currentColor;
    // 当前状态
    public int mode;

    /**
     * Maps an adapter position to its SectionHeader; it is called for each child both when offsets
     * are measured and on every draw.
     */
    public interface HeaderProvider {

        SectionHeader getHeader(int pos);
    }

    /**
     * Converts every size from dp to pixels once, so a later change to the display density is not
     * picked up. The mode starts at 1 (pill) only when the background is blurred.
     */
    public StickyHeaderDecoration(Context context, HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
        paint.setAntiAlias(true);
        rtl = LayoutUtils.isRtl(context);
        headerHeight = ViewUtils.dpToPx(context, 32.0F);
        baseColor = ActivityUtils.getAttrColor(context, ColorRes2.headerBackground);
        textColor = ColorUtils.getColor(context, ColorRes.headerText);
        textSize = ActivityUtils.getDimensionPixelSize(context, DimenRes.headerTextSize);
        textPadding = ViewUtils.dpToPx(context, 18.0F);
        textOffset = ViewUtils.dpToPx(context, 4.0F);
        roundRadius = ViewUtils.dpToPx(context, 12.0F);
        paint.setTextSize(textSize);
        paint.setTypeface(TextViewUtils.getDefaultTypeface());
        if (rtl) { paint.setTextAlign(Paint.Align.RIGHT); }
        currentColor = baseColor;
        mode = BlurHelper.isBackgroundBlurred() ? 1 : 0;
    }

    /**
     * 设置颜色透明值。
     */
    public static int withAlpha(int color, float ratio) {
        // The ratio scales the alpha from 0 to 255 and keeps the RGB values; for example, 0.5
        // gives Math.round(127.5) = 128.
        int alpha = Math.round(ratio * 255.0F);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (headerProvider == null) { return; }
        int pos = parent.getChildAdapterPosition(view);
        SectionHeader header = headerProvider.getHeader(pos);
        // Only the first item of a section gets a top gap, which is the band where its header is
        // drawn.
        if (header.getPositionInSection() == 0) {
            outRect.top = headerHeight;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Cleared on every frame, so touch interception only sees a header drawn during this
        // frame.
        stickyBounds.setEmpty();
        if (headerProvider != null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                SectionHeader header = headerProvider.getHeader(pos);
                int paddingLeft = parent.getPaddingLeft();
                int paddingRight = parent.getWidth() - parent.getPaddingRight();
                // The first visible child supplies the pinned header, whatever its position within
                // its section.
                if (i == 0) {
                    int paddingTop = parent.getPaddingTop();
                    if (header.isLastInSection()) { // 本组最后一项时头部被上推
                        // When the last item of a section is scrolling away, the header rides on
                        // that item's bottom edge. For example, with headerHeight 96, bottom 60
                        // and padding 0, min(60 - 96, 0) gives -36, so the next section's header
                        // pushes this one up by 36 px.
                        paddingTop = Math.min(child.getBottom() - headerHeight, paddingTop);
                    }
                    int paddingBottom = paddingTop + headerHeight;
                    float t = child.getTranslationY(); // 当前Y轴位移
                    int translationY = (int)(0.5F + t); // 四舍五入
                    if (child.getTop() >= 0) { // 首项未滚出顶部
                        // Fades in while the child's top is still within the header band. For
                        // example, a top of 48 with headerHeight 96 gives ratio 0.5, which means
                        // half alpha and half the pill indent.
                        float ratio = 1.0F - (float) child.getTop() / headerHeight;
                        currentColor = withAlpha(baseColor, ratio);
                        drawHeader(c, header.getTitle(), paddingLeft, paddingTop, paddingRight, paddingBottom, translationY, ratio);
                    } else {
                        currentColor = withAlpha(baseColor, 1.0F); // 完全不透明
                        drawHeader(c, header.getTitle(), paddingLeft, paddingTop, paddingRight, paddingBottom, translationY, 1.0F);
                    }
                } else if (header.getPositionInSection() == 0) { // 不是吸顶
                    int top = child.getTop() - headerHeight;
                    int bottom = child.getTop();
                    float t = child.getTranslationY(); // 当前Y轴位移
                    int translationY = (int)(0.5F + t); // 四舍五入
                    currentColor = 0;
                    drawHeader(c, header.getTitle(), paddingLeft, top, paddingRight, bottom, translationY, 0.0F);
                }
            }
        }
    }

    /**
     * 绘制头部。
     * @param left 左边界
     * @param top 头部开始位置
     * @param right 右边界
     * @param bottom 头部结束位置
     * @param translationY 位移
     * @param ratio 比例
     */
    public final void drawHeader(Canvas canvas, String title, int left, int top, int right, int bottom, int translationY, float ratio) {
        // 绘制背景
        paint.setColor(currentColor);
        // Adds the child's translation, so the header moves together with item animations.
        int headerTop = top + translationY;
        int headerBottom = bottom + translationY;
        float offset = 0.0F;
        if (mode == 1) {
            // The pill moves inward by up to roundRadius as the ratio goes to 1, and the text x
            // below moves by the same offset.
            offset = ratio * roundRadius;
            float textWidth = paint.measureText(title);
            int halfPadding = textPadding >> 1;
            float bgLeft;
            // 左
            if (rtl) {
                // In RTL the pill ends at right - halfPadding - offset, and its width is textWidth
                // + textPadding, the same as in the LTR case.
                bgLeft = right - halfPadding - textPadding - textWidth - offset;
            } else {
                bgLeft = left + halfPadding + offset;
            }
            // 右
            float bgRight = rtl ? right - halfPadding - offset : left + textWidth + textPadding + halfPadding + offset;
            // Only a visible header records bounds; within this class, that means the pinned
            // first-child header.
            if (ratio > 0.0F) { // 可见区域
                stickyBounds.set(bgLeft, textOffset + headerTop, bgRight, headerBottom);
            }
            // The float overload of drawRoundRect requires API 21. Older versions have to allocate
            // a RectF on each draw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 绘制圆角矩形
                float rectTop = textOffset + headerTop;
                canvas.drawRoundRect(bgLeft, rectTop, bgRight, headerBottom, textPadding, textPadding, paint);
            } else {
                RectF rectF = new RectF(bgLeft, textOffset + headerTop, bgRight, headerBottom);
                canvas.drawRoundRect(rectF, textPadding, textPadding, paint);
            }
        } else {
            if (ratio > 0.0F) { // 可见区域
                stickyBounds.set(left, headerTop, right, headerBottom);
            }
            canvas.drawRect(left, headerTop, right, headerBottom, paint);
        }
        // 绘制文字
        float x = rtl ? right - textPadding - offset : textPadding + left + offset;
        // Puts the baseline where the text's vertical centre falls at the band's midpoint, then
        // moves it down by textOffset to match the pill's top inset.
        float y = (headerBottom - headerTop) / 2.0F - (paint.descent() + paint.ascent()) / 2.0F + headerTop + textOffset;
        paint.setColor(textColor);
        String showTitle = (title == null ? "" : title);
        canvas.drawText(showTitle, x, y, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Action 0 is ACTION_DOWN. Claiming it inside the pinned header sends the rest of the
        // gesture to the empty onTouchEvent, so items beneath the header never receive the tap.
        return event.getActionMasked() == 0 && rv.getChildCount() > 0 &&
                stickyBounds.contains(event.getX(), event.getY());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * These setters take effect on the next onDrawOver, which calls withAlpha on baseColor again
     * and reads mode and roundRadius.
     */
    public void setBaseColor(int baseColor) { this.baseColor = baseColor; }

    public void setMode(int mode) { this.mode = mode; }

    public void setRoundRadius(int roundRadius) { this.roundRadius = roundRadius; }
}

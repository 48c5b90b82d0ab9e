/*
 * Draws one table row as a ReplacementSpan. Each Cell gets a StaticLayout of equal column width,
 * and the layouts are placed side by side with background, borders and padding taken from a
 * TableStyle. getSize rebuilds the layouts with the current paint and reports the row height
 * through the font metrics. draw rebuilds them again only when the canvas width differs from the
 * cached width. measuredHeight and width are shared between the two calls, so the vertical text
 * offset in draw depends on the height stored by the last getSize.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多列的 spannable span 。
 */
public class MultiColumnSpan extends ReplacementSpan {
    public final TableStyle style;
    public final List cells;
    /**
     * One Layout per cell, in the same order as cells; rebuildLayouts always clears and refills it
     * in full.
     */
    public final List layouts;
    public final Rect bounds = new Rect();
    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint;
    public final boolean bold;
    public final boolean alternate;
    /**
     * The tallest cell layout height from the last getSize, without padding.
     */
    public int measuredHeight;
    /**
     * The row width in pixels. It starts at style.tableWidth when that is positive, or 0
     * otherwise, until draw measures the canvas.
     */
    public int width;

    /**
     * @param cells 要渲染的列。
     */
    public MultiColumnSpan(TableStyle style, List cells, boolean bold, boolean alternate) {
        this.style = style;
        this.cells = cells;
        layouts = new ArrayList(cells.size());
        textPaint = new TextPaint();
        this.bold = bold;
        this.alternate = alternate;
        if (style.tableWidth > 0)
            width = style.tableWidth;
    }

    public static ColumnDecoration getDecoration(MultiColumnSpan span) {
        return null;
    }

    /**
     * Right alignment maps to the opposite edge; any other value, including an unknown one, gives
     * normal alignment.
     */
    public static Layout.Alignment toAlignment(int alignment) {
        switch (alignment) {
            case Cell.ALIGN_RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case Cell.ALIGN_CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // draw is where the real width is learned; when it changes, the layouts are rebuilt with
        // the drawing paint before use.
        int newWidth = SpanUtils.width(canvas, text);
        if (isWidthChanged(newWidth)) {
            width = newWidth;
            if (paint instanceof TextPaint)
                textPaint.set((TextPaint) paint);
            else
                textPaint.set(paint);
            rebuildLayouts();
        }
        final int padding = style.getCellPadding();
        final int columnCount = layouts.size();
        final int columnWidth = computeColumnWidth(columnCount);
        // The rounding surplus of each column. Width 101 over 2 columns gives 51 - 50 = 1, while
        // width 100 over 3 gives 33 - 33 = 0; the last right border is pulled in by this amount.
        final int leftRightIndent = columnCount > 0 ? columnWidth - width / columnCount : 0;
        // Header rows, then alternate rows, then all others choose the background style; boxPaint
        // is reused for the borders below.
        if (bold)
            style.applyHeaderRowStyle(boxPaint);
        else if (alternate)
            style.applyOddRowStyle(boxPaint);
        else
            style.applyEvenRowStyle(boxPaint);
        // A colour of 0 means no background, so the fill is skipped.
        if (boxPaint.getColor() != 0) {
            final int count = canvas.save();
            try {
                // The canvas is translated to the row origin, so these bounds start at 0.
                bounds.set(0, 0, width, bottom - top);
                canvas.translate(x, top);
                canvas.drawRect(bounds, boxPaint);
            } finally {
                canvas.restoreToCount(count);
            }
        }
        // boxPaint is reset from the text paint before the border style is applied, so background
        // settings do not carry into the borders.
        boxPaint.set(paint);
        style.applyBorderStyle(boxPaint);
        final int borderWidth = style.getBorderWidth(boxPaint);
        final boolean drawBorder = borderWidth > 0;
        final boolean drawTransitionBorder;
        final int spacing = ((bottom - top) - measuredHeight) / 4;
        if (drawBorder) {
            final TableRowMarkerSpan[] spans = ((Spanned) text).getSpans(start, end, TableRowMarkerSpan.class);
            // Only the line where a table marker span begins gets a top border, while every row
            // draws its bottom border.
            if (spans != null && spans.length > 0 && SpanRanges.startsAt(start, text, spans[0])) {
                // Draw span border above:
                drawTransitionBorder = true;
                bounds.set((int) x, (int) top, (int) (x + width), (int) (top + borderWidth));
                canvas.drawRect(bounds, boxPaint);
            } else {
                drawTransitionBorder = false;
            }
            // Draw span border below:
            bounds.set((int) x, (int) (bottom - borderWidth), (int) (x + width), (int) bottom);
            canvas.drawRect(bounds, boxPaint);
        } else {
            drawTransitionBorder = false;
        }
        final int half = borderWidth / 2;
        // Vertical borders start below the top border when one was drawn.
        final int yTmp = drawTransitionBorder ? borderWidth : 0;
        final int pointH = (bottom - top) - borderWidth;
        int maxHeight = 0;
        for (int i = 0; i < columnCount; ++i) {
            final Layout layout = (Layout) layouts.get(i);
            final int count = canvas.save();
            try {
                canvas.translate(x + i * columnWidth, top);
                if (drawBorder) {
                    // The first column's left border lies inside the cell; later column borders
                    // straddle the column boundary by half the border width.
                    if (i == 0)
                        bounds.set(0, yTmp, borderWidth, pointH);
                    else
                        bounds.set(-half, yTmp, half, pointH);
                    canvas.drawRect(bounds, boxPaint);
                    // Only the last column also draws a right border.
                    if (i == columnCount - 1) {
                        bounds.set(columnWidth - borderWidth - leftRightIndent, yTmp,
                                columnWidth - leftRightIndent, pointH);
                        canvas.drawRect(bounds, boxPaint);
                    }
                }
                // Text is inset by the padding on both axes, plus the spacing offset vertically.
                canvas.translate(padding, padding + spacing);
                layout.draw(canvas);
                if (layout.getHeight() > maxHeight)
                    maxHeight = layout.getHeight();
            } finally {
                canvas.restoreToCount(count);
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (paint instanceof TextPaint)
            textPaint.set((TextPaint) paint);
        else
            textPaint.set(paint);
        rebuildLayouts();
        // The metrics change only when fm is given and at least one cell exists; otherwise only
        // the width is reported.
        if (layouts.size() > 0 && fm != null) {
            int maxHeight = 0;
            for (int i = layouts.size() - 1; i >= 0; --i) {
                final Layout layout = (Layout) layouts.get(i);
                final int h = layout.getHeight();
                if (h > maxHeight)
                    maxHeight = h;
            }
            measuredHeight = maxHeight;
            // The whole row sits above the baseline: content 40 high with padding 8 gives an
            // ascent of -56 and a descent of 0.
            fm.ascent = -(measuredHeight + style.getCellPadding() * 2);
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Before the first draw, this is tableWidth or 0.
        return width;
    }

    public final void rebuildLayouts() {
        // The header state is set on the shared paint before any layout is built.
        textPaint.setFakeBoldText(bold);
        final int num = cells.size();
        final int padding = style.getCellPadding() * 2;
        // The layout width is the column width minus padding on both sides: width 300, 3 cells and
        // padding 10 give 100 - 20 = 80.
        final int w = computeColumnWidth(num) - padding;
        layouts.clear();
        for (int i = 0, size = cells.size(); i < size; ++i) {
            final Cell column = (Cell) cells.get(i);
            addLayout(i, w, column);
        }
    }

    public final void addLayout(int index, int width, Cell column) {
        final Runnable onSpanChangedRunnable = new Runnable() {
            @Override
            public void run() {
                getDecoration(MultiColumnSpan.this);
            }
        };
        final Spannable text;
        // Spannable cell text is used directly, so the spans attached below land on the cell's own
        // text; any other text is wrapped in a SpannableString.
        if (column.text instanceof Spannable)
            text = (Spannable) column.text;
        else
            text = new SpannableString(column.text);
        final Layout layout = new StaticLayout(text, textPaint, width,
                toAlignment(column.alignment), 1, 0, false);
        LayoutHolderSpan.attach(text, layout);
        attachSpans(text, onSpanChangedRunnable);
        layouts.add(index, layout);
    }

    public final void attachSpans(Spannable cs, Runnable onSpanChangedRunnable) {
        final FixedReplacementSpan[] spans = cs.getSpans(0, cs.length(),
                FixedReplacementSpan.class);
        // A cell holding any FixedReplacementSpan fails here.
        if (spans != null && spans.length > 0) {
            throw new NullPointerException();
        }
    }

    /**
     * 计算列宽。
     */
    public int computeColumnWidth(int columns) {
        // Rounds to the nearest pixel: 100 over 3 gives 33, and 100 over 6 gives 17.
        return (int) (width * 1f / columns + 0.5f);
    }

    public final boolean isWidthChanged(int newWidth) {
        return width != newWidth;
    }

    public Layout getLayoutAt(int offset) {
        final int num = layouts.size();
        // Maps a horizontal offset to a column: with a column width of 50, offset 120 gives index
        // 2, and an offset past the last column gives null.
        final int index = offset / computeColumnWidth(num);
        if (index >= num)
            return null;
        return (Layout) layouts.get(index);
    }

    public int getColumnWidth() {
        return computeColumnWidth(layouts.size());
    }

    public static class Cell {
        public static final int ALIGN_CENTER = 1;
        public static final int ALIGN_RIGHT = 2;
        public final int alignment;
        public final CharSequence text;

        public Cell(int alignment, CharSequence text) {
            this.alignment = alignment;
            this.text = text;
        }

        @Override
        public String toString() {
            return "Cell{" +
                    "alignment=" + alignment +
                    ", text=" + text +
                    '}';
        }
    }

    public interface ColumnDecoration {
    }
}

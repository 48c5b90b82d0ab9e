/*
 * Exposes each ClickableSpan in a TextView to accessibility services as an ExploreByTouchHelper
 * virtual view whose id is the span's start offset. getVisibleVirtualViews lists those ids and
 * getVirtualViewAt maps a touch point to one. The node, event and action callbacks turn an id back
 * into a span with getClickableSpanAt. They describe it with getSpanText, place it with
 * getSpanBounds and click it by calling its onClick with the TextView. An id resolves to a link
 * only while exactly one span covers that offset.
 */
package app.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.util.List;

import androidx.customview.widget.ExploreByTouchHelper;
import logging.Logger;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Helper to make it possible for accessibility services to navigate
 * and operate on the link spans that are inside a TextView.
 */
public class LinkSpanHelper extends ExploreByTouchHelper {
    public final TextView textView;
    public final Context context;
    /**
     * Set as the role description of every virtual node when not null.
     */
    public final String roleDescription;
    /**
     * Scratch rectangle refilled on each node population, so it holds only the latest link's
     * bounds.
     */
    public final Rect tempBounds = new Rect();

    public LinkSpanHelper(TextView textView, Context context, String roleDescription) {
        super(textView);
        this.textView = textView;
        this.context = context;
        this.roleDescription = roleDescription;
    }

    /**
     * The id of the link under the point is its span start, as in getVisibleVirtualViews; a point
     * on plain text, or before any layout, is no link.
     */
    @Override
    public int getVirtualViewAt(float x, float y) {
        CharSequence text = textView.getText();
        Layout layout = textView.getLayout();
        if (!(text instanceof Spanned) || layout == null)
            return INVALID_ID;
        // Converts the view coordinate into layout space by removing the top padding and adding
        // the vertical scroll; x is adjusted the same way on the next line.
        int line = layout.getLineForVertical((int) y - textView.getTotalPaddingTop() + textView.getScrollY());
        int offset = layout.getOffsetForHorizontal(line, x - textView.getTotalPaddingLeft() + textView.getScrollX());
        ClickableSpan span = getClickableSpanAt(offset);
        if (span == null)
            return INVALID_ID;
        return ((Spanned) text).getSpanStart(span);
    }

    @Override
    public void onPopulateNodeForVirtualView(int virtualId, AccessibilityNodeInfoCompat node) {
        if (roleDescription != null)
            node.setRoleDescription(roleDescription);
        ClickableSpan span = getClickableSpanAt(virtualId);
        if (span != null) {
            node.setContentDescription(getSpanText(span).toString());
        } else {
            Logger.d("LinkSpan is null for offset: %s", virtualId);
            // Without a single matching span, the node falls back to the whole text as its
            // description.
            node.setContentDescription(textView.getText());
        }

        node.setFocusable(true);
        node.setClickable(true);

        // When the bounds come back empty, e.g. before layout or for text that is not Spanned, a
        // 1x1 rectangle at the origin is used so the node still has an area.
        getSpanBounds(span, tempBounds);
        if (tempBounds.isEmpty()) {
            Logger.d("LinkSpan bounds is empty for: %s", virtualId);
            tempBounds.set(0, 0, 1, 1);
        }
        node.setBoundsInParent(tempBounds);
        // Advertises the same action id that onPerformActionForVirtualView accepts, so a service
        // can click the link.
        node.addAction(16);
    }

    @Override
    public boolean onPerformActionForVirtualView(int virtualId, int action, Bundle arguments) {
        // Only support click action.
        if (action == 16) {
            ClickableSpan span = getClickableSpanAt(virtualId);
            if (span != null) {
                // Runs the span's own click handler with the TextView, as a touch would; returning
                // true reports the action as handled.
                span.onClick(textView);
                return true;
            } else {
                Logger.d("LinkSpan is null for offset: %s", virtualId);
            }
        }
        return false;
    }

    @Override
    public void onPopulateEventForVirtualView(int virtualId, AccessibilityEvent event) {
        ClickableSpan span = getClickableSpanAt(virtualId);
        if (span != null) {
            String spanExtract = getSpanText(span).toString();
            String desc = spanExtract + "link.";
            event.setContentDescription(desc);
        } else {
            Logger.d("LinkSpan is null for offset: %s", virtualId);
            String desc = textView.getText().toString();
            event.setContentDescription(desc);
        }
    }

    @Override
    public void getVisibleVirtualViews(List virtualViewIds) {
        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Overlapping spans add one id each; two spans starting at one offset share an id,
            // which then resolves to no link.
            ClickableSpan[] spans = spanned.getSpans(0, text.length(), ClickableSpan.class);

            for (ClickableSpan span : spans) {
                int start = spanned.getSpanStart(span);
                // We use the span start as a unique id for this span.
                virtualViewIds.add(start);
            }
        }
    }

    /**
     * @return The bounds for this link span relative to this view.  The bounds has to fit into a
     * single line so it might need to be cut.
     */
    public final Rect getSpanBounds(ClickableSpan span, Rect outBounds) {
        CharSequence text = textView.getText();
        outBounds.setEmpty();

        if (!(text instanceof Spanned))
            return outBounds;
        Layout layout = textView.getLayout();
        if (layout == null)
            return outBounds;

        Spanned spannedText = (Spanned) text;
        int start = spannedText.getSpanStart(span);
        int end = spannedText.getSpanEnd(span);
        float leftF = layout.getPrimaryHorizontal(start);
        float rightF = layout.getPrimaryHorizontal(end);
        int startLine = layout.getLineForOffset(start);
        int endLine = layout.getLineForOffset(end);

        // Starts from the full box of the first line, so the height is always that one line's.
        layout.getLineBounds(startLine, outBounds);
        // A wrapped span keeps only its first-line part: from its start to the right edge of the
        // line in left-to-right text, or to the left edge in right-to-left text.
        if (endLine != startLine) { // If the span is multi-line, crop to the start.
            if (layout.getParagraphDirection(startLine) == Layout.DIR_RIGHT_TO_LEFT) {
                outBounds.right = (int) leftF;
            } else {
                outBounds.left = (int) leftF;
            }
        } else { // Otherwise just use the left and right as the start and end.
            // min and max order the two ends, since in right-to-left text the start lies right of
            // the end; e.g. 40 and 10 give left 10, right 40.
            outBounds.left = (int) Math.min(leftF, rightF);
            outBounds.right = (int) Math.max(leftF, rightF);

            // Shifts layout coordinates by the total padding into view coordinates, as done below
            // for the wrapped case.
            outBounds.offset(textView.getTotalPaddingLeft(), textView.getTotalPaddingTop());
            return outBounds;
        }

        // Offset the rectangle to the same bounds that the text occupies.
        outBounds.offset(textView.getTotalPaddingLeft(), textView.getTotalPaddingTop());
        return outBounds;
    }


    public final ClickableSpan getClickableSpanAt(int position) {
        CharSequence text = textView.getText();
        if (text instanceof Spanned) {
            Spanned spannedText = (Spanned) text;
            // Asks for the spans touching this one offset; none or overlapping links give null.
            ClickableSpan[] spans = spannedText.getSpans(position, position, ClickableSpan.class);
            if (spans.length == 1) {
                return spans[0];
            }
        }
        return null;
    }

    public final CharSequence getSpanText(ClickableSpan span) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            // Text that is not Spanned has no span ranges, so all of it is returned.
            return text;
        }
        Spanned spannedText = (Spanned) text;
        int start = spannedText.getSpanStart(span);
        int end = spannedText.getSpanEnd(span);
        return spannedText.subSequence(start, end);
    }
}

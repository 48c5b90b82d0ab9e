/*
 * Attaches a weakly held Layout to text as a span covering the whole text, so code that has only
 * the Spanned can find the Layout later with findLayout. attach removes earlier holder spans
 * first. Because the reference is weak, the Layout can be collected while the text lives on, and
 * getLayout then returns null.
 */
package unnamed;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;

import java.lang.ref.WeakReference;

public class LayoutHolderSpan {
    public final WeakReference layoutRef;

    public LayoutHolderSpan(final Layout layout) {
        layoutRef = new WeakReference(layout);
    }

    public static void attach(final Spannable spannable, final Layout layout) {
        final LayoutHolderSpan[] existing = spannable.getSpans(0, spannable.length(),
                LayoutHolderSpan.class);

        if (existing != null) {
            for (final LayoutHolderSpan span : existing) {
                spannable.removeSpan(span);
            }
        }

        LayoutHolderSpan holderSpan = new LayoutHolderSpan(layout);
        // The span is inclusive at both ends, so text inserted at either edge is still covered.
        spannable.setSpan(holderSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public static Layout findLayout(final Spanned spanned) {
        LayoutHolderSpan[] holderSpans = spanned.getSpans(0, spanned.length(), LayoutHolderSpan.class);

        if (holderSpans != null && holderSpans.length > 0) {
            return holderSpans[0].getLayout();
        }

        return null;
    }

    public Layout getLayout() {
        return (Layout) layoutRef.get();
    }
}

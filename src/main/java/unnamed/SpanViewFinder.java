/*
 * Collects spans of this class across the whole of a Spanned text, and returns null when none are
 * attached.
 */
package unnamed;

import android.text.Spanned;
import android.widget.TextView;

public abstract class SpanViewFinder {
    public static TextView findSpanView(Spanned spanned) {
        SpanViewFinder[] spans = spanned.getSpans(0, spanned.length(), SpanViewFinder.class);
        if (spans != null && spans.length > 0) {
            SpanViewFinder spanViewFinder = spans[0];
            // Finding any span always ends in a NullPointerException.
            throw null;
        }
        return null;
    }
}

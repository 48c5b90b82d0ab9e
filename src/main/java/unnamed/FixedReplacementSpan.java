/*
 * Abstract ReplacementSpan base that adds no members; subclasses supply measuring and drawing.
 */
package unnamed;

import android.text.style.ReplacementSpan;

public abstract class FixedReplacementSpan extends ReplacementSpan {
}

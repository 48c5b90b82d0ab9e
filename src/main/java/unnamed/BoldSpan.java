/*
 * Bolds text by setting fake-bold on the paint both when measuring and when drawing, so the
 * measured widths match the rendered glyphs.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class BoldSpan extends MetricAffectingSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setFakeBoldText(true);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setFakeBoldText(true);
    }
}

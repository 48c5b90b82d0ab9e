/*
 * Collects text in a StringBuilder and keeps spans as a separate stack of SpanRecords, so spanned
 * text can be built without a live Spannable. Spanned output is produced by
 * toSpannableStringBuilder, subSequence or cutFrom. setSpan pushes onto the head of the deque, so
 * iterating from the head visits the newest span first, and getSpansInRange reverses this to
 * oldest first. copySpans shifts the source's span positions by the current length, which is why
 * append calls it before adding the text.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class SpannableBuilder implements Appendable, CharSequence {
    /**
     * The head holds the most recently set span.
     */
    public final Deque<SpanRecord> spans = new ArrayDeque<>(8);
    public final StringBuilder text;

    public SpannableBuilder(CharSequence text) {
        this.text = new StringBuilder(text);
        // The initial text starts at offset 0, so its spans keep their own positions.
        this.copySpans(0, text);
    }

    public SpannableBuilder() {
        this("");
    }

    public static boolean isValidRange(int length, int start, int end) {
        // An empty range is rejected. For length 5, (2,2) and (3,6) fail while (0,5) passes.
        return end > start && start >= 0 && end <= length;
    }

    public static void setSpanIfValid(SpannableBuilder b, Object span, int start, int end) {
        if (span != null && isValidRange(b.length(), start, end)) {
            setSpanRecursive(b, span, start, end);
        }
    }

    public static void setSpanRecursive(SpannableBuilder b, Object span, int start, int end) {
        if (span == null) {
            return;
        }
        // Every element of an array is set over the same range, and nested arrays recurse.
        if (span.getClass().isArray()) {
            for (Object s : (Object[]) span) {
                setSpanRecursive(b, s, start, end);
            }
        } else {
            // Spans added this way always use SPAN_EXCLUSIVE_EXCLUSIVE, whatever flags they had
            // elsewhere.
            b.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public final void copySpans(int offset, CharSequence text) {
        // Plain, unspanned text contributes no spans.
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned sSrc = (Spanned) text;
        // SpannableCopy marks output produced by this class's own toSpannableStringBuilder and
        // cutFrom.
        boolean sCustomCopy = sSrc instanceof SpannableCopy;
        int length = sSrc.length();
        Object[] sourceSpans = sSrc.getSpans(0, length, Object.class);
        int count = sourceSpans != null ? sourceSpans.length : 0;
        if (count > 0) {
            if (sCustomCopy) {
                // copies made by this class are walked backwards to keep the original span order
                for (int index = count - 1; index >= 0; index--) {
                    Object item = sourceSpans[index];
                    this.setSpan(item, offset + sSrc.getSpanStart(item), offset + sSrc.getSpanEnd(item), sSrc.getSpanFlags(item));
                }
            } else {
                for (int index = 0; index < count; index++) {
                    Object item = sourceSpans[index];
                    this.setSpan(item, offset + sSrc.getSpanStart(item), offset + sSrc.getSpanEnd(item), sSrc.getSpanFlags(item));
                }
            }
        }
    }

    public List getSpansInRange(int start, int end) {
        int length = this.length();
        if (!isValidRange(length, start, end)) {
            return Collections.emptyList();
        }
        // The full-range path returns the whole deque reversed, so spans come oldest first.
        if (start == 0 && length == end) {
            List a = new ArrayList(this.spans);
            Collections.reverse(a);
            return Collections.unmodifiableList(a);
        }
        List a1 = new ArrayList(0);
        Iterator iter = this.spans.descendingIterator();
        while (iter.hasNext()) {
            SpanRecord r = (SpanRecord) iter.next();
            // A span is kept if it starts inside the range, ends inside it, or covers it entirely.
            // For range 2..5, spans 4..8, 0..3 and 0..9 are kept, while 5..7 is not.
            if (((r.start >= start && r.start < end) || (r.end <= end && r.end > start)) || (r.start < start && r.end > end)) {
                a1.add(r);
            }
        }
        return Collections.unmodifiableList(a1);
    }

    public char lastChar() {
        // Throws on an empty builder, since the index is -1.
        return text.charAt(this.length() - 1);
    }

    /**
     * Moves the text from offset onward into a new SpannableCopy. Spans lying wholly at or after
     * offset are moved with it and removed from the deque; spans starting before offset stay here,
     * with any end past offset clamped to offset. Example: "abcdef" cut at 4 returns "ef", and a span at 4..6
     * becomes 0..2.
     */
    public CharSequence cutFrom(int offset) {
        int length = this.length();
        SpannableStringBuilder ssb = new SpannableCopy(this.text.subSequence(offset, length));
        Iterator iter = this.spans.iterator();
        while (iter.hasNext()) {
            SpanRecord r = (SpanRecord) iter.next();
            if (r == null) {
                break;
            }
            if (r.start >= offset && r.end <= length) {
                ssb.setSpan(r.span, r.start - offset, r.end - offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                iter.remove();
            } else if (r.start < offset && r.end > offset) {
                r.end = offset;
            }
        }
        // The text is truncated only after the spans have been copied using the old length.
        text.replace(offset, length, "");
        return ssb;
    }

    public SpannableBuilder setSpan(Object span, int start, int end, int flags) {
        // No range check is made here; setSpanIfValid is the checked entry point.
        this.spans.push(new SpanRecord(span, start, end, flags));
        return this;
    }

    public SpannableStringBuilder toSpannableStringBuilder() {
        SpannableStringBuilder ssb = new SpannableCopy(this.text);
        Iterator iterator = this.spans.iterator();
        while (iterator.hasNext()) {
            SpanRecord r = (SpanRecord) iterator.next();
            // Spans are applied newest first, with their stored flags.
            ssb.setSpan(r.span, r.start, r.end, r.flags);
        }
        return ssb;
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public SpannableBuilder append(char c) {
        // Adds the character without touching the span records.
        this.text.append(c);
        return this;
    }

    @Override
    public SpannableBuilder append(CharSequence text) {
        // The offset is read before the append, so it is the index where the new text begins.
        this.copySpans(length(), text);
        this.text.append(text);
        return this;
    }

    @Override
    public SpannableBuilder append(CharSequence text, int start, int end) {
        // The slice is taken first so that copySpans sees span positions relative to it.
        text = text.subSequence(start, end);
        this.copySpans(length(), text);
        this.text.append(text);
        return this;
    }

    public SpannableBuilder appendString(String s) {
        text.append(s);
        return this;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        List a = this.getSpansInRange(start, end);
        if (a.isEmpty()) {
            // With no overlapping spans, a plain subsequence of the text is returned.
            return this.text.subSequence(start, end);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(this.text.subSequence(start, end));
        int length = ssb.length();
        Iterator iterator = a.iterator();
        while (iterator.hasNext()) {
            SpanRecord r = (SpanRecord) iterator.next();
            // The start is clamped to 0. The end is the record's end shifted by the slice start,
            // capped at the slice length. Example: a slice of 2..6 with a span at 3..5 gives 1..3.
            int s = Math.max(0, r.start - start);
            int e = Math.min(length, r.end - start);
            ssb.setSpan(r.span, s, e, r.flags);
        }
        return ssb;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    public static class SpanRecord {
        public final Object span;
        public int start;
        public int end;
        public final int flags;

        public SpanRecord(Object span, int start, int end, int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }

    /**
     * Marker subclass that copySpans uses to recognise this class's own output.
     */
    public static class SpannableCopy extends SpannableStringBuilder {
        public SpannableCopy(CharSequence text) {
            super(text);
        }
    }
}

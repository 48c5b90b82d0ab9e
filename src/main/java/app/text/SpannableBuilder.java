/*
 * Collects text in a StringBuilder and records spans separately as SpanEntry objects on a deque.
 * They become Android spans only in toSpannableString, subSequence or cut. Appending a Spanned
 * copies its spans with offsets shifted to where the text lands, while appendText and append(char)
 * add text only. addSpan pushes to the head, so normal iteration runs newest first and the
 * descending iterator runs oldest first. cut moves the text tail, and the spans wholly inside it,
 * into a SpannableCopy, which copySpans walks in reverse when it is appended again.
 */
package app.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class SpannableBuilder implements Appendable, CharSequence
{
    /**
     * The newest entry sits at the head because push adds to the front. A capacity of 8 is only
     * the starting size.
     */
    public final Deque spans = new ArrayDeque(8);
    /**
     * Holds the plain text. Every SpanEntry offset indexes into it.
     */
    public final StringBuilder buffer;
    
    public SpannableBuilder() {
        this("");
    }
    
    /**
     * Copies the source text and, if the source is Spanned, its spans at offset 0.
     */
    public SpannableBuilder(final CharSequence source) {
        this.buffer = new StringBuilder(source);
        this.copySpans(0, source);
    }
    
    /**
     * Requires a non-empty range inside 0..maxLength. (5, 2, 5) passes, while (5, 3, 3) and (5, 0,
     * 6) fail.
     */
    public static boolean isValidRange(final int maxLength, final int start, final int end) {
        return end > start && start >= 0 && end <= maxLength;
    }
    
    /**
     * Null spans and invalid ranges are dropped silently. Valid arrays are expanded by
     * applySpanOrArray.
     */
    public static void applySpan(final SpannableBuilder builder, final Object span, final int start, final int end) {
        if (span == null) {
            return;
        }
        if (isValidRange(builder.length(), start, end)) {
            applySpanOrArray(builder, span, start, end);
        }
    }
    
    public static void applySpanOrArray(final SpannableBuilder builder, final Object spanOrArray, final int start, final int end) {
        if (spanOrArray == null) {
            return;
        }
        // Arrays, including nested ones, are walked recursively, so each leaf object becomes its
        // own entry with the same range.
        if (spanOrArray.getClass().isArray()) {
            final Object[] spans = (Object[])spanOrArray;
            for (int length = spans.length, i = 0; i < length; ++i) {
                applySpanOrArray(builder, spans[i], start, end);
            }
        }
        else {
            builder.addSpan(spanOrArray, start, end, 33);
        }
    }
    
    @Override
    public SpannableBuilder append(final char c) {
        this.buffer.append(c);
        return this;
    }
    
    @Override
    public SpannableBuilder append(final CharSequence source) {
        // Spans are copied before the text, using the current length as the offset, which is where
        // the appended text will begin. A null source adds "null", as StringBuilder does.
        this.copySpans(this.length(), source);
        this.buffer.append(source);
        return this;
    }
    
    @Override
    public SpannableBuilder append(final CharSequence source, final int start, final int end) {
        // Only the spans that remain on the sub-sequence are copied, offset to where it lands.
        final CharSequence subSequence = source.subSequence(start, end);
        this.copySpans(this.length(), subSequence);
        this.buffer.append(subSequence);
        return this;
    }
    
    @Override
    public char charAt(final int index) {
        return this.buffer.charAt(index);
    }
    
    public SpannableBuilder appendText(final String text) {
        this.buffer.append(text);
        return this;
    }
    
    /**
     * Records every span of the source as an entry shifted by startOffset. Nothing is recorded for
     * a plain CharSequence or for a Spanned that has no spans.
     */
    public final void copySpans(final int startOffset, final CharSequence source) {
        if (!(source instanceof Spanned)) {
            return;
        }
        final Spanned spanned = (Spanned)source;
        final boolean fromCopy = spanned instanceof SpannableCopy;
        final int length = spanned.length();
        final Object[] spans = spanned.getSpans(0, length, Object.class);
        final int spanCount = (spans != null) ? spans.length : 0;
        if (spanCount <= 0) {
            return;
        }
        int i;
        // A SpannableCopy produced by cut or toSpannableString is replayed from last to first. Any
        // other Spanned is replayed in getSpans order.
        if (fromCopy) {
            i = spanCount - 1;
            while (i >= 0) {
                final Object span = spans[i];
                // A span at 2..4 copied to offset 10 is recorded at 12..14, and it keeps the
                // source's flags.
                this.addSpan(span, spanned.getSpanStart(span) + startOffset, spanned.getSpanEnd(span) + startOffset, spanned.getSpanFlags(span));
                --i;
            }
        }
        else {
            for (i = 0; i < spanCount; ++i) {
                final Object span = spans[i];
                this.addSpan(span, spanned.getSpanStart(span) + startOffset, spanned.getSpanEnd(span) + startOffset, spanned.getSpanFlags(span));
            }
        }
    }
    
    /**
     * Returns entries overlapping start..end, oldest first. An empty or out-of-range request
     * returns an empty list.
     */
    public List spansBetween(final int start, final int end) {
        final int length = this.length();
        if (!isValidRange(length, start, end)) {
            return Collections.emptyList();
        }
        // A whole-text request takes every entry and reverses the newest-first deque, skipping the
        // overlap test.
        if (start == 0 && length == end) {
            final ArrayList spans = new ArrayList(this.spans);
            Collections.reverse(spans);
            return Collections.unmodifiableList((List<?>)spans);
        }
        final List list = new ArrayList(0);
        final Iterator descendingIterator = this.spans.descendingIterator();
        while (descendingIterator.hasNext()) {
            final SpanEntry entry = (SpanEntry) descendingIterator.next();
            // Keeps entries that start inside the range, end inside it, or cover it. For the range
            // 4..8, entries 2..5, 6..10 and 1..12 are kept, but 0..4 is not.
            if ((entry.start >= start && entry.start < end) || ((entry.end <= end && entry.end > start) || (entry.start < start && entry.end > end))) {
                list.add(entry);
            }
        }
        return Collections.unmodifiableList((List<?>)list);
    }
    
    /**
     * On an empty buffer, charAt(-1) throws StringIndexOutOfBoundsException.
     */
    public char lastChar() {
        return this.buffer.charAt(this.length() - 1);
    }
    
    /**
     * Removes the text from start to the end and returns it as a SpannableCopy carrying the spans
     * that lie wholly inside it. Those entries leave this builder.
     */
    public CharSequence cut(final int start) {
        final int length = this.length();
        final SpannableStringBuilder spannableStringBuilder = new SpannableCopy(this.buffer.subSequence(start, length));
        final Iterator iterator = this.spans.iterator();
        while (iterator.hasNext()) {
            final SpanEntry spanEntry = (SpanEntry) iterator.next();
            if (spanEntry == null) {
                break;
            }
            if (spanEntry.start < start || spanEntry.end > length) {
                // A span that crosses the cut keeps only the part left here.
                if (spanEntry.start < start && spanEntry.end > start) {
                    // An entry at 3..8 cut at 5 becomes 3..5 and stays.
                    spanEntry.end = start;
                }
                continue;
            }
            // Entries inside the cut shift left by start, so 6..9 cut at 5 lands at 1..4.
            spannableStringBuilder.setSpan(spanEntry.span, spanEntry.start - start, spanEntry.end - start, 33);
            // Removing the entry leaves the span only on the returned copy.
            iterator.remove();
        }
        // The text is removed only after every entry has been examined against the old length.
        this.buffer.replace(start, length, "");
        return spannableStringBuilder;
    }
    
    /**
     * Ranges are not checked here. An entry outside the text fails later in toSpannableString.
     */
    public SpannableBuilder addSpan(final Object span, final int start, final int end, final int flags) {
        this.spans.push(new SpanEntry(span, start, end, flags));
        return this;
    }
    
    @Override
    public int length() {
        return this.buffer.length();
    }
    
    /**
     * Entries are applied newest first with their own flags. SpannableStringBuilder.setSpan throws
     * for a range outside the text.
     */
    public SpannableStringBuilder toSpannableString() {
        final SpannableCopy spannableCopy = new SpannableCopy(this.buffer);
        final Iterator iterator = this.spans.iterator();
        while (iterator.hasNext()) {
            final SpanEntry spanEntry = (SpanEntry) iterator.next();
            spannableCopy.setSpan(spanEntry.span, spanEntry.start, spanEntry.end, spanEntry.flags);
        }
        return spannableCopy;
    }
    
    @Override
    public CharSequence subSequence(final int start, final int end) {
        // An invalid range also yields an empty list. That leaves StringBuilder.subSequence either
        // to throw or, for an empty range, to return empty text.
        final List spansBetween = this.spansBetween(start, end);
        if (spansBetween.isEmpty()) {
            return this.buffer.subSequence(start, end);
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.buffer.subSequence(start, end));
        final int length = spannableStringBuilder.length();
        final Iterator<SpanEntry> iterator = spansBetween.iterator();
        while (iterator.hasNext()) {
            final SpanEntry spanEntry = iterator.next();
            // Entries are clipped to the slice. With start 4 and end 8, an entry at 2..10 becomes
            // 0..4.
            final int max = Math.max(0, spanEntry.start - start);
            spannableStringBuilder.setSpan(spanEntry.span, max, Math.min(length, spanEntry.end - start), spanEntry.flags);
        }
        return spannableStringBuilder;
    }
    
    @Override
    public String toString() {
        return this.buffer.toString();
    }
    
    /**
     * A marker type that copySpans checks for when deciding to replay spans in reverse.
     */
    public static class SpannableCopy extends SpannableStringBuilder
    {
        public SpannableCopy(final CharSequence text) {
            super(text);
        }
    }
    
    /**
     * start and end are mutable so cut can trim an entry in place. The offsets index into buffer.
     */
    public static class SpanEntry
    {
        public final Object span;
        public int start;
        public int end;
        public final int flags;
        
        public SpanEntry(final Object span, final int start, final int end, final int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }
}

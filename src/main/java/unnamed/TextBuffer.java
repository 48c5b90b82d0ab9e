/*
 * Character buffer that appends strings into a growable array and reads back whole or trimmed
 * ranges as new strings. count marks the used prefix of value, and append grows value through
 * ensureCapacity whenever a string would not fit.
 */
package unnamed;

/**
 * Growable character buffer.
 */
public final class TextBuffer {

    /**
     * Backing array; only indices below count hold appended text.
     */
    public char[] value;
    public int count;

    public TextBuffer(int capacity) {
        if (capacity < 0) {
            Exceptions.throwIllegalArgument("Buffer capacity may not be negative");
        }
        value = new char[capacity];
    }

    /**
     * Appends the specified string; a {@code null} argument appends {@code "null"}.
     *
     * @param   str   a string.
     */
    public void append(String str) {
        if (str == null) {
            str = "null";
        }
        int len = str.length();
        int newCount = count + len;
        // Grows only when needed: with count 6, an array of length 8 and a 5-character string,
        // newCount is 11, so the array becomes max(16, 11) = 16.
        if (newCount > value.length) {
            ensureCapacity(newCount);
        }
        str.getChars(0, len, value, count);
        count = newCount;
    }

    public char charAt(int index) {
        // Reads the array directly, so an index at or past count but below capacity returns
        // leftover characters instead of throwing.
        return value[index];
    }

    public final void ensureCapacity(int minimumCapacity) {
        // Doubles the length but never goes below the request, so a zero-capacity buffer, where
        // doubling gives 0, jumps straight to minimumCapacity; only the first count characters are
        // copied.
        char[] newValue = new char[Math.max(value.length << 1, minimumCapacity)];
        System.arraycopy(value, 0, newValue, 0, count);
        value = newValue;
    }

    /**
     * Returns the characters from {@code start} (inclusive) to {@code end} (exclusive).
     *
     * @param      start     The beginning index, inclusive.
     * @param      end       The ending index, exclusive.
     * @return     The new string.
     * @exception  IndexOutOfBoundsException  if the range is invalid.
     */
    public String substring(int start, int end) {
        if (start < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (end > count) {
            throw new IndexOutOfBoundsException();
        }
        if (start > end) {
            throw new IndexOutOfBoundsException();
        }
        return new String(value, start, end-start);
    }

    // Like substring, but without leading and trailing whitespace.
    public String substringTrimmed(int start, int end) {
        if (start < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (end > count) {
            throw new IndexOutOfBoundsException();
        }
        if (start > end) {
            throw new IndexOutOfBoundsException();
        }
        // Both loops stop when start meets end, so an all-whitespace range yields an empty string;
        // for example " ab " over 0 to 4 narrows to 1 to 3, giving "ab".
        while ((start < end) && CharUtils.isWhitespace(value[start])) {
            start++;
        }
        while ((end > start) && CharUtils.isWhitespace(value[end - 1])) {
            end--;
        }
        return new String(value, start, end-start);
    }

    /**
     * Returns a new string holding the characters currently in this buffer.
     *
     * @return  a string representation of this sequence of characters.
     */
    @Override
    public String toString() {
        return new String(value, 0, count);
    }
}

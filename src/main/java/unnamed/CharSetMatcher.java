/*
 * Tests the characters of a string against ASCII class flags plus an optional list of extra code
 * points. containsAny and consistsOf first call excludeMatching to drop the extra codes the flags
 * already cover. They then check each character with matchesFlags on the flags alone and, if that
 * fails, search the remaining codes. The $default helpers mimic omitted arguments: bit 4 of mask
 * replaces the code array with null.
 */
package unnamed;

import java.util.Arrays;

/**
 * Character class checks. Flags: 1 upper-case ASCII letters, 2 lower-case ASCII letters,
 * 4 digits, 8 hexadecimal digits; extra code points can be given as an array.
 */
public final class CharSetMatcher {

    public static final CharSetMatcher INSTANCE = new CharSetMatcher();

    /**
     * Example: mask 4 makes this matchesFlags(c, flags, null) whatever charCode holds, while mask
     * 0 passes charCode through.
     */
    public static boolean matchesFlags$default(CharSetMatcher matcher, int c, int flags, int[] charCode, int mask, Object marker) {
        return matcher.matchesFlags(c, flags, (mask & 4) != 0 ? null : charCode);
    }

    public static boolean consistsOf$default(CharSetMatcher matcher, String input, int flags, int[] charCode, int mask, Object marker) {
        return matcher.consistsOf(input, flags, (mask & 4) != 0 ? null : charCode);
    }

    /**
     * Returns whether any character of the {@code input} matches the flags or is one of {@code charCode}.
     */
    public final boolean containsAny(String input, int flags, int[] charCode) {
        // Null or empty input, or no flags together with no codes, always yields false.
        if (input != null && input.length() != 0 && (flags != 0 || charCode != null && charCode.length != 0)) {
            int[] remaining = excludeMatching(flags, charCode);
            for (int i = 0; i < input.length(); i++) {
                char ch = input.charAt(i);
                // Flags are tested with the code array left out, since any codes the flags cover
                // were already removed from remaining.
                if (matchesFlags$default(this, ch, flags, null, 4, null) || remaining != null && kotlin.collections.ArraysKt.contains(remaining, ch)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns whether the specified {@code input} contains any character from the given {@code charCode}.
     */
    public final boolean containsAnyOf(String input, int[] charCode) {
        return containsAny(input, 0, charCode);
    }

    /**
     * Drops the codes already covered by the flags; the rest is returned sorted, or null if none remain.
     */
    public final int[] excludeMatching(int flags, int[] charCode) {
        if (charCode != null) {
            // An empty array is returned as is, and with no flags the array comes back unchanged
            // and unsorted.
            if (charCode.length == 0) {
                return charCode;
            }

            if (flags != 0) {
                int[] temp = new int[charCode.length];
                int tempSize = 0;

                for (int c : charCode) {
                    if (!matchesFlags$default(this, c, flags, null, 4, null)) {
                        temp[tempSize] = c;
                        tempSize++;
                    }
                }

                // Every code was covered by the flags, for example flags 4 with the codes for '1'
                // and '7', so nothing extra needs checking.
                if (tempSize <= 0) {
                    return null;
                }

                int[] trimmed = Arrays.copyOf(temp, tempSize);

                // Example: flags 4 with the codes for '-', '5' and '+' keeps '-' and '+' and sorts
                // them to '+' (43), '-' (45).
                if (tempSize > 1) {
                    kotlin.collections.ArraysKt.sort(trimmed);
                }

                return trimmed;
            }
        }

        return charCode;
    }

    /**
     * Returns the index of the first whitespace at or after {@code start}, or {@code -1}.
     */
    public final int indexOfWhitespace(String input, int start) {
        // A start at or beyond the length returns -1 without scanning; start must not be negative,
        // as charAt would throw.
        if (input != null && input.length() > start) {
            int length = input.length();
            for (; start < length; start++) {
                if (isWhitespace(input.charAt(start))) {
                    return start;
                }
            }
        }

        return -1;
    }

    /**
     * Returns whether the specified character is a whitespace.
     */
    public final boolean isWhitespace(char c) {
        // Space, newline, tab and no-break space are accepted directly; any other character is
        // decided by kotlin.text.CharsKt.isWhitespace.
        return c == ' ' || c == '\n' || c == '\t' || c == '\u00A0' || kotlin.text.CharsKt.isWhitespace(c);
    }

    /**
     * Returns whether the specified character code passes the flags check or is one of {@code charCode}.
     */
    public final boolean matchesFlags(int c, int flags, int[] charCode) {
        if (flags != 0) {
            if ((flags & 1) != 0 && c >= 65 && c <= 90) {
                return true;
            }

            if ((flags & 2) != 0 && c >= 97 && c <= 122) {
                return true;
            }

            if ((flags & 4) != 0 && c >= 48 && c <= 57) {
                return true;
            }

            // Flag 8 accepts 0-9, a-f and A-F, so 'e' (101) passes and 'g' (103) does not.
            if ((flags & 8) != 0 && (c >= 48 && c <= 57 || c >= 97 && c <= 102 || c >= 65 && c <= 70)) {
                return true;
            }
        }

        return charCode != null && charCode.length != 0 && kotlin.collections.ArraysKt.contains(charCode, c);
    }

    /**
     * Returns whether every character of the non-empty {@code input} matches the flags or is one of {@code charCode}.
     */
    public final boolean consistsOf(String input, int flags, int[] charCode) {
        // Null or empty input gives false rather than true, as does having no flags and no codes.
        if (input != null && input.length() > 0 && (flags != 0 || charCode != null && charCode.length != 0)) {
            int[] remaining = excludeMatching(flags, charCode);
            for (int i = 0; i < input.length(); i++) {
                char ch = input.charAt(i);
                // The first character outside both the flags and the remaining codes ends the
                // check; with flags 8, "1aF" passes and "1aG" fails.
                if (!matchesFlags$default(this, ch, flags, null, 4, null) && (remaining == null || !kotlin.collections.ArraysKt.contains(remaining, ch))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}

/*
 * String helpers: prefix and suffix tests, equality and region matching with optional
 * case-insensitivity, charset conversion, repetition and replacement. The case-insensitive paths
 * all route through regionMatches. Each *Defaults variant takes a bitmask whose set bit means the
 * caller omitted ignoreCase, which then becomes false.
 */
package unnamed;

public abstract class StringFunctionsKt {
    public static final boolean startsWithAt(String str, String prefix, int startIndex, boolean ignoreCase) {
        if (!ignoreCase) {
            return str.startsWith(prefix, startIndex);
        }
        // The case-insensitive test compares the prefix's full length starting at offset startIndex.
        return regionMatches(str, startIndex, prefix, 0, prefix.length(), ignoreCase);
    }

    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        if (!ignoreCase) {
            return str.startsWith(prefix);
        }
        return regionMatches(str, 0, prefix, 0, prefix.length(), ignoreCase);
    }

    public static boolean startsWithAtDefaults(String str, String prefix, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // Bit 4 marks ignoreCase as omitted, so startsWithAtDefaults(s, p, 0, true, 4, null) tests
        // case-sensitively.
        return startsWithAt(str, prefix, startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }

    public static boolean startsWithDefaults(String str, String prefix, boolean ignoreCase, int mask, Object marker) {
        return startsWith(str, prefix, (mask & 2) != 0 ? false : ignoreCase);
    }

    public static String bytesToString(byte[] androidByteArray) {
        // getClass() throws NullPointerException for a null array before any decoding.
        androidByteArray.getClass();
        return new String(androidByteArray, kotlin.text.Charsets.UTF_8);
    }

    public static byte[] stringToBytes(String s) {
        s.getClass();
        byte[] androidByteArray = s.getBytes(kotlin.text.Charsets.UTF_8);
        androidByteArray.getClass();
        return androidByteArray;
    }

    public static final boolean endsWith(String str, String suffix, boolean ignoreCase) {
        if (!ignoreCase) {
            return str.endsWith(suffix);
        }
        // The start offset is length difference, so a suffix longer than str gives a negative
        // offset and regionMatches returns false.
        return regionMatches(str, str.length() - suffix.length(), suffix, 0, suffix.length(), true);
    }

    public static boolean endsWithDefaults(String str, String suffix, boolean ignoreCase, int mask, Object marker) {
        return endsWith(str, suffix, (mask & 2) != 0 ? false : ignoreCase);
    }

    public static boolean equalsWith(String org, String another, boolean ignoreCase) {
        // Null equals only null; a null another with a non-null org is false.
        if (org == null) {
            return another == null;
        } else if (!ignoreCase) {
            return org.equals(another);
        } else {
            return org.equalsIgnoreCase(another);
        }
    }

    public static boolean regionMatches(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        str.getClass();
        other.getClass();
        if (!ignoreCase) {
            return str.regionMatches(thisOffset, other, otherOffset, length);
        }
        return str.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    public static boolean regionMatchesDefaults(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase, int mask, Object marker) {
        return regionMatches(str, thisOffset, other, otherOffset, length, (mask & 16) != 0 ? false : ignoreCase);
    }

    /**
     * Negative counts throw; 0, an empty input or count 1 return at once. A one-char input fills a
     * char array, and anything longer is appended count times. For example, repeat("ab", 3) gives
     * "ababab".
     */
    public static String repeat(CharSequence charSequence, int n) {
        charSequence.getClass();
        if (n < 0) {
            throw new IllegalArgumentException(("Count 'n' must be non-negative, but was " + (n) + ".").toString());
        } else if (n != 0) {
            if (n == 1) {
                return charSequence.toString();
            }
            int length = charSequence.length();
            if (length != 0) {
                if (length != 1) {
                    StringBuilder sb = new StringBuilder(charSequence.length() * n);
                    int i2 = 1;
                    if (1 <= n) {
                        while (true) {
                            sb.append(charSequence);
                            if (i2 == n) {
                                break;
                            }
                            i2++;
                        }
                    }
                    return sb.toString();
                }
                char charAt = charSequence.charAt(0);
                char[] cArr = new char[n];
                for (int i3 = 0; i3 < n; i3++) {
                    cArr[i3] = charAt;
                }
                return new String(cArr);
            }
            return "";
        } else {
            return "";
        }
    }

    public static final String replaceChar(String str, char oldChar, char newChar, boolean ignoreCase) {
        str.getClass();
        if (!ignoreCase) {
            String replace = str.replace(oldChar, newChar);
            replace.getClass();
            return replace;
        }
        // Case-insensitive path compares each char with CharsKt.equals and rebuilds the
        // string.
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            sb.append(kotlin.text.CharsKt.equals(charAt, oldChar, ignoreCase) ? newChar : charAt);
        }
        return sb.toString();
    }

    public static String replaceString(String str, String old, String newV, boolean ignoreCase) {
        str.getClass();
        old.getClass();
        newV.getClass();
        int startIndex = 0;
        int index = kotlin.text.StringsKt.indexOf(str, old, 0, ignoreCase);
        if (index < 0) {
            return str;
        }
        int length = old.length();
        // A step of at least 1 makes the search advance even when old is empty.
        int coerceAtLeast = kotlin.ranges.RangesKt.coerceAtLeast(length, 1);
        // A negative capacity means int overflow, which is reported as OutOfMemoryError.
        int length2 = (str.length() - length) + newV.length();
        if (length2 < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder builder = new StringBuilder(length2);
        // Each pass appends the text up to the match and then newV, and resumes after the match.
        // For example, "a-b-c" with "-" to "+" produces "a+", then "a+b+", then appends "c".
        while (true) {
            builder = builder.append(str, startIndex, index).append(newV);
            startIndex = index + length;
            if (index >= str.length()) {
                break;
            }
            index = kotlin.text.StringsKt.indexOf(str, old, index + coerceAtLeast, ignoreCase);
            if (index <= 0) {
                break;
            }
        }
        return builder.append(str, startIndex, str.length()).toString();
    }

    public static String replaceCharDefaults(String str, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        return replaceChar(str, oldChar, newChar, (mask & 4) != 0 ? false : ignoreCase);
    }

    public static String replaceStringDefaults(String str, String old, String newV, boolean ignoreCase, int mask, Object marker) {
        return replaceString(str, old, newV, (mask & 4) != 0 ? false : ignoreCase);
    }
}

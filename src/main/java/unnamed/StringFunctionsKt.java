/*
 * String helpers: prefix and suffix tests, equality and region matching with optional
 * case-insensitivity, charset conversion, repetition and replacement. The case-insensitive paths
 * all route through regionMatches. Each *Defaults variant takes a bitmask whose set bit means the
 * caller omitted ignoreCase, which then becomes false.
 */
package unnamed;

public abstract class StringFunctionsKt {
    public static final boolean startsWithAt(String str, String str2, int i, boolean ignoreCase) {
        String $this$startsWith = str;
        String prefix = str2;
        if (!ignoreCase) {
            return $this$startsWith.startsWith(prefix, i);
        }
        // The case-insensitive test compares the prefix's full length starting at offset i.
        return regionMatches($this$startsWith, i, prefix, 0, str2.length(), ignoreCase);
    }

    public static boolean startsWith(String str, String suffix, boolean ignoreCase) {
        String $this$startsWith = str;
        if (!ignoreCase) {
            return $this$startsWith.startsWith(suffix);
        }
        return regionMatches($this$startsWith, 0, suffix, 0, suffix.length(), ignoreCase);
    }

    public static boolean startsWithAtDefaults(String str, String str2, int i, boolean z, int i2, Object obj) {
        // Bit 4 marks ignoreCase as omitted, so startsWithAtDefaults(s, p, 0, true, 4, null) tests
        // case-sensitively.
        return startsWithAt(str, str2, i, (i2 & 4) != 0 ? false : z);
    }

    public static boolean startsWithDefaults(String str, String str2, boolean z, int i, Object obj) {
        return startsWith(str, str2, (i & 2) != 0 ? false : z);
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

    public static final boolean endsWith(String str, String str2, boolean ignoreCase) {
        String $this$endsWith = str;
        String suffix = str2;
        if (!ignoreCase) {
            return $this$endsWith.endsWith(suffix);
        }
        // The start offset is length difference, so a suffix longer than str gives a negative
        // offset and regionMatches returns false.
        return regionMatches($this$endsWith, $this$endsWith.length() - str2.length(), suffix, 0, str2.length(), true);
    }

    public static boolean endsWithDefaults(String str, String str2, boolean z, int i, Object obj) {
        return endsWith(str, str2, (i & 2) != 0 ? false : z);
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

    public static boolean regionMatches(String str, int i, String str2, int i2, int i3, boolean ignoreCase) {
        str.getClass();
        str2.getClass();
        if (!ignoreCase) {
            return str.regionMatches(i, str2, i2, i3);
        }
        return str.regionMatches(ignoreCase, i, str2, i2, i3);
    }

    public static boolean regionMatchesDefaults(String str, int i, String str2, int i2, int i3, boolean z, int i4, Object obj) {
        return regionMatches(str, i, str2, i2, i3, (i4 & 16) != 0 ? false : z);
    }

    /**
     * Negative counts throw; 0, an empty input or count 1 return at once. A one-char input fills a
     * char array, and anything longer is appended count times. For example, repeat("ab", 3) gives
     * "ababab".
     */
    public static String repeat(CharSequence charSequence, int i) {
        charSequence.getClass();
        if (i < 0) {
            throw new IllegalArgumentException(("Count 'n' must be non-negative, but was " + (i) + ".").toString());
        } else if (i != 0) {
            if (i == 1) {
                return charSequence.toString();
            }
            int length = charSequence.length();
            if (length != 0) {
                if (length != 1) {
                    StringBuilder sb = new StringBuilder(charSequence.length() * i);
                    int i2 = 1;
                    if (1 <= i) {
                        while (true) {
                            sb.append(charSequence);
                            if (i2 == i) {
                                break;
                            }
                            i2++;
                        }
                    }
                    return sb.toString();
                }
                char charAt = charSequence.charAt(0);
                char[] cArr = new char[i];
                for (int i3 = 0; i3 < i; i3++) {
                    cArr[i3] = charAt;
                }
                return new String(cArr);
            }
            return "";
        } else {
            return "";
        }
    }

    public static final String replaceChar(String str, char c, char c2, boolean z) {
        str.getClass();
        if (!z) {
            String replace = str.replace(c, c2);
            replace.getClass();
            return replace;
        }
        // Case-insensitive path compares each char with CharsKt.equals and rebuilds the
        // string.
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            sb.append(kotlin.text.CharsKt.equals(charAt, c, z) ? c2 : charAt);
        }
        return sb.toString();
    }

    public static String replaceString(String str, String old, String newV, boolean z) {
        str.getClass();
        old.getClass();
        newV.getClass();
        int startIndex = 0;
        int index = kotlin.text.StringsKt.indexOf(str, old, 0, z);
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
            index = kotlin.text.StringsKt.indexOf(str, old, index + coerceAtLeast, z);
            if (index <= 0) {
                break;
            }
        }
        return builder.append(str, startIndex, str.length()).toString();
    }

    public static String replaceCharDefaults(String str, char c, char c2, boolean z, int i, Object obj) {
        return replaceChar(str, c, c2, (i & 4) != 0 ? false : z);
    }

    public static String replaceStringDefaults(String str, String str2, String str3, boolean z, int i, Object obj) {
        return replaceString(str, str2, str3, (i & 4) != 0 ? false : z);
    }
}

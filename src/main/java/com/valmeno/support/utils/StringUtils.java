/*
 * String helpers for case-insensitive search, joining and splitting on a one-character separator,
 * truncation with "...", whitespace cleanup, random tokens, and turning title/text pairs into
 * styled HTML text. The methods are independent apart from small delegations, such as abbreviate
 * to firstCodePoint and toIntArray to splitToInts.
 */
package com.valmeno.support.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import androidx.core.text.HtmlCompat;
import unnamed.Pair2;

public abstract class StringUtils {
    /**
     * Tries each start position and compares characters after Character.toLowerCase. An empty
     * argument defers to String.indexOf, so an empty target gives 0 and an empty source with a
     * non-empty target gives -1. Example: "HelloWorld" with "WOR" returns 5.
     */
    public static int indexOfIgnoreCase(String source, String target) {
        int result = -1;
        if (target.isEmpty() || source.isEmpty()) {
            return source.indexOf(target);
        }
        int start = 0;
        while (true) {
            if (start >= source.length()) {
                break;
            }
            int sourceIndex = start + 0;
            // Stops once fewer characters remain than the target needs, since no later start can
            // match.
            if (target.length() + sourceIndex <= source.length()) {
                int targetIndex = 0;
                while (sourceIndex < source.length() && targetIndex < target.length()) {
                    if (Character.toLowerCase(source.charAt(sourceIndex)) != Character.toLowerCase(target.charAt(targetIndex))) {
                        break;
                    }
                    targetIndex++;
                    sourceIndex++;
                }
                if (targetIndex == target.length()) {
                    result = start;
                    break;
                }
                start++;
            } else {
                break;
            }
        }
        return result;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Draws count characters from 26 lowercase letters and 10 digits using a fresh Random; a zero
     * or negative count yields an empty string.
     */
    public static String randomAlphanumeric(int count) {
        if (count <= 0) {
            return "";
        }
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            int index = random.nextInt(chars.length());
            sb.append(chars.charAt(index));
        }
        return sb.toString();
    }

    public static String firstCodePoint(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        // Use codePointAt(0) to get the code point of the first character
        int codePoint = str.codePointAt(0);
        // Convert the code point to a String
        return new String(Character.toChars(codePoint));
    }

    /**
     * Expects Pair2 elements with String fields. A non-empty first becomes a bold heading followed
     * by a line break, a non-empty second follows as-is, and entries are joined with <br />.
     * Example: (A,x),(null,y) builds "<b>A</b><br />x<br />y" before HtmlCompat parses it in
     * legacy mode.
     */
    public static CharSequence toHtmlList(List list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Pair2 pair2 = (Pair2) list.get(i);
            if (i > 0) {
                sb.append("<br />");
            }
            if (!isEmpty((String) pair2.first)) {
                sb.append("<b>");
                sb.append((String) pair2.first);
                sb.append("</b><br />");
            }
            if (!isEmpty((String) pair2.second)) {
                sb.append((String) pair2.second);
            }
        }

        return HtmlCompat.fromHtml(sb.toString(), 0);
    }

    /**
     * Returns null for a null iterable but "" for an empty one, unlike joinInts, which returns ""
     * for both.
     */
    public static String joinIterable(char separator, Iterable<?> iterable) {
        if (iterable == null) {
            return null;
        }
        Iterator it = iterable.iterator();
        if (!it.hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(it.next());
        while (it.hasNext()) {
            sb.append(separator);
            sb.append(it.next());
        }
        return sb.toString();
    }

    /**
     * Appends every value except the last, each followed by the separator, then the last alone:
     * {1,2,3} with ',' gives "1,2,3".
     */
    public static String joinInts(char separator, int[] values) {
        if (values == null || values.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length - 1; i++) {
            sb.append(values[i]);
            sb.append(separator);
        }
        return sb.append(values[values.length - 1]).toString();
    }

    public static int indexOfWhitespace(String str) {
        if (str == null) {
            return -1;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each piece is trimmed. A trailing separator adds no empty last piece, but leading or doubled
     * separators do. Example: "a, b," gives [a, b] because start reaches the length after the
     * second piece.
     */
    public static List<String> splitTrim(String str, char separator) {
        ArrayList list = new ArrayList();
        if (str != null && !str.isEmpty()) {
            int length = str.length();
            int start = 0;
            while (start < length) {
                int indexOf = str.indexOf(separator, start);
                if (indexOf < 0) {
                    indexOf = length;
                }
                list.add(str.substring(start, indexOf).trim());
                start = indexOf + 1;
            }
        }
        return list;
    }

    public static int[] splitToInts(String str, char separator) {
        if (str == null || str.length() == 0) {
            return new int[0];
        }
        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces. Any piece that fails Integer.parseInt stays 0, so "1,x,3" gives [1, 0, 3].
        String[] split = str.split(String.valueOf(separator));
        int[] values = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                values[i] = Integer.parseInt(split[i]);
            } catch (Exception ignored) {
            }
        }
        return values;
    }

    /**
     * Truncated results are maxLength characters plus "...", so they end up three characters
     * longer than maxLength.
     */
    public static CharSequence ellipsize(CharSequence text, int maxLength) {
        return (text == null || text.length() <= maxLength) ? text : ((Object) text.subSequence(0, maxLength)) + "...";
    }

    public static String ellipsizeString(String str, int maxLength) {
        return (str == null || str.length() <= maxLength) ? str : str.substring(0, maxLength) + "...";
    }

    /**
     * Maps each whitespace character to one space without collapsing runs, drops carriage returns,
     * and turns U+00A0, which Character.isWhitespace does not count, into a space. Example:
     * "a\r\n\tb" becomes "a  b".
     */
    public static String normalizeWhitespace(String str) {
        if (isEmpty(str)) {
            return str;
        }
        int length = str.length();
        char[] chars = new char[length];
        int count = 0;
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            if (Character.isWhitespace(charAt)) {
                if (charAt != '\r') {
                    chars[count] = " ".charAt(0);
                    count++;
                }
            } else {
                if (charAt == 160) {
                    charAt = ' ';
                }
                chars[count] = charAt;
                count++;
            }
        }

        return new String(chars, 0, count);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String defaultEmptyString(String str) {
        return defaultIfEmpty(str, "");
    }

    public static String defaultIfEmpty(String str, String defaultValue) {
        return (str == null || str.isEmpty()) ? defaultValue : str;
    }

    /**
     * Keeps a head of maxLength/2-1 characters and a tail that fills the rest after "...", so the
     * result is exactly maxLength long. Example: length 20 with maxLength 10 gives a head of 4,
     * then "...", then a tail of 3. Limits below 5 return the string unchanged.
     */
    public static String abbreviateMiddle(String str, int maxLength) {
        if (str == null || maxLength < 5 || str.length() <= maxLength) {
            return str;
        }
        int length = str.length();
        int headLength = maxLength / 2 - 1;
        return str.substring(0, headLength) + "..." + str.substring(length - (maxLength - headLength - 3));
    }

    /** The text shown in place of an icon: the first character of the title. */
    public static String abbreviate(String str) {
        return firstCodePoint(str);
    }

    public static int[] toIntArray(String str, char separator) {
        return splitToInts(str, separator);
    }
}

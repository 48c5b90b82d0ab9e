/*
 * Orders strings case-insensitively with nulls last. It maps each character through
 * Pinyin.toPinyin and upper-cases the result in the root locale before comparing, so Chinese
 * characters sort by their romanisation alongside Latin letters.
 */
package app.util;

import java.util.Locale;

import com.github.promeg.pinyinhelper.Pinyin;

public abstract class CaseInsensitiveComparator {

    /**
     * 忽略大小写的字符串比较，null 排在最后
     */
    public static int compareIgnoreCase(String o1, String o2) {
        if (o1 == null && o2 == null) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;

        int len1 = o1.length();
        int len2 = o2.length();
        int min = Math.min(len1, len2);
        // An empty string sorts before any non-empty one: "" versus "a" returns -1.
        if (min == 0) return len1 - len2;

        int pos1 = 0;
        int pos2 = 0;
        int count = 0;
        while (pos1 < len1 && pos2 < len2 && count < min) {
            String s1 = Pinyin.toPinyin(o1.charAt(pos1++));
            String s2 = Pinyin.toPinyin(o2.charAt(pos2++));
            int result = s1.toUpperCase(Locale.ROOT).compareTo(s2.toUpperCase(Locale.ROOT));
            if (result != 0) {
            	return result;
            }
            count++;
        }

        // If the strings match over the shorter length, the shorter one comes first: "ab" versus
        // "a" returns 1.
        return len1 - len2;
    }
}

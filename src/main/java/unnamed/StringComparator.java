/*
 * Orders strings by the upper-cased TinyPinyin Pinyin.toPinyin key of each character, sorting null after
 * any non-null string.
 */
package unnamed;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;

public abstract class StringComparator {

    // compares character by character through Pinyin.toPinyin, ignoring case
    public static int compareIgnoreCase(String first, String second) {
        // Two nulls are equal, and a lone null sorts last.
        if (first == null && second == null) {
            return 0;
        } else if (first == null) {
            return 1;
        } else if (second == null) {
            return -1;
        } else {
            int firstLength = first.length();
            int secondLength = second.length();
            if (firstLength == 0 || secondLength == 0) {
                // An empty string sorts first. For example, "" against "ab" returns -2.
                return firstLength - secondLength;
            }

            int firstIndex = 0;

            for (int secondIndex = 0; firstIndex < firstLength && secondIndex < secondLength; ++secondIndex) {
                char firstChar = first.charAt(firstIndex);
                char secondChar = second.charAt(secondIndex);
                String firstKey = Pinyin.toPinyin(firstChar).toUpperCase(Locale.ROOT);
                // Locale.ROOT makes the upper-casing the same on every device locale.
                String secondKey = Pinyin.toPinyin(secondChar).toUpperCase(Locale.ROOT);
                int result = firstKey.compareTo(secondKey);
                if (result != 0) {
                    return result;
                }

                ++firstIndex;
            }

            // When every compared character matches, the shorter string sorts first. For example,
            // "ab" against "abc" returns -1.
            return firstLength - secondLength;
        }
    }
}

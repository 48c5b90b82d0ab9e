/*
 * Turns a title or keyword into lower-case tokens and matches queries against them. addTerms
 * splits text at non-alphanumeric characters, camel-case humps and each Chinese character, and for
 * text with Chinese it also adds a variant with pinyin in place of the Chinese runs. matches lets
 * a query start at any token and run on across the following ones, using token prefixes or, when
 * enabled, first letters.
 */
package mark.via.settings.search;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.pinyinhelper.PinyinMapDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tokenized form of a title or keyword, used for matching search queries.
 */
public final class SearchTerm {
    static {
        // Registers readings for a few two-character words with the pinyin library, which
        // Pinyin.toPinyin below consults; the upper-case values are lower-cased by normalize
        // before use.
        Pinyin.add(new PinyinMapDict() {
            @Override
            public Map mapping() {
                Map map = new HashMap<>();
                map.put("长按", new String[]{"CHANG", "AN"});
                map.put("调试", new String[]{"TIAO", "SHI"});
                map.put("弹出", new String[]{"TAN", "CHU"});
                map.put("收藏", new String[]{"SHOU", "CANG"});
                map.put("隐藏", new String[]{"YIN", "CANG"});
                map.put("重置", new String[]{"CHONG", "ZHI"});
                return map;
            }
        });
    }

    public final String[] tokens;
    public final boolean initialsEnabled;

    /**
     * @param tokens          tokens of the text
     * @param initialsEnabled whether the query may also match the initials of the tokens
     */
    public SearchTerm(String[] tokens, boolean initialsEnabled) {
        this.tokens = tokens;
        this.initialsEnabled = initialsEnabled;
    }

    /**
     * Splits text into tokens at camel-case humps, non-alphanumeric characters and Chinese
     * characters, and adds the resulting terms to the target.
     */
    public static void addTerms(Set<SearchTerm> target, String text, boolean initialsEnabled) {
        if (text == null) {
            return;
        }

        List<String> tokens = new ArrayList<>();
        int start = -1;
        boolean keepHan = false;
        for (int index = 0; index < text.length(); index++) {
            char value = text.charAt(index);
            boolean han = Pinyin.isChinese(value);
            // A Chinese character or a separator closes the current token; a Chinese character
            // then becomes a token of its own and marks the text for the pinyin variant, while
            // separators are dropped.
            if (han || !Character.isLetterOrDigit(value)) {
                if (start >= 0) {
                    tokens.add(text.substring(start, index).toLowerCase(Locale.ROOT));
                    start = -1;
                }
                if (han) {
                    tokens.add(String.valueOf(value));
                    keepHan = true;
                }
                continue;
            }

            // Splits before a capital that follows a lower-case letter, or that ends a run of
            // capitals before a lower-case letter: HTTPServerName gives http, server, name.
            if (start >= 0 && Character.isUpperCase(value)) {
                char previous = text.charAt(index - 1);
                boolean split = Character.isLowerCase(previous) ||
                                (Character.isUpperCase(previous) &&
                                 index + 1 < text.length() && Character.isLowerCase(text.charAt(index + 1)));
                if (split) {
                    tokens.add(text.substring(start, index).toLowerCase(Locale.ROOT));
                    start = index;
                }
            }
            if (start < 0) {
                start = index;
            }
        }

        if (start >= 0) {
            tokens.add(text.substring(start).toLowerCase(Locale.ROOT));
        }
        if (tokens.isEmpty()) {
            return;
        }

        String[] separated = tokens.toArray(new String[0]);
        target.add(new SearchTerm(separated, initialsEnabled));
        if (!keepHan) {
            return;
        }

        // Add a variant in which each run of Chinese characters is replaced by its pinyin.
        String[] compact = separated.clone();
        // With the dictionary above, the tokens 长, 按 become chang, an in the variant, so a title
        // containing them also matches ca by initials or changan across tokens.
        for (int index = 0; index < separated.length; ) {
            if (!isSingleHan(separated[index])) {
                index++;
                continue;
            }
            StringBuilder segment = new StringBuilder();
            int end = index;
            while (end < separated.length && isSingleHan(separated[end])) {
                segment.append(separated[end]);
                end++;
            }
            String[] words = SearchItem.normalize(Pinyin.toPinyin(segment.toString(), " "))
                    .split(" ");
            // The syllables are written over the run's own positions, so the variant keeps the
            // array length and non-Chinese tokens stay where they were.
            System.arraycopy(words, 0, compact, index, words.length);
            index = end;
        }
        target.add(new SearchTerm(compact, initialsEnabled));
    }

    public static boolean isSingleHan(String token) {
        return token.length() == 1 && Pinyin.isChinese(token.charAt(0));
    }

    /**
     * Expects a normalized query, because tokens are lower case and the comparison is
     * case-sensitive. With tokens use, ad, block, the query useadbl matches through use, ad and
     * the prefix bl, and useab matches use followed by the initials a, b when initials are
     * enabled.
     */
    public boolean matches(String query) {
        if (query.isEmpty()) {
            return false;
        }
        // The query may start at any token and continue across the following tokens.
        for (int start = 0; start < tokens.length; start++) {
            int matched = 0;
            for (int index = start; index < tokens.length; index++) {
                if (initialsEnabled && matchInitials(index, query, matched)) {
                    return true;
                }

                String token = tokens[index];
                // A token longer than the rest of the query needs only that rest as its prefix; a
                // shorter token must match whole before the next one is tried, and a mismatch
                // abandons this start.
                int size = Math.min(token.length(), query.length() - matched);
                if (!token.regionMatches(0, query, matched, size)) {
                    break;
                }

                matched += size;
                if (matched == query.length()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean matchInitials(int start, String query, int offset) {
        // The remaining query characters must not outnumber the tokens left, which also keeps
        // tokens[start] in range; each character is compared with one token's first letter.
        if (query.length() - offset > tokens.length - start) {
            return false;
        }

        for (int index = offset; index < query.length(); index++, start++) {
            if (tokens[start].charAt(0) != query.charAt(index)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SearchTerm)) {
            return false;
        }

        SearchTerm other = (SearchTerm) object;
        // Terms with equal tokens and the same flag are equal, so the set built in SearchItem
        // keeps a title term and an identical keyword term apart only because their initials flag
        // differs.
        return initialsEnabled == other.initialsEnabled && Arrays.equals(tokens, other.tokens);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(tokens) + (initialsEnabled ? 1 : 0);
    }
}

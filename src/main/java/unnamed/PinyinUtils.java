/*
 * Converts Chinese characters to pinyin syllables using packed per-character code tables. It also
 * keeps shared static state: the entry list, a converter built from it and a formatter, all loaded
 * together through Builder. addEntry copies the current entries into a Builder, adds the new one
 * and reloads all three; convert hands that state to PinyinConverter. A null builder clears the
 * state, and an invalid one leaves it unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PinyinUtils
{
    public static PinyinDictionary converter;
    public static CollectionMapper formatter;
    public static List<PinyinEntry> entries;
    
    public static void addEntry(final PinyinEntry pinyinEntry) {
        // Entries with a null or empty word list are ignored and trigger no reload.
        if (pinyinEntry != null && pinyinEntry.getWords() != null && pinyinEntry.getWords().size() != 0) {
            load(new Builder(PinyinUtils.entries).addItem(pinyinEntry));
        }
    }
    
    public static short lookupChar(final byte[] highBits, final byte[] lowBytes, final int index) {
        // Each code is 9 bits: the low 8 come from lowBytes and the ninth from a bit table indexed
        // by index/8, so index 10 reads highBits[1] with bitMasks[2].
        final short code = (short)(lowBytes[index] & 0xFF);
        // A set bit in the packed table supplies the ninth bit of the code
        if ((highBits[index / 8] & PinyinTable.bitMasks[index % 8]) != 0) {
            return (short)(code | 0x100);
        }
        return code;
    }
    
    public static int getPinyinIndex(final char c) {
        // The CJK block is split across three tables of 7000 characters each
        final int n = c - '一';
        if (0 <= n && n < 7000) {
            return lookupChar(PinyinCodesFirst.highBits, PinyinCodesFirst.lowBytes, n);
        }
        if (7000 <= n && n < 14000) {
            return lookupChar(PinyinCodesSecond.highBits, PinyinCodesSecond.lowBytes, c - 26968);
        }
        // Everything past the second range goes to the third table; isChinese checks the character
        // range before calling.
        return lookupChar(PinyinCodesThird.highBits, PinyinCodesThird.lowBytes, c - 33968);
    }
    
    public static void load(final Builder builder) {
        // A null builder clears all three statics, but an invalid builder returns early and keeps
        // the previous state.
        if (builder == null) {
            PinyinUtils.entries = null;
            PinyinUtils.converter = null;
            PinyinUtils.formatter = null;
            return;
        }
        if (!builder.isValid()) {
            return;
        }
        // Entries and converter are built from the same builder list, so they always describe the
        // same dictionary.
        PinyinUtils.entries = Collections.unmodifiableList(builder.getItems());
        PinyinUtils.converter = PinyinDictionaries.create(builder.getItems());
        PinyinUtils.formatter = builder.getFormatter();
    }
    
    public static boolean isChinese(final char c) {
        // An index of 0 counts as having no pinyin; 〇 lies outside the range checked here, so it
        // is accepted separately.
        return ('一' <= c && c <= '龥' && getPinyinIndex(c) > 0) || '〇' == c;
    }
    
    public static String toPinyin(final char c) {
        if (isChinese(c)) {
            if (c != '〇') {
                return PinyinTable.syllables[getPinyinIndex(c)];
            }
            return "LING";
        }
        else {
            // Non-Chinese characters are returned unchanged as one-character strings.
            return String.valueOf(c);
        }
    }
    
    public static String convert(final String text, final String separator) {
        return PinyinConverter.convert(text, PinyinUtils.converter, PinyinUtils.entries, separator, PinyinUtils.formatter);
    }
    
    public static final class Builder
    {
        public List<PinyinEntry> items;
        public CollectionMapper formatter;

        /**
         * Copies the list so that addItem never touches the source, which in practice is the
         * unmodifiable entries view; a null list leaves items null until addItem creates one.
         */
        public Builder(final List<PinyinEntry> list) {
            if (list != null) {
                this.items = new ArrayList<>(list);
            }
            this.formatter = new DefaultFormatter();
        }

        public List<PinyinEntry> getItems() {
            return this.items;
        }
        
        public CollectionMapper getFormatter() {
            return this.formatter;
        }

        public boolean isValid() {
            return getItems() != null && getFormatter() != null;
        }

        /**
         * Duplicates, judged by equals, are skipped, and a null entry leaves the builder
         * unchanged.
         */
        public Builder addItem(final PinyinEntry entry) {
            if (entry != null) {
                if (this.items == null) {
                    this.items = new ArrayList<>();
                    this.items.add(entry);
                } else if (!this.items.contains(entry)) {
                    this.items.add(entry);
                }
            }
            return this;
        }
    }
}

/*
 * Cleans a list of texts and breaks long ones into pieces of at most 256 chars. splitParagraphs
 * passes each text through StringsKt.replace and kangxiToUnifiedIdeographs, trims it, and drops it when empty.
 * A text below 256 chars is kept whole; a longer one goes to splitIntoChunks. That method picks
 * one delimiter per text, cuts just after it where it can, and otherwise cuts hard at 256.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for arranging text content into chunks suitable for processing.
 * <p>
 * Cleans each text first, then breaks long texts at delimiter boundaries.
 */
public final class TextChunker {

    public static final TextChunker INSTANCE = new TextChunker();

    /**
     * Cleans each text and splits long ones into chunks
     *
     * @param texts Original text list
     * @return Processed text list
     */
    public final List<CharSequence> splitParagraphs(final List<String> texts) {
        final List<CharSequence> result = new ArrayList<>();

        // Process each text
        for (String text : texts) {
            // Clean text
            text = kotlin.text.StringsKt.replace(text, "\u200B", "", false);
            text = kangxiToUnifiedIdeographs(text).trim();

            // Handle empty text
            if (text.length() == 0) {
                continue;
            }

            // Process long texts - arrange into slices
            if (text.length() < 256) {
                result.add(text);
            } else {
                final List<CharSequence> slices = splitIntoChunks(text);
                result.addAll(slices);
            }
        }

        return result;
    }

    /**
     * Order matters: splitIntoChunks uses only the first entry found anywhere in the text, so a
     * text holding both "。" and ", " is cut only at "。".
     */
    public static final List<String> SENTENCE_DELIMITERS = kotlin.collections.CollectionsKt.listOf(new String[]{
            "”", "」", "。", "，", "；", "？", "！", ". ", ", ", "; ", "? ", "! ", "} ", " ", "."
    });

    /**
     * Break text into slices
     *
     * @param text The text to be processed
     * @return Processed text list
     */
    public final List<CharSequence> splitIntoChunks(String text) {
        if (text == null || text.length() == 0) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        // Stays null when no entry occurs, and every cut is then a hard cut.
        String delimiter = null;
        for (String sep : SENTENCE_DELIMITERS) {
            if (kotlin.text.StringsKt.contains(text, sep, false)) {
                delimiter = sep;
                break;
            }
        }

        final List<CharSequence> slices = new ArrayList<>();
        final int maxSegmentSize = 256;
        final int minSegmentSize = 64;
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(start + maxSegmentSize, text.length());
            if (delimiter != null) {
                int delimiterIndex = kotlin.text.StringsKt.indexOf(text, delimiter, start, false);
                // Occurrences less than 64 chars past start are skipped, and the first one from 64
                // up to 255 past start sets the cut just after it. Example with "。" at 30, 100 and
                // 400: from start 0, 30 is skipped and end becomes 101. From start 101 the next
                // one is 299 past start, so the cut falls hard at 357.
                while (delimiterIndex >= 0 && delimiterIndex - start < minSegmentSize) {
                    delimiterIndex = kotlin.text.StringsKt.indexOf(text, delimiter, delimiterIndex + delimiter.length(), false);
                }
                if (delimiterIndex >= 0 && delimiterIndex - start < maxSegmentSize) {
                    end = delimiterIndex + delimiter.length();
                }
            }
            // Avoid splitting surrogate pairs
            if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1)) && Character.isLowSurrogate(text.charAt(end))) {
                end--;
            }

            // Trimming can shorten a piece, and whitespace-only pieces are dropped; start still
            // moves to the untrimmed end.
            final CharSequence piece = text.substring(start, end).trim();
            if (piece.length() > 0) {
                slices.add(piece);
            }
            start = end;
        }
        return slices;
    }

    /**
     * Converts Kangxi Radicals to Unified CJK Ideographs
     *
     * <pre>{@code
     * Kangxi Radicals: starting at U+2F00
     * Unified Ideographs: ["U+4E00" to "U+9FFF"]
     * }</pre>
     *
     * @param source Original string containing Kangxi Radicals
     * @return Converted string, or null if input is null
     */
    public final String kangxiToUnifiedIdeographs(final String source) {
        if (source == null) return null;

        final StringBuilder mappingTable = new StringBuilder("\u4e00\u4e28\u4e36\u4e3f\u4e59\u4e85\u4e8c\u4ea0\u4eba\u513f\u5165\u516b\u5182\u5196\u51ab\u51e0\u51f5\u5200\u529b\u52f9\u5315\u531a\u5338\u5341\u535c\u5369\u5382\u53b6\u53c8\u53e3\u53e3\u571f\u58eb\u5902\u590a\u5915\u5927\u5973\u5b50\u5b80\u5bf8\u5c0f\u5c22\u5c38\u5c6e\u5c71\u5ddb\u5de5\u5df1\u5dfe\u5e72\u5e7a\u5e7f\u5ef4\u5efe\u5f0b\u5f13\u5f50\u5f61\u5f73\u5fc3\u6208\u6237\u624b\u652f\u6534\u6587\u6597\u65a4\u65b9\u65e0\u65e5\u66f0\u6708\u6728\u6b20\u6b62\u6b79\u6bb3\u6bcb\u6bd4\u6bdb\u6c0f\u6c14\u6c34\u706b\u722a\u7236\u723b\u723f\u7247\u7259\u725b\u72ac\u7384\u7389\u74dc\u74e6\u7518\u751f\u7528\u7530\u758b\u7592\u7676\u767d\u76ae\u76bf\u76ee\u77db\u77e2\u77f3\u793a\u79b8\u79be\u7a74\u7acb\u7af9\u7c73\u7cf8\u7f36\u7f51\u7f8a\u7fbd\u8001\u800c\u8012\u8033\u807f\u8089\u81e3\u81ea\u81f3\u81fc\u820c\u821b\u821f\u826e\u8272\u8278\u864d\u866b\u8840\u884c\u8863\u897e\u898b\u89d2\u8a00\u8c37\u8c46\u8c55\u8c78\u8c9d\u8d64\u8d70\u8db3\u8eab\u8eca\u8f9b\u8fb0\u8fb5\u9091\u9149\u91c7\u91cc\u91d1\u9577\u9580\u961c\u96b6\u96b9\u96e8\u9752\u975e\u9762\u9769\u97cb\u97ed\u97f3\u9801\u98a8\u98db\u98df\u9996\u9999\u99ac\u9aa8\u9ad8\u9adf\u9b25\u9b2f\u9b32\u9b3c\u9b5a\u9ce5\u9e75\u9e7f\u9ea5\u9ebb\u9ec3\u9ecd\u9ed1\u9ef9\u9efd\u9f0e\u9f13\u9f20\u9f3b\u9f4a\u9f52\u9f8d\u9f9c\u9fa0");
        final StringBuilder transform = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); ++i) {
            final int ch = source.charAt(i);
            // 12032 is 0x2F00, the start named in the doc comment. A char whose distance from it
            // is below the table length becomes the table entry at that distance. Other chars,
            // surrogate halves included, are copied unchanged, and the table is rebuilt on every
            // call.
            final int offset = ch - 12032;
            if (offset >= 0 && offset < mappingTable.length()) {
                transform.append(mappingTable.charAt(offset));
            } else {
                transform.append((char) ch);
            }
        }
        return transform.toString();
    }
}

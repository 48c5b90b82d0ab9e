package helper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The page's text as the read-aloud queue speaks it: each paragraph cut into sentences (after
 * ". ", "!", "?" and their full-width forms), a sentence longer than the speech engine takes
 * cut again at MAX_LENGTH characters.
 */
public final class SentenceSplitter {
    public static final SentenceSplitter INSTANCE = new SentenceSplitter();
    public static final int MAX_LENGTH = 1000;
    public static final Pattern BOUNDARY = Pattern.compile("(?<=[.!?])\\s+|(?<=[。！？])");

    public List<String> split(List paragraphs) {
        List<String> sentences = new ArrayList<>();
        for (Object paragraph : paragraphs) {
            if (paragraph == null) {
                continue;
            }
            for (String part : BOUNDARY.split(paragraph.toString())) {
                String sentence = part.trim();
                for (int i = 0; i < sentence.length(); i += MAX_LENGTH) {
                    sentences.add(sentence.substring(i, Math.min(sentence.length(), i + MAX_LENGTH)));
                }
            }
        }
        return sentences;
    }
}

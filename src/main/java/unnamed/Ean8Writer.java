/*
 * Encodes a 7- or 8-digit string as one EAN-8 barcode row of 67 modules, where each boolean is one
 * module. A 7-digit input gets its check digit computed and appended; an 8-digit input must
 * already carry a valid one. The row is built from the start guard, four left digits, the middle
 * guard, four right digits and the end guard, with pos advanced by each pattern's width.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;

import java.util.Collection;
import java.util.Collections;

public final class Ean8Writer extends UpcEanCodeWriter {
    @Override
    public Collection getSupportedFormats() {
        return Collections.singleton(BarcodeFormat.EAN_8);
    }

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        switch (length) {
            case 7:
                int check;
                try {
                    check = UpcEanPatterns.computeChecksum(contents);
                } catch (FormatException fe) {
                    throw new IllegalArgumentException(fe);
                }
                // Example: "1234567" gets its check digit 0 appended as an int, becoming
                // "12345670".
                contents += check;
                break;
            case 8:
                try {
                    if (!UpcEanPatterns.hasValidChecksum(contents)) {
                        throw new IllegalArgumentException("Contents do not pass checksum");
                    }
                } catch (FormatException ignored) {
                    Exceptions.throwIllegalArgument("Illegal contents");
                    return null;
                }
                break;
            default:
                ErrorReporter.raise("Requested contents should be 7 or 8 digits long, but got ", length);
                return null;
        }

        PatternWriter.checkNumeric(contents);

        // 67 = 3 guard + 4×7 digit + 5 middle + 4×7 digit + 3 guard modules.
        boolean[] result = new boolean[67];
        int pos = 0;

        pos += PatternWriter.appendPattern(result, pos, UpcEanPatterns.START_END_PATTERN, true);

        for (int i = 0; i <= 3; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            // Both halves use the same DIGIT_PATTERNS. They differ only in the final argument,
            // which is false for the left half and true for the right half and the guards.
            pos += PatternWriter.appendPattern(result, pos, UpcEanPatterns.DIGIT_PATTERNS[digit], false);
        }

        pos += PatternWriter.appendPattern(result, pos, UpcEanPatterns.MIDDLE_PATTERN, false);

        for (int i = 4; i <= 7; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            pos += PatternWriter.appendPattern(result, pos, UpcEanPatterns.DIGIT_PATTERNS[digit], true);
        }

        // The returned width is not added to pos because nothing follows the end guard.
        PatternWriter.appendPattern(result, pos, UpcEanPatterns.START_END_PATTERN, true);

        return result;
    }
}

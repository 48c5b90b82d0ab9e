/*
 * Turns a Codabar message into a row of bar and space modules for ZXing's CODABAR format. encode
 * first makes sure the text has matching start and stop guards, adding A at both ends when it has
 * none. It then checks each middle character, rejecting anything that is not a digit, '-', '$' or
 * a separator, and sums module widths to size the output. Finally each character is looked up in
 * CodabarSymbols and expanded into seven alternating bars and spaces, with one narrow space
 * between characters.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;

public final class CodabarWriter extends LinearBarcodeWriter {
    public static final char[] ALPHA_GUARDS = new char[]{'A', 'B', 'C', 'D'};
    public static final char[] TN_GUARDS = new char[]{'T', 'N', '*', 'E'};
    public static final char[] SEPARATORS = new char[]{'/', ':', '+', '.'};
    public static final char START_CHAR = ALPHA_GUARDS[0];

    @Override
    public boolean[] encode(String contents) {
        char startChar;
        int resultLength;
        // Text shorter than two characters cannot carry its own guards, so it is wrapped; an empty
        // string becomes "AA".
        if (contents.length() < 2) {
            contents = START_CHAR + contents + START_CHAR;
        } else {
            startChar = Character.toUpperCase(contents.charAt(0));
            char endChar = Character.toUpperCase(contents.charAt(contents.length() - 1));
            boolean arrayContains = CodabarSymbols.contains(ALPHA_GUARDS, startChar);
            boolean arrayContains2 = CodabarSymbols.contains(ALPHA_GUARDS, endChar);
            boolean arrayContains3 = CodabarSymbols.contains(TN_GUARDS, startChar);
            boolean arrayContains4 = CodabarSymbols.contains(TN_GUARDS, endChar);
            // Both guards must come from the same set: A to D with A to D, or T, N, * and E with
            // each other. Text with no guard at either end is wrapped in A. A guard at only one
            // end, or guards mixed from both sets, is rejected with a message naming the contents.
            if (arrayContains) {
                if (!arrayContains2) {
                    ErrorHelper.throwIllegalArgument("Invalid start/end guards: ".concat(contents));
                    return null;
                }
            } else if (arrayContains3) {
                if (!arrayContains4) {
                    ErrorHelper.throwIllegalArgument("Invalid start/end guards: ".concat(contents));
                    return null;
                }
            } else if (arrayContains2 || arrayContains4) {
                ErrorHelper.throwIllegalArgument("Invalid start/end guards: ".concat(contents));
                return null;
            } else {
                contents = START_CHAR + contents + START_CHAR;
            }
        }
        // 20 is the width set aside for the two guards together. Each digit, '-' or '$' adds nine
        // and each separator adds ten, so "1234", wrapped to "A1234A", totals 20 + 4 × 9 = 56.
        resultLength = 20;
        for (int i = 1; i < contents.length() - 1; i++) {
            if (!Character.isDigit(contents.charAt(i)) && contents.charAt(i) != '-' && contents.charAt(i) != '$') {
                if (CodabarSymbols.contains(SEPARATORS, contents.charAt(i))) {
                    resultLength += 10;
                } else {
                    throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(i) + "'");
                }
            } else {
                resultLength += 9;
            }
        }
        // One extra module is added for each gap between characters. "A1234A" has five gaps,
        // giving 61 modules, and the empty input "AA" gives 20 + 1 = 21.
        boolean[] result = new boolean[resultLength + (contents.length() - 1)];
        int position = 0;
        for (int index = 0; index < contents.length(); index++) {
            startChar = Character.toUpperCase(contents.charAt(index));
            // Alternate guard characters are encoded as A-D
            if (index == 0 || index == contents.length() - 1) {
                if (startChar == '*') {
                    startChar = 'C';
                } else if (startChar == 'E') {
                    startChar = 'D';
                } else if (startChar == 'N') {
                    startChar = 'B';
                } else if (startChar == 'T') {
                    startChar = 'A';
                }
            }
            // A character missing from ALPHABET keeps code 0, which draws seven narrow elements.
            int code = 0;
            int k = 0;
            while (true) {
                char[] alphabet = CodabarSymbols.ALPHABET;
                if (k >= alphabet.length) {
                    break;
                }
                if (startChar == alphabet[k]) {
                    code = CodabarSymbols.ENCODINGS[k];
                    break;
                }
                k++;
            }
            boolean color = true;
            int counter = 0;
            // Bits 6 down to 0 of code each give one element, starting with a bar and alternating
            // colour. A 0 bit is one module wide; a 1 bit repeats its module once (counter) before
            // switching, which makes it wide. So bits 0000011 give bar, space, bar, space, bar,
            // then a two-module space and a two-module bar: nine modules.
            for (int j = 0; j < 7; ) {
                result[position] = color;
                position++;
                if (((code >> (6 - j)) & 1) == 0 || counter == 1) {
                    color = !color;
                    j++;
                    counter = 0;
                } else {
                    counter++;
                }
            }
            // A single narrow space separates characters and none follows the stop guard, which is
            // why the array adds contents.length() - 1.
            if (index < contents.length() - 1) {
                result[position] = false;
                position++;
            }
        }
        return result;
    }

    @Override
    public Collection getSupportedFormats() {
        return Collections.singleton(BarcodeFormat.CODABAR);
    }
}

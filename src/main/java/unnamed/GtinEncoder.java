/*
 * Writes a GTIN into decoded text: the (01) prefix, a leading 9, four three-digit groups read as
 * 10-bit fields, then a check digit computed over those 13 digits.
 */
package unnamed;

public abstract class GtinEncoder extends ExpandedFieldDecoder {
    public GtinEncoder(BitRow information) {
        super(information);
    }

    // Check digit over 13 digits, weighting every other digit by 3.
    public static void appendCheckDigit(StringBuilder sb, int i) {
        int i2 = 0;
        for (int i3 = 0; i3 <= 12; i3++) {
            // Assumes the 13 characters from offset i are ASCII digits.
            int charAt = sb.charAt(i3 + i) - 48;
            i2 += (i3 & 1) == 0 ? charAt * 3 : charAt;
        }
        // A sum of 57 gives 10 - 7 = 3, and a sum of 60 gives 10, which is written as 0.
        int i4 = 10 - (i2 % 10);
        int i5 = i4 != 10 ? i4 : 0;
        sb.append(i5);
    }

    public final void appendGtinPrefix(StringBuilder sb, int i) {
        sb.append("(01)");
        // The offset is taken after (01), so the check covers the 9 and the twelve digits.
        int length = sb.length();
        sb.append('9');
        appendGtinDigits(sb, i, length);
    }

    public final void appendGtinDigits(StringBuilder sb, int i, int i2) {
        for (int i3 = 0; i3 < 4; i3++) {
            int value = getFieldDecoder().extractNumericValue(i + (i3 * 10), 10);
            // Zero-pads each group to three digits, so 7 becomes 007.
            if (value / 100 == 0) {
                sb.append('0');
            }
            if (value / 10 == 0) {
                sb.append('0');
            }
            sb.append(value);
        }
        appendCheckDigit(sb, i2);
    }
}

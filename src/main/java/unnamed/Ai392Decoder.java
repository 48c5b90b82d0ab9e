/*
 * Builds a GTIN-prefixed string from at least 48 information bits, throwing NotFoundException for
 * fewer. The number read at position 48 is appended right after 392, so 3 gives "(3923)", and the
 * remainder is decoded from position 50.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class Ai392Decoder extends GtinEncoder {

    public Ai392Decoder(BitVector information) {
        super(information);
    }

    @Override
    public String decodeInformation() throws FormatException, NotFoundException {
        if (getInformation().getSize() < 48) {
            throw NotFoundException.getNotFoundInstance();
        }

        StringBuilder buf = new StringBuilder();

        appendGtinPrefix(buf, 8);

        int lastAi = getDecoder().extractNumericValue(48, 2);
        buf.append("(392").append(lastAi).append(')');

        return buf.append(getDecoder().decodeFrom(50, null).getDecodedString()).toString();
    }
}

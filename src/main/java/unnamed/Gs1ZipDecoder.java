/*
 * Decodes a GS1 DataBar expanded payload that holds a GTIN and the price field marked "(393x)". It
 * needs at least 48 bits and reads the fields at fixed bit offsets. The digit after 393 comes from
 * 2 bits at offset 48. The 3-digit value comes from 10 bits at offset 50, padded with zeros.
 * General-purpose decoding continues from bit 60.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class Gs1ZipDecoder extends GtinEncoder {

  public Gs1ZipDecoder(BitBuffer buffer) {
    super(buffer);
  }

  @Override
  public String decodeInformation() throws FormatException, NotFoundException {
    if (getBits().getSize() < 48) {
      throw NotFoundException.getNotFoundInstance();
    }
    StringBuilder sb = new StringBuilder();
    appendGtinPrefix(sb, 8);
    int x = getDecoder().readNumber(48, 2);
    sb.append("(393").append(x).append(')');
    int y = getDecoder().readNumber(50, 10);
    // The two checks zero-pad to three digits. For example, 7 becomes "007" and 45 becomes "045",
    // while 123 is unchanged.
    if (y / 100 == 0) {
      sb.append('0');
    }
    if (y / 10 == 0) {
      sb.append('0');
    }
    sb.append(y);
    sb.append(getDecoder().decodeFrom(60, null).getText());
    return sb.toString();
  }
}

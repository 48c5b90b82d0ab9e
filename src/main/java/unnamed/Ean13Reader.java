/*
 * Decodes the digits of an EAN-13 row from the end of the start guard: six left digits in L or G
 * patterns, then the middle guard, then six right digits in L patterns. Which left digits used G
 * is collected into a six-bit mask. determineFirstDigit maps that mask through parityTable to the
 * leading digit and prepends it.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;

public final class Ean13Reader extends UpcEanReaderBase {

  // L/G parity patterns of the six left digits, indexed by the implied first digit
  public static final int[] parityTable = {
    0x00, 0x0b, 0x0d, 0x0e, 0x13, 0x19, 0x1c, 0x15, 0x16, 0x1a
  };
  public final int[] counters = new int[4];

  @Override
  public int decodeMiddle(BitRow row,
                          int[] startRange,
                          StringBuilder resultString) throws NotFoundException {

    // counters is scratch space shared across calls and reset here, so one instance must not
    // decode two rows at once.
    int[] sample = counters;
    sample[0] = 0;
    sample[1] = 0;
    sample[2] = 0;
    sample[3] = 0;
    int end = row.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = UpcEanReaderBase.decodeDigit(row, sample, rowOffset, L_AND_G_PATTERNS);
      resultString.append((char) ('0' + bestMatch % 10));
      for (int counter : sample) {
        rowOffset += counter;
      }
      // decodeDigit reports G patterns as 10 to 19. Bit 5 − x marks digit x, so G at positions 2,
      // 4 and 5 gives 8 + 2 + 1 = 0x0b, the parityTable entry for 1.
      if (bestMatch >= 10) {
        lgPatternFound |= 1 << (5 - x);
      }
    }

    determineFirstDigit(resultString, lgPatternFound);

    int middleRange[] = UpcEanReaderBase.findGuardPattern(row, rowOffset, true, Ean13Reader.MIDDLE_PATTERN);
    rowOffset = middleRange[1];

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = UpcEanReaderBase.decodeDigit(row, sample, rowOffset, L_PATTERNS);
      resultString.append((char) ('0' + bestMatch));
      for (int counter : sample) {
        rowOffset += counter;
      }
    }

    // Returns the offset just past the last right-hand digit.
    return rowOffset;
  }

  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_13;
  }

  /**
   * Based on pattern of odd-even ('L' and 'G') patterns used to encoded the explicitly-encoded
   * digits in a barcode, determines the implicitly encoded first digit and adds it to the
   * result string.
   *
   * @param resultString string to insert decoded first digit into
   * @param lgPatternFound int whose bits indicates the pattern of odd/even L/G patterns used to
   *  encode digits
   * @throws NotFoundException if first digit cannot be determined
   */
  public static void determineFirstDigit(StringBuilder resultString, int lgPatternFound) throws NotFoundException {
    // If no table entry matches, it throws, so an unknown parity mask rejects the row.
    for (int d = 0; d < 10; d++) {
      if (lgPatternFound == parityTable[d]) {
        resultString.insert(0, (char) ('0' + d));
        return;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

}

/*
 * A fixed-size grid of byte cells in which 0 and 1 mean off and on. Any other value is shown as
 * blank by toString.
 */
package unnamed;

import java.util.Arrays;

public final class BitMatrix {

  public final int width;
  public final int height;
  public final byte[][] bits;

  public BitMatrix(int width, int height) {
    // Storage is row-major, indexed [y][x], so get and set take x first and then swap the order
    // internally.
    bits = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public void fill(byte b) {
    for (byte[] input : bits) {
      Arrays.fill(input, b);
    }
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }

  public byte[][] getBits() {
    return this.bits;
  }

  public byte get(int x, int y) {
    return bits[y][x];
  }

  public void set(int x, int y, int value) {
    bits[y][x] = (byte) value;
  }

  public void setBit(int x, int y, boolean value) {
    bits[y][x] = (byte) (value ? 1 : 0);
  }

  @Override
  public String toString() {
    // Capacity allows two characters per cell plus 2 spare.
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (byte[] row : bits) {
      for (int x = 0; x < this.width; x++) {
        byte cell = row[x];
        switch (cell) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          // Any cell value other than 0 or 1, such as -1 after fill((byte) -1), renders as two
          // spaces.
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}

/*
 * Gives the base class a 25-byte prefix copy, while getCertificateBytes returns the array that was
 * passed in.
 */
package unnamed;

import java.util.Arrays;

/**
 * Passes the first 25 bytes to the base class and keeps the full array.
 */
public final class TruncatedBytes extends GoogleCertificateHash {
  public final byte[] keyBytes;

  public TruncatedBytes(byte[] keyBytes) {
    // copyOfRange zero-pads input shorter than 25 bytes, and a null array throws.
    super(Arrays.copyOfRange(keyBytes, 0, 25));
    this.keyBytes = keyBytes;
  }

  public final byte[] getCertificateBytes() {
    return this.keyBytes;
  }
}

/*
 * Holds an algorithm and an expected digest, usually parsed from a URL fragment, and checks files,
 * byte arrays or ready digests against it. matchesFile and matches compute a fresh MessageDigest
 * from newDigest and pass the result to matchesDigest. The expected value is compared as hex when
 * its length fits the digest, otherwise as base64.
 */
package app.hash;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Checksum {
  public final String algorithm;
  // Either a hex digest or a base64 digest.
  public final String expectedHex;

  public Checksum(String algorithm, String expectedHex) {
    this.algorithm = algorithm;
    this.expectedHex = expectedHex;
  }

  public static Checksum parseFragment(String uri) {
    int fragmentStart = uri != null ? uri.lastIndexOf('#') : -1;
    if (fragmentStart < 0)
      return null;

    // Only URLs with a scheme are considered.
    if (!uri.contains("://"))
      return null;

    String[] algorithms = new String[] { "md5", "sha256" };
    for (String algorithm : algorithms) {
      int start = uri.indexOf(algorithm, fragmentStart + 1);
      if (start < 0)
        continue;

      int separatorIndex = start + algorithm.length();
      if ((separatorIndex >= uri.length()) || ((uri.charAt(separatorIndex) != '=') && (uri.charAt(separatorIndex) != '-')))
        continue;

      int end = separatorIndex + 1;
      while ((end < uri.length()) && (uri.charAt(end) != ',') && (uri.charAt(end) != ';'))
        end++;

      return new Checksum((algorithm.equals("md5")) ? "MD5" : "SHA-256", uri.substring(separatorIndex + 1, end));
    }

    return null;
  }

  public boolean matchesFile(File file) {
    MessageDigest digest = newDigest();
    try {
      try (FileInputStream stream = new FileInputStream(file)) {
        byte[] buffer = new byte[8192];
        while (true) {
          int size = stream.read(buffer);
          if (size == -1)
            break;

          digest.update(buffer, 0, size);
        }
      }
    }
    catch (IOException e) {
      // Any read failure, including a file that cannot be opened, counts as a mismatch.
      return false;
    }

    return matchesDigest(digest.digest());
  }

  public boolean matches(byte[] data) {
    return matchesDigest(newDigest().digest(data));
  }

  public final boolean matchesDigest(byte[] digestBytes) {
    // Hex needs exactly two characters per digest byte, for example 32 for a 16-byte MD5. Each
    // byte's high nibble (b / 16) and low nibble (b % 16) are checked against Character.digit,
    // which accepts either letter case and returns -1 for a non-hex character.
    if (expectedHex.length() == digestBytes.length * 2) {
      for (int i = 0; i < digestBytes.length; i++) {
        int b = digestBytes[i] & 255;
        if (Character.digit(expectedHex.charAt(i * 2), 16) != (b / 16))
          return false;

        if (Character.digit(expectedHex.charAt((i * 2) + 1), 16) != (b % 16))
          return false;
      }

      return true;
    }

    // Base64 that cannot be decoded throws IllegalArgumentException and is reported as a mismatch.
    try {
      byte[] expected = Base64.decode(expectedHex, Base64.DEFAULT);
      return MessageDigest.isEqual(digestBytes, expected);
    }
    catch (IllegalArgumentException e) {
      return false;
    }
  }

  public final MessageDigest newDigest() {
    try {
      return MessageDigest.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException e) {
      // An unknown algorithm name becomes an unchecked exception, so matches and matchesFile throw
      // it instead of returning false.
      throw new IllegalStateException(e);
    }
  }
}

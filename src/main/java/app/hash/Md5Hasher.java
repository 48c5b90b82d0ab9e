/*
 * Turns a string into the lowercase hexadecimal MD5 digest of its bytes in the platform default
 * charset, two digits per byte. Null or empty input gives an empty string.
 */
package app.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Hasher {

    public static String md5Hex(String input) {
        if (input != null && !input.isEmpty()) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(input.getBytes());
                byte[] byteData = md.digest();

                StringBuilder sb = new StringBuilder();
                for (byte byteDatum : byteData) {
                    // The 0xff mask drops the sign, so byte -1 gives "ff", not "ffffffff".
                    String hex = Integer.toHexString(0xff & byteDatum);
                    // Adds one zero for single-digit values, e.g. 0x0A gives "a", written "0a".
                    for (int i = Math.max(0, 2 - hex.length()); i > 0; --i) sb.append('0');
                    sb.append(hex);
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Fall back to the string's own hash code when MD5 is unavailable.
                return Integer.toHexString(input.hashCode());
            }
        }

        return "";
    }

}

/*
 * Encodes bytes to a Base64 string using the flag value 11, and returns null for null input.
 */
package unnamed;

import android.util.Base64;

public abstract class Base64Util {

    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 11);
    }
}

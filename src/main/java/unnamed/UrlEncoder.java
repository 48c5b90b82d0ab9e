/*
 * Percent-encodes a string byte by byte from StringFunctionsKt.stringToBytes, keeping ASCII
 * letters, digits and the four marks as they are.
 */
package unnamed;

public abstract class UrlEncoder {

    // percent-encodes every byte outside [A-Za-z0-9] and "-_.*"
    public static final String encode(final String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : StringFunctionsKt.stringToBytes(str)) {
            // Masking with 255 turns a negative byte into 0..255. Byte 0xC3 gives "%C3": i >> 4 is
            // 12, which is 'C', and the low nibble is 3.
            int i = b & 255;
            char c = (char) i;
            if (('a' <= c && c < '{') || (('A' <= c && c < '[') || (('0' <= c && c < ':') || kotlin.text.StringsKt.contains("-_.*", c, false)))) {
                sb.append(c);
            } else {
                sb.append('%');
                String hexDigits = "0123456789ABCDEF";
                sb.append(hexDigits.charAt(i >> 4));
                sb.append(hexDigits.charAt(b & 15));
            }
        }
        return sb.toString();
    }
}

/*
 * String helpers for Base64, SHA-256 and MD5 hex digests, IDN conversion and URL encoding. Each
 * method turns null or empty input into a fixed result instead of failing. Most catch exceptions
 * and fall back to "" or to the input.
 */
package unnamed;

import app.web.BrowserConstants;
import logging.Logger;
import android.util.Base64;

import java.net.IDN;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class TextCodec {

    /**
     * Malformed input is caught and gives "", and the decoded text is trimmed.
     */
    public static String decodeBase64(String s) {
        try {
            if (s == null) {
                s = "";
            }
            byte[] decode = Base64.decode(s.getBytes(BrowserConstants.utf8Charset), Base64.DEFAULT);
            return new String(decode, BrowserConstants.utf8Charset).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encodeBase64(String s) {
        // With Base64.DEFAULT the output is wrapped at 76 characters and ends with a newline. A null
        // input encodes like "".
        return Base64.encodeToString((s == null ? "" : s).getBytes(BrowserConstants.utf8Charset), Base64.DEFAULT);
    }

    /**
     * Several arguments are concatenated with "__NULL__" in place of each null. A single argument
     * is used as is, so a lone null or "" gives "".
     */
    public static String hashOf(String... args) {
        String input;
        boolean isEmpty;
        String sha256Hex;
        String result = "";
        if (args == null || args.length == 0) {
            return "";
        }
        if (args.length == 1) {
            input = args[0];
        } else {
            StringBuilder sb = new StringBuilder();
            for (String arg : args) {
                if (arg == null) {
                    arg = "__NULL__";
                }
                sb.append(arg);
            }
            input = sb.toString();
        }
        if (input != null) {
            isEmpty = input.isEmpty();
        } else {
            isEmpty = true;
        }
        if (isEmpty || (sha256Hex = sha256Hex(input)) == null) {
            return result;
        }
        result = sha256Hex;
        // Falls back to the hex of String.hashCode when the digest comes back empty.
        if (result.length() == 0) {
            return Integer.toHexString(input.hashCode());
        }
        return result;
    }

    /**
     * Encodes with BrowserConstants.utf8Charset before hashing, and null or empty input gives "".
     */
    public static String sha256Hex(String value) {
        String hex;
        if (value == null || value.isEmpty()) {
            hex = "";
        } else {
            byte[] bytes = value.getBytes(BrowserConstants.utf8Charset);
            hex = sha256Bytes(bytes);
        }
        return hex;
    }

    public static String sha256Bytes(byte[] data) {
        // Null and empty arrays both give "". Otherwise the 32-byte digest becomes 64 uppercase
        // hex characters.
        if (data == null || data.length != 0) {
            if (data == null) {
                return "";
            }
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] digest = messageDigest.digest(data);
                String hex = "";
                for (byte b : digest) {
                    hex = hex + String.format("%02X", Byte.valueOf(b));
                }
                return hex;
            } catch (NoSuchAlgorithmException e) {
                Logger.logException(e);
                return "";
            }
        }
        return "";
    }

    /**
     * Produces 32 lowercase hex characters from the UTF-8 bytes. If hashing fails, including for
     * null, the input itself is returned.
     */
    public static String md5Hex(String value) {
        boolean succeeded = false;
        byte[] messageDigest = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            Charset charset = Charset.forName("UTF-8");
            byte[] bytes = value.getBytes(charset);
            messageDigest = instance.digest(bytes);
            succeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!succeeded || messageDigest == null) {
            return value;
        }
        StringBuilder sb = new StringBuilder(messageDigest.length * 2);
        int length = messageDigest.length;
        for (int i = 0; i < length; i++) {
            int octet = messageDigest[i] & 255;
            // Pads values below 16, so 0x0A becomes "0a" rather than "a".
            if (octet < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(octet));
        }
        return sb.toString();
    }

    /**
     * Null, empty and unconvertible domains are returned unchanged.
     */
    public static String toUnicodeDomain(String domain) {
        if (domain != null && !domain.isEmpty()) {
            try {
                return IDN.toUnicode(domain);
            } catch (Exception e) {
                Logger.logException(e);
                return domain;
            }
        }
        return domain;
    }

    /**
     * Null or empty input gives "". Undecodable input, such as a stray %, is returned unchanged.
     */
    public static String urlDecode(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                return URLDecoder.decode(str, BrowserConstants.utf8Name);
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }
        return "";
    }

    public static String urlEncode(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                String encode = URLEncoder.encode(str, BrowserConstants.utf8Name);
                // URLEncoder writes spaces as +, so they are changed to %20. A literal + was
                // already encoded as %2B and is unaffected.
                return encode.replace("+", "%20");
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }
        return "";
    }
}

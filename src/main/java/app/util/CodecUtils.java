/*
 * Static string helpers for URL percent-encoding, Base64 over UTF-8 text, HTML entity escaping,
 * SHA-256 and MD5 hex digests, and punycode-to-Unicode domain conversion. The helpers keep no
 * state. hashKey builds on sha256, which builds on sha256Hex. Where a helper catches an exception,
 * it returns the input or an empty string instead.
 */
package app.util;

import android.util.Base64;

import java.net.IDN;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.web.BrowserConstants;

import logging.Logger;

/**
 * 编解码
 */
public abstract class CodecUtils {

    /**
     * URLEncoder does form encoding, which turns spaces into '+'. A literal '+' in the input is
     * already encoded as %2B, so the replace only converts spaces: "a b+c" gives "a%20b%2Bc". Null
     * or empty input gives "".
     */
    public static String urlEncode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return URLEncoder.encode(text, BrowserConstants.utf8Name).replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Decodes %XX sequences as UTF-8 and, being form decoding, also turns '+' into a space. On a
     * malformed escape the input is returned unchanged.
     */
    public static String urlDecode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return URLDecoder.decode(text, BrowserConstants.utf8Name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Base64.DEFAULT wraps long output and ends it with a newline, so the result carries line
     * breaks. Null is encoded like the empty string.
     */
    public static String base64Encode(String text) {
        if (text == null) {
            text = "";
        }
        byte[] data = text.getBytes(BrowserConstants.utf8Charset);
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * The decoded text is trimmed, so any leading or trailing whitespace in the original is lost.
     * Invalid Base64 yields "".
     */
    public static String base64Decode(String text) {
        try {
            if (text == null) {
                text = "";
            }
            byte[] data = Base64.decode(text.getBytes(BrowserConstants.utf8Charset), Base64.DEFAULT);
            return new String(data, BrowserConstants.utf8Charset).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String escapeHtml(String text) {
        StringBuilder out = new StringBuilder(Math.max(16, text.length()));
        for (int i = 0, len = text.length(); i < len; ++i) {
            char c = text.charAt(i);
            // Each non-ASCII code point and each of " ' < > & becomes a decimal entity, e.g. '<'
            // becomes "&#60;".
            if (c > 127 || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&') {
                // A char above 127 may be a high surrogate. codePointAt joins it with the next
                // char and the step below skips that low surrogate, so U+1F600 becomes the single
                // entity &#128512;.
                int cp = text.codePointAt(i);
                out.append("&#").append(cp).append(';');
                i += Character.charCount(cp) - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * A single part is hashed as given. Several parts are joined with no separator, and each null
     * is written as a fixed placeholder. The result is 64 uppercase hex chars, or the hex of
     * String.hashCode if SHA-256 is unavailable. Empty input gives "".
     */
    public static String hashKey(String... parts) {
        if (parts == null || parts.length == 0) {
            return "";
        }

        String raw;
        if (parts.length == 1) {
            raw = parts[0];
        } else {
            StringBuilder sb = new StringBuilder();
            for (String p : parts) {
                sb.append(p == null ? "__NULL__" : p);
            }
            raw = sb.toString();
        }

        if (raw == null || raw.isEmpty()) {
            return "";
        }

        String sha256 = sha256(raw);
        if (sha256.isEmpty()) {
            return Integer.toHexString(raw.hashCode());
        }
        return sha256;
    }

    public static String sha256(String batchKey) {
        if (batchKey == null || batchKey.isEmpty()) {
            return "";
        }
        return sha256Hex(batchKey.getBytes(BrowserConstants.utf8Charset));
    }

    /**
     * 计算 SHA-256 并输出十六进制（大写）字符串
     */
    public static String sha256Hex(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder();
            // Each of SHA-256's 32 bytes becomes two uppercase hex digits, giving 64 chars.
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }
        return "";
    }

    /**
     * Gives 32 lowercase hex chars, with a leading zero added below 0x10: 0x0A becomes "0a". If
     * hashing throws, including for a null body, the body itself is returned.
     */
    public static String md5Hex(String body) {
        boolean success = false;
        byte[] bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(body.getBytes("UTF-8"));
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        if (success && bytes != null) {
            byte[] digest = bytes;
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                int val = b & 0xFF;
                if (val < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            return sb.toString();
        }
        return body;

    }

    /**
     * 域名 Unicode 转换(Puny Code)
     */
    public static String toUnicodeDomain(String domain) {
        // IDN.toUnicode turns ACE labels of the form "xn--..." into Unicode. Null, empty or
        // rejected input is returned as is.
        if (domain == null || domain.isEmpty()) {
            return domain;
        }
        try {
            return IDN.toUnicode(domain);
        } catch (Exception e) {
            Logger.error(e);
        }
        return domain;
    }

}

package net;

import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * URL checks and data URLs ({@code data:[<mediatype>][;base64],<data>}) for the download and
 * script code.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    private static boolean isDataUrl(String url) {
        return hasScheme(url, "data:");
    }

    /** http and https. */
    public static boolean isHttpUrl(String url) {
        return hasScheme(url, "http://") || hasScheme(url, "https://");
    }

    public static boolean isFtpUrl(String url) {
        return hasScheme(url, "ftp://");
    }

    /**
     * A URL that is only good while the app runs, or too large to keep with a stored task: data
     * and blob URLs.
     */
    public static boolean isTransientUrl(String url) {
        return isDataUrl(url) || hasScheme(url, "blob:");
    }

    /**
     * The media type of a data URL, lower case and without parameters; {@code text/plain} when the
     * URL names none; null for any other URL or a data URL without its comma.
     */
    public static String getDataUrlMimeType(String url) {
        if (!isDataUrl(url)) {
            return null;
        }
        int comma = url.indexOf(',');
        if (comma < 0) {
            return null;
        }
        String header = url.substring(5, comma);
        int semicolon = header.indexOf(';');
        String mimeType = (semicolon < 0 ? header : header.substring(0, semicolon)).trim();
        return mimeType.isEmpty() ? "text/plain" : mimeType.toLowerCase(Locale.ROOT);
    }

    /**
     * Writes the decoded content of a data URL (base64 or percent-encoded) to the stream. False
     * when the URL is no data URL or its content does not decode.
     */
    public static boolean writeDataUrl(String url, OutputStream out) throws IOException {
        if (!isDataUrl(url)) {
            return false;
        }
        int comma = url.indexOf(',');
        if (comma < 0) {
            return false;
        }
        String header = url.substring(5, comma).toLowerCase(Locale.ROOT);
        String data = url.substring(comma + 1);
        byte[] bytes;
        if (header.endsWith(";base64")) {
            try {
                bytes = Base64.decode(Uri.decode(data), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            bytes = Uri.decode(data).getBytes("UTF-8");
        }
        out.write(bytes);
        return true;
    }

    /**
     * A match pattern for a site: {@code scheme://host/path}, with {@code *} for a null scheme and
     * {@code /*} for a null path.
     */
    public static String toPattern(String host, String scheme, String path) {
        return (scheme == null ? "*" : scheme) + "://" + host + (path == null ? "/*" : path);
    }

    private static boolean hasScheme(String url, String prefix) {
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}

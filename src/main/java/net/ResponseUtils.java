package net;

import java.util.Locale;

import android.webkit.URLUtil;

/**
 * What a download reads from an HTTP answer's headers: the file name, whether the answer is a web
 * page rather than a file, and the full length a Content-Range names.
 */
public final class ResponseUtils {
    private ResponseUtils() {
    }

    public static String getFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * True for a web page (HTML or XHTML by its type, or by its extension when the type says
     * nothing): pages are made on each request, so their length and ranges are not to be trusted.
     */
    public static boolean isValidType(String contentType, String extension) {
        if (contentType != null && !contentType.equals("application/octet-stream")) {
            return contentType.equals("text/html") || contentType.equals("application/xhtml+xml");
        }
        if (extension == null) {
            return false;
        }
        String ext = extension.toLowerCase(Locale.ROOT);
        return ext.equals("html") || ext.equals("htm") || ext.equals("xhtml");
    }

    /**
     * The total after the slash of "bytes 0-99/1000" (1000); -1 when the header is missing or
     * names no total ("*").
     */
    public static long parseTotalLength(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

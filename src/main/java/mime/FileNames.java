package mime;

import android.webkit.URLUtil;

/**
 * A file name for a download, from the Content-Disposition header when there is one, else from
 * the URL's last path segment, with an extension that fits the MIME type.
 */
public final class FileNames {
    private FileNames() {
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static String generateFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}

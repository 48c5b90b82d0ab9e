package mime;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * File extension to MIME type and back. The platform's MimeTypeMap answers first; for an
 * extension it does not know, the JDK's file name map is asked. An unknown extension gives the
 * default the caller passes.
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    public static String getMimeType(String extension, String defaultMimeType) {
        if (TextUtils.isEmpty(extension)) {
            return defaultMimeType;
        }
        String ext = extension.toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = URLConnection.guessContentTypeFromName("file." + ext);
        }
        return TextUtils.isEmpty(mimeType) ? defaultMimeType : mimeType;
    }

    public static String getMimeTypeOrDefault(String extension, String defaultMimeType) {
        return getMimeType(extension, defaultMimeType);
    }

    public static String getMimeTypeFromExtension(String extension, String defaultMimeType) {
        return getMimeType(extension, defaultMimeType);
    }

    public static String fromExtension(String extension, String defaultMimeType) {
        return getMimeType(extension, defaultMimeType);
    }

    /**
     * The usual extension for a MIME type (parameters such as "; charset" ignored), or null.
     */
    public static String getExtension(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        int semicolon = mimeType.indexOf(';');
        String type = (semicolon >= 0 ? mimeType.substring(0, semicolon) : mimeType).trim().toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}

package app.util;

import android.content.Context;
import android.net.Uri;

/**
 * The name shown for a file the settings hold as a path or as a content URI (a picked document):
 * the provider's display name for a content URI, else the last part of the path; "" for none.
 */
public abstract class FileLabels {

    public static String label(Context context, String path) {
        String name = UriFiles.isContentPath(path)
                ? UriFiles.getDisplayName(context, Uri.parse(path))
                : FileUtils.getFileName(path);
        return name == null ? "" : name;
    }
}

/*
 * Screens file: URLs loaded in a WebView. Non-file URLs go to the superclass, and file URLs with a
 * listed extension return null so they load normally. Any other file URL whose canonical path
 * starts with the app's data directory is answered with an empty text/plain body, and the rest
 * load normally. The data directory path is computed on first need and cached on the instance.
 */
package app.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.bookmarks2.UrlHelper;
import webclient.ChromeEventHandler;
import app.webview2.TabWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LocalResourceClient extends ChromeEventHandler {

    /**
     * Canonical path of the app data directory. It stays null until initDataDirPath runs, and
     * isOutsideDataDir needs it set before use.
     */
    public String dataDirPath = null;
    public static final Set<String> allowedExtensions = new HashSet<>(Arrays.asList("html", "htm", "css", "png",
            "js", "mht", "pdf", "jpg", "jpeg", "ttf", "otf", "woff", "woff2"));

    @Override
    public WebResourceResponse interceptRequest(final TabWebView view, final WebResourceRequest request,
                                                final String url, final String requestMethod) {
        if (!UrlHelper.INSTANCE.isFileUrl(url)) {
            return super.interceptRequest(view, request, url, requestMethod);
        }
        final String extension = UrlHelper.INSTANCE.getLowercaseExtension(url);
        // A file URL whose lowercased extension is one of these extensions returns null, and the
        // WebView loads it normally.
        if (extension != null && !extension.isEmpty() && allowedExtensions.contains(extension)) {
            return null;
        }
        // Must run before isOutsideDataDir, which compares against dataDirPath.
        initDataDirPath(view.getContext());
        // From Lollipop on, the request's own Uri is used; older releases or a null request parse
        // the URL string instead.
        final Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null
                ? request.getUrl() : Uri.parse(url);
        if (isOutsideDataDir(new File(uri.getPath()))) {
            return null;
        }
        // files inside the app's data directory are served as empty content
        return new WebResourceResponse("text/plain", "UTF-8",
                new ByteArrayInputStream(new byte[]{}));
    }

    /**
     * Resolves symlinks and "..", so "/sdcard/../data/data/app/x" is compared as
     * "/data/data/app/x". If resolution throws, the unresolved absolute path is used.
     */
    public final String canonicalPathOf(final File file) {
        try {
            return file.getCanonicalPath();
        } catch (final Exception ignored) {
            return file.getAbsolutePath();
        }
    }

    public final boolean isOutsideDataDir(final File file) {
        if (file == null) {
            return true;
        }
        // A plain string-prefix test, so any path whose text starts with dataDirPath counts as
        // inside.
        return !canonicalPathOf(file).startsWith(dataDirPath);
    }

    public final void initDataDirPath(final Context context) {
        if (dataDirPath != null) {
            return;
        }
        final File dataDir;
        // Context.getDataDir exists from API 24. Earlier releases take the parent of the files
        // directory, or the files directory itself when it has no parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDir = context.getDataDir();
        } else {
            final File ctxDataDirParent = context.getFilesDir().getParentFile();
            dataDir = ctxDataDirParent == null ? context.getFilesDir() : ctxDataDirParent;
        }
        dataDirPath = canonicalPathOf(dataDir);
    }

}

/*
 * Decides how the WebView loads file URLs. When UrlHelper.getLowercaseExtension yields a value in
 * SUPPORTED_EXTENSIONS, the request passes through by returning null. Any other file URL whose
 * path lies under the app's data directory gets an empty text/plain body, and one outside it
 * passes through. Non-file URLs go to the superclass. The data directory's canonical path is
 * computed on the first such request and cached in mDataDirPath for the prefix checks that follow.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import app.webview2.TabWebView;

public class LocalFileWebClient extends WebChromeClientAdapter {
    public static final Set SUPPORTED_EXTENSIONS = new HashSet<>(Arrays.asList(
            "html",
            "htm",
            "css",
            "png",
            "js",
            "mht",
            "pdf",
            "jpg",
            "jpeg",
            "ttf",
            "otf",
            "woff",
            "woff2"
    ));

    /**
     * Null until initDataDir runs; after that it is never recomputed.
     */
    public String mDataDirPath = null;

    @Override
    public WebResourceResponse shouldInterceptRequest(TabWebView view, WebResourceRequest request, String url, String method) {
        UrlHelper urlHelper = UrlHelper.INSTANCE;

        if (urlHelper.isFileUrl(url)) {
            String extension = urlHelper.getLowercaseExtension(url);
            if (extension == null || extension.isEmpty() || !SUPPORTED_EXTENSIONS.contains(extension)) {
                // Files inside the app's data directory are answered with an empty response
                initDataDir(view.getContext());
                // The request's own Uri is used when there is one; the url string is parsed only
                // when request is null.
                Uri uri = request == null ? Uri.parse(url) : request.getUrl();
                if (isOutsideDataDir(new File(uri.getPath()))) {
                    return null;
                } else {
                    return new WebResourceResponse("text/plain", "UTF-8",
                            new ByteArrayInputStream(new byte[0]));
                }
            }
            return null;
        }

        return super.shouldInterceptRequest(view, request, url, method);
    }

    /**
     * The canonical form resolves '..' and symbolic links before the prefix check. If that throws,
     * the unresolved absolute path is used instead.
     */
    public final String canonicalPathOf(File file) {
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * A null file counts as outside. This relies on initDataDir having set mDataDirPath, which
     * shouldInterceptRequest does just before calling it.
     */
    public final boolean isOutsideDataDir(final File file) {
        if (file == null) {
            return true;
        }

        String path = canonicalPathOf(file);
        return !path.startsWith(mDataDirPath);
    }

    public final void initDataDir(Context context) {
        if (mDataDirPath != null) {
            return;
        }

        File dataDir;
        // getDataDir exists from API 24 on. Older versions use the parent of the files directory,
        // or the files directory itself when it has no parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dataDir = context.getDataDir();
        } else {
            dataDir = context.getFilesDir().getParentFile();
            if (dataDir == null) {
                dataDir = context.getFilesDir();
            }
        }

        mDataDirPath = canonicalPathOf(dataDir);
    }
}

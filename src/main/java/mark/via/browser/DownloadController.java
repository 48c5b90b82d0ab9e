package mark.via.browser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valmeno.support.utils.UiUtils;

import app.location.store.LocationStore;
import app.location.store.LocationStoreImpl;
import app.resources.ids.ResourceIds;
import app.storage.WebViewSettings;
import app.webview2.TabWebView;
import mark.via.download.DownloadActions;
import mark.via.download.DownloadUtils;
import mime.FileNames;
import model.DownloadInfo;
import model.DownloadStatus;
import net.UrlUtils;

/**
 * The downloads that start on a page: what the web view is asked to download and the links the
 * page scripts catch go to the download engine (download2, through LocationStore) as tasks of the
 * downloads list, and the finished ones are reported on the browser screen
 * (DownloadController$DownloadListener). The controller is its own downloader: a script that
 * fails in the page hands its URL to download (DownloadController$ScriptCallback).
 */
public class DownloadController {
    public final Fragment fragment;
    public final WebViewSettings settings;
    public final LocationStore manager;
    public final Runnable openDownloads;
    public final DownloadController$DownloadListener listener;

    public DownloadController(Fragment fragment, WebViewSettings settings, Runnable openDownloads) {
        this.fragment = fragment;
        this.settings = settings;
        this.openDownloads = openDownloads;
        this.manager = LocationStoreImpl.getInstance(fragment.requireContext());
        this.listener = new DownloadController$DownloadListener(this);
        manager.addFilter(listener);
    }

    public static Fragment getFragment(DownloadController controller) {
        return controller.fragment;
    }

    public static DownloadController getDownloader(DownloadController controller) {
        return controller;
    }

    public static Runnable getOpenDownloadsRunnable(DownloadController controller) {
        return controller.openDownloads;
    }

    /**
     * A download the web view starts (its DownloadListener), from the page on screen.
     */
    public long onDownloadStart(TabWebView view, String url, String userAgent, String contentDisposition,
                                String mimeType, long contentLength) {
        String name = FileNames.guessFileName(url, contentDisposition, mimeType);
        return enqueue(url, name, mimeType, contentLength, userAgent, view == null ? null : view.getUrl());
    }

    /**
     * A URL to download with the name it came with (a page's a[download] link; flags unused).
     */
    public long download(String url, int flags) {
        return enqueue(url, null, null, -1, null, null);
    }

    /**
     * A task of the downloads list, queued and started: its name from the page or the URL, its
     * type from the server or the name, the page as its Referer.
     */
    public long enqueue(String url, String name, String mimeType, long contentLength, String userAgent, String referrer) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Context context = fragment.requireContext();
        if (url.startsWith("data:") && TextUtils.isEmpty(mimeType)) {
            mimeType = UrlUtils.getDataUrlMimeType(url);
        }
        if (TextUtils.isEmpty(name)) {
            name = FileNames.guessFileName(url, null, mimeType);
        }
        if (TextUtils.isEmpty(mimeType) || "application/octet-stream".equals(mimeType)) {
            mimeType = DownloadUtils.guessMimeType(name, mimeType);
        }
        String directory = settings.getDownloadPath();
        DownloadInfo task = new DownloadInfo();
        task.setTitle(name);
        task.setDirectory(directory);
        task.setUrl(url);
        task.setStatus(DownloadStatus.QUEUED);
        task.setExtensionMissing(TextUtils.isEmpty(mimeType));
        task.setMimeType(TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType);
        task.setSegments(8);
        if (contentLength > 0) {
            task.setTotalSize(contentLength);
        }
        task.setReferrer(referrer);
        if (!TextUtils.isEmpty(userAgent)) {
            task.setHeader("User-Agent", userAgent);
        }
        if (DownloadUtils.prepareDestination(context, task, directory) >= 2) {
            UiUtils.showMessageRes(context, ResourceIds.destination_error);
            return -1;
        }
        long id = manager.getId(task);
        if (id <= 0) {
            return -1;
        }
        task.setId(id);
        DownloadActions.resumeDownload(context, id);
        return id;
    }

    public void destroy() {
        manager.removeFilter(listener);
    }
}

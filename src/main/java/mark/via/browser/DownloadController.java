package mark.via.browser;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.valmeno.support.utils.UiUtils;

import kotlin.Unit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import app.bookmarks2.BlobTransfer;
import app.location.store.LocationStore;
import app.location.store.LocationStoreImpl;
import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.storage.WebViewSettings;
import app.webview2.TabWebView;
import mark.via.download.DownloadActions;
import mark.via.download.DownloadUtils;
import android.webkit.URLUtil;
import model.DownloadInfo;
import model.DownloadStatus;
import net.UrlUtils;

/**
 * The downloads that start on a page: what the web view is asked to download and the links the
 * page scripts catch go to the download engine (download2, through LocationStore) as tasks of the
 * downloads list, and the finished ones are reported on the browser screen
 * (DownloadController$DownloadListener). A blob: or data: link is read in the page: its upload
 * script (BlobScripts) streams it in chunks (action BlobTransfer.ACTION on "via") into the task's
 * file, and the finished file is listed as a finished task. The controller is its own downloader:
 * an upload script that fails in its frame ends its transfer (DownloadController$ScriptCallback).
 */
public class DownloadController {
    public final Fragment fragment;
    public final WebViewSettings settings;
    public final LocationStore manager;
    public final Runnable openDownloads;
    public final DownloadController$DownloadListener listener;
    public final String secret;
    public final Supplier<WebView> page;
    public final Map<String, DownloadController$BlobFile> uploads = new HashMap<>();

    public DownloadController(Fragment fragment, WebViewSettings settings, String secret, Supplier<WebView> page,
                              Runnable openDownloads) {
        this.fragment = fragment;
        this.settings = settings;
        this.secret = secret;
        this.page = page;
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
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        return enqueue(url, name, mimeType, contentLength, userAgent, view == null ? null : view.getUrl());
    }

    /**
     * The upload script of blob transfer id could not run: the transfer ends with that status
     * (called off the main thread).
     */
    public void download(String id, int status) {
        MainThreadSchedulers.getMainScheduler().scheduleDirect(() -> {
            DownloadController$BlobFile file = uploads.get(id);
            if (file != null) {
                file.transfer.finish(status);
            }
        });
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
            name = URLUtil.guessFileName(url, null, mimeType);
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
        if (UrlUtils.isTransientUrl(url)) {
            return upload(task);
        }
        long id = manager.getId(task);
        if (id <= 0) {
            return -1;
        }
        task.setId(id);
        DownloadActions.resumeDownload(context, id);
        return id;
    }

    /**
     * A blob: or data: task: the page's upload script is run where the blob was made (the frame
     * that registered it, else the page on screen) and its chunks go to the task's file. The task
     * is listed once its file is finished; 0 until then, -1 without a page (status 1, as a script
     * that can't run).
     */
    public long upload(DownloadInfo task) {
        Context context = fragment.requireContext();
        String id = UUID.randomUUID().toString();
        DownloadController$BlobFile file = new DownloadController$BlobFile(context, task.getDestination());
        uploads.put(id, file);
        file.transfer = new BlobTransfer(file, SystemClock.uptimeMillis(), status -> {
            uploads.remove(id);
            task.setStatus(status == 0 ? DownloadStatus.COMPLETED : DownloadStatus.FAILED);
            if (status == 0) {
                task.setTotalSize(file.length());
                task.setDownloadedBytes(file.length());
                manager.getId(task);
            }
            listener.onStatusChanged(task, DownloadStatus.QUEUED, task.getStatus());
            return Unit.INSTANCE;
        });
        WebView view = page.get();
        if (view == null) {
            file.transfer.finish(1);
            return -1;
        }
        String script = TextHelper.formatLinkText(context, secret, task.getUrl(), id, false);
        FrameScriptHost.Frame frame = FrameScriptHost.of(view).frameByName(task.getUrl());
        if (frame != null) {
            frame.evaluateWith(script, new DownloadController$ScriptCallback(this, id));
        } else {
            view.evaluateJavascript(script, null);
        }
        return 0;
    }

    /**
     * A message of an upload script (action BlobTransfer.ACTION): its begin, its chunks as base64,
     * its finish or its abort, for the transfer of its id.
     */
    public void onBlobMessage(JSONObject message) {
        DownloadController$BlobFile file = uploads.get(message.optString("id"));
        if (file == null) {
            return;
        }
        BlobTransfer transfer = file.transfer;
        long now = SystemClock.uptimeMillis();
        switch (message.optString("event")) {
            case "begin":
                transfer.begin(message.optLong("size", -1), message.optString("mimeType"), now);
                break;
            case "chunk":
                byte[] bytes = Base64.decode(message.optString("data"), Base64.DEFAULT);
                transfer.writeChunk(message.optLong("offset", -1), bytes.length, now,
                        () -> file.write(bytes));
                break;
            case "finish":
                transfer.complete();
                break;
            case "abort":
                transfer.finish(message.optInt("errorCode"));
                break;
            default:
                break;
        }
    }

    public void destroy() {
        for (DownloadController$BlobFile file : new ArrayList<>(uploads.values())) {
            file.transfer.finish(1);
        }
        manager.removeFilter(listener);
    }
}

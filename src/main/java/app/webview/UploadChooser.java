/*
 * Serves the page's file-upload requests, in both the single-Uri and the Uri-array callback forms,
 * through the system chooser and, when images are accepted, the camera. Only one PendingUpload is
 * live at a time, in pendingRequest: newRequest cancels the previous one, and every result path
 * checks identity so late or duplicate results are dropped. Camera capture swaps in a
 * PendingUpload that carries a temp file under cache/uploads and a FileProvider URI; its result is
 * checked off the main thread and delivered on it. Launching and the camera permission prompt go
 * through ChooserLauncher.
 */
package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;

import app.resources.ids.ResourceIds;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.ui2.EventObserver;
import app.webview2.TabWebView;

import com.valmeno.support.utils.ActivityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import mime.MimeTypes;

import io.reactivex.rxjava3.core.Single;

import webclient.ChromeEventHandler;

/**
 * 文件上传选择器 —— handles &lt;input type="file"&gt; uploads and camera capture requests.
 * Manages the pending {@link ValueCallback} and launches the system chooser activity.
 */
public class UploadChooser extends ChromeEventHandler {

    public final Context context;
    public final ChooserLauncher listener;
    /**
     * The one live request; every completion path compares against it, and finishRequest clears
     * it.
     */
    public PendingUpload pendingRequest;

    public UploadChooser(Context context, ChooserLauncher listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        // This callback takes one Uri: the returned data's Uri on RESULT_OK, otherwise null.
        PendingUpload request = newRequest(value -> {
            ActivityResult result = (ActivityResult) value;
            callback.onReceiveValue(result.getResultCode() == Activity.RESULT_OK && result.getData() != null ? result.getData().getData() : null);
        });
        if (request == null)
            return true;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            String[] mimeTypes = TextUtils.isEmpty(acceptType) ? null : acceptType.split(",");
            List<String> acceptMimeTypes = parseAcceptTypes(mimeTypes);
            boolean isSingleImage = acceptMimeTypes.contains("image/*") || acceptMimeTypes.contains("image/jpeg");
            String chooserTitle = context.getString(ResourceIds.CHOOSE_FILE);
            // The camera is offered only for image types, and only when capture is given and is
            // not "filesystem".
            launchChooser(intent, chooserTitle, isSingleImage && !TextUtils.isEmpty(capture) && !"filesystem".equals(capture), request);
        } catch (Exception e) {
            Logger.error(e);
            // Any failure cancels the request through finishRequest, so the page callback still
            // gets an answer.
            finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
        }
        return true;
    }

    @Override
    public boolean showFileChooser(TabWebView webView, ValueCallback<Uri[]> callback,
                                   WebChromeClient.FileChooserParams chooserParams) {
        // Below API 21 it returns false without creating a request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        PendingUpload request = newRequest(result -> callback.onReceiveValue(parseResult((ActivityResult) result)));
        if (request == null)
            return true;
        try {
            Intent intent = chooserParams.createIntent();
            List<String> acceptMimeTypes = parseAcceptTypes(chooserParams.getAcceptTypes());
            Logger.debug("upload file, mime types: %s", acceptMimeTypes);
            if (acceptMimeTypes.isEmpty()) {
                intent.setType("*/*");
            } else if (acceptMimeTypes.size() == 1) {
                intent.setType(acceptMimeTypes.get(0));
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptMimeTypes.toArray(new String[0]));
            }
            CharSequence title = chooserParams.getTitle();
            if (TextUtils.isEmpty(title))
                title = context.getString(ResourceIds.CHOOSE_FILE);
            int mode = chooserParams.getMode();
            // True for the open and open-multiple modes; together with the image check and
            // isCaptureEnabled it decides whether the camera is offered.
            boolean isSingleImage = mode == WebChromeClient.FileChooserParams.MODE_OPEN ||
                    mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
            launchChooser(intent, title,
                    isSingleImage && (acceptMimeTypes.contains("image/*") || acceptMimeTypes.contains("image/jpeg")) && chooserParams.isCaptureEnabled(), request);
        } catch (Exception e) {
            Logger.error(e);
            finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
        }
        return true;
    }

    /** Create a new pending request and cancel any previous one. Returns null if it was superseded meanwhile. */
    public final PendingUpload newRequest(EventObserver callback) {
        // pendingRequest is switched before the old request is completed, so a finishRequest for
        // the old one then finds a mismatch and does nothing. If the old callback starts yet
        // another request, the final check sees this and returns null so the caller stops.
        PendingUpload request = new PendingUpload(callback, null, null);
        PendingUpload oldRequest = pendingRequest;
        pendingRequest = request;
        if (oldRequest != null)
            oldRequest.complete(new ActivityResult(Activity.RESULT_CANCELED, null));
        return pendingRequest == request ? request : null;
    }

    public void cancelPending() {
        PendingUpload request = pendingRequest;
        // Cancelling through finishRequest clears the slot and completes the request once.
        if (request != null)
            finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
    }

    /** Launch the chooser activity, optionally offering camera capture. */
    public final void launchChooser(Intent contentIntent, CharSequence title, boolean allowCameraUpload, PendingUpload request) {
        // Old temp photos are pruned on the io scheduler each time a chooser is launched.
        AppSchedulers.io().scheduleDirect(this::cleanOldUploads);
        Intent chooserIntent = Intent.createChooser(contentIntent, title);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera path needs both the caller's flag and an activity that handles
        // ACTION_IMAGE_CAPTURE; otherwise only the chooser starts.
        if (allowCameraUpload && cameraIntent.resolveActivity(context.getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ActivityUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                // Without CAMERA permission on API 23 and up, listener.cancel is given a callback
                // that receives a Boolean: true continues to the camera and false to the plain
                // chooser. A reply for a request that is no longer live is ignored.
                listener.cancel(result -> {
                    Boolean granted = (Boolean) result;
                    if (pendingRequest != request)
                        return;
                    if (granted)
                        launchCameraCapture(chooserIntent, cameraIntent, request);
                    else
                        startChooserSafely(chooserIntent, null, request);
                });
            } else {
                launchCameraCapture(chooserIntent, cameraIntent, request);
            }
        } else {
            startChooserSafely(chooserIntent, null, request);
        }
    }

    /** Delete upload temp files older than 1 day. */
    public final void cleanOldUploads() {
        File dir = new File(context.getCacheDir(), "uploads");
        File[] files = dir.listFiles();
        if (files != null) {
            // One day is 86,400,000 ms, and files last modified before that point are deleted.
            // listFiles returns null when the folder does not exist yet.
            long oneDayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
            for (File file : files) {
                if (file.lastModified() < oneDayAgo)
                    deleteFile(file);
            }
        }
    }

    /** Single-owner completion: ignores stale/duplicate results. */
    public final void finishRequest(PendingUpload request, ActivityResult result) {
        // Stale or repeated results return here. The slot is cleared before complete runs, so a
        // request started from inside the callback is not wiped out afterwards.
        if (pendingRequest != request)
            return;
        pendingRequest = null;
        request.complete(result);
    }

    /** Start chooser, fallback to fallbackIntent on failure. */
    public final void startChooserSafely(Intent intent, Intent fallbackIntent, PendingUpload request) {
        try {
            listener.launch(intent, value -> {
                ActivityResult result = (ActivityResult) value;
                // Results for a request that was replaced in the meantime are dropped.
                if (pendingRequest != request)
                    return;
                // A camera request that returns RESULT_OK is checked by resolveResult on the io
                // scheduler, because the file test reads the disk, and is finished on the main
                // thread; an error there finishes the request as cancelled.
                if (request.file != null && result.getResultCode() == Activity.RESULT_OK) {
                    Single.fromCallable(() -> request.resolveResult(result))
                            .subscribeOn(AppSchedulers.io())
                            .observeOn(MainThreadSchedulers.getMainScheduler())
                            .subscribe(resolved -> finishRequest(request, resolved),
                                    error -> {
                                        Logger.error(error);
                                        finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
                                    });
                    return;
                }
                finishRequest(request, result);
            });
        } catch (Exception e) {
            Logger.error(e);
            // If the camera intent fails to start, the chooser is tried with the same camera
            // request. A file picked there then fails resolveResult's photo check and is passed
            // through unchanged, since its URI is not the photo URI.
            if (fallbackIntent != null)
                startChooserSafely(fallbackIntent, null, request);
            else
                finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
        }
    }

    public final Uri[] parseResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        try {
            // Multi-select results arrive in ClipData and are read first; a single pick falls back
            // to FileChooserParams.parseResult. Any exception yields null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null && clipData.getItemCount() > 0) {
                    Uri[] uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < uris.length; i++)
                        uris[i] = clipData.getItemAt(i).getUri();
                    return uris;
                }
            }
            return WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /** Create a temp file and launch the camera capture intent. */
    public final void launchCameraCapture(Intent chooserIntent, Intent cameraIntent, PendingUpload request) {
        Single.fromCallable(() -> {
            // Runs on the io scheduler. isDirectory is checked again after a failed mkdirs, in
            // case the folder appeared in between.
            File dir = new File(context.getCacheDir(), "uploads");
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
                throw new IOException("Cannot create upload directory");
            File file = File.createTempFile("photo-", ".jpg", dir);
            try {
                // The authority is the package name plus ".provider". If no URI can be made, the
                // new file is deleted and the error goes to the error branch below.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                return new PendingUpload(request.callback, file, uri);
            } catch (Exception e) {
                deleteFile(file);
                throw e;
            }
        })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .subscribe(value -> {
                    PendingUpload cameraRequest = value;
                    // If the request was replaced while the file was being made, the new file and
                    // its grant are thrown away.
                    if (pendingRequest != request) {
                        cameraRequest.discard();
                        return;
                    }
                    // The camera request keeps the original callback and takes over the slot, so
                    // later results addressed to the original request are ignored.
                    pendingRequest = cameraRequest;
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraRequest.uri);
                    // The output URI is also put in ClipData so that the write and read grants
                    // added next reach the camera app.
                    cameraIntent.setClipData(ClipData.newRawUri("photo", cameraRequest.uri));
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser is passed as the fallback in case the camera intent cannot
                    // start.
                    startChooserSafely(cameraIntent, chooserIntent, cameraRequest);
                }, error -> {
                    Logger.error(error);
                    // If the file cannot be made, the plain chooser runs instead, provided the
                    // request is still live.
                    if (pendingRequest == request)
                        startChooserSafely(chooserIntent, null, request);
                });
    }

    // --- PendingUpload model (non-static: uses the outer context)

    public final class PendingUpload {
        public final EventObserver callback;
        /**
         * file and uri are both null for a plain chooser request and set only for camera capture.
         */
        public final File file;
        public final Uri uri;

        public PendingUpload(EventObserver callback, File file, Uri uri) {
            this.callback = callback;
            this.file = file;
            this.uri = uri;
        }

        /** Delivers the result, discarding the photo file when it did not succeed. */
        public void complete(ActivityResult result) {
            // A camera request that ends without RESULT_OK has its photo deleted; on success the
            // file is kept for the page to read.
            if (file != null && result.getResultCode() != Activity.RESULT_OK)
                discard();
            callback.onChanged(result);
        }

        /** Revoke the URI permission and delete the temp file in the background. */
        public void discard() {
            // Runs on the io scheduler, revoking both grants and then deleting the file.
            AppSchedulers.io().scheduleDirect(() -> {
                context.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                removeUploadFile(file);
            });
        }

        /** Decides the camera result by whether the photo file was written. */
        public ActivityResult resolveResult(ActivityResult result) {
            // Grants are revoked first in every outcome. A readable, non-empty file means a photo
            // was written, so RESULT_OK with the file URI is returned.
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (file.isFile() && file.canRead() && file.length() > 0)
                return new ActivityResult(Activity.RESULT_OK, new Intent().setData(uri));

            removeUploadFile(file);
            Intent data = result.getData();
            // If the returned data names this URI, the camera left the file empty and the result
            // becomes cancelled. Any other data, such as a file picked from the fallback chooser,
            // is passed on unchanged.
            if (data != null) {
                if (uri.equals(data.getData()))
                    return new ActivityResult(Activity.RESULT_CANCELED, null);
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        if (uri.equals(clipData.getItemAt(i).getUri()))
                            return new ActivityResult(Activity.RESULT_CANCELED, null);
                    }
                }
            }
            return result;
        }
    }

    // --- Static utilities -----------------------------------------------------------------------------

    public static void removeUploadFile(File file) {
        deleteFile(file);
    }

    public static void deleteFile(File file) {
        // A file that is already gone counts as deleted; only a file that still exists after a
        // failed delete is logged.
        if (!file.delete() && file.exists())
            Logger.warn("Cannot delete upload photo");
    }

    /**
     * Trims entries, skips nulls and blanks, maps ".ext" through MimeTypes, drops unmapped entries
     * and removes duplicates, keeping the order in which types were first seen. For example, if
     * jpg maps to image/jpeg, [" .jpg", "image/jpeg", ""] gives just [image/jpeg].
     */
    public static List<String> parseAcceptTypes(String[] types) {
        List<String> mimeTypes = new ArrayList<>();
        if (types != null) {
            for (String item : types) {
                if (item == null)
                    continue;
                item = item.trim();
                if (item.isEmpty())
                    continue;
                if (item.charAt(0) == '.')
                    item = MimeTypes.getMimeType(item.substring(1), null);
                if (item != null && !mimeTypes.contains(item))
                    mimeTypes.add(item);
            }
        }
        return mimeTypes;
    }

    /**
     * launch starts an intent and must report an ActivityResult to the callback. cancel is called
     * when the CAMERA permission is missing and must report a Boolean, which is read as granted.
     */
    public interface ChooserLauncher {
        void launch(Intent intent, EventObserver callback);
        void cancel(EventObserver callback);
    }

}

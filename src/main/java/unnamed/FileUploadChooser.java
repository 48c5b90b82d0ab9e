/*
 * Answers WebView file-chooser requests by opening a system chooser, optionally preceded by a
 * camera capture into a cache file, and passes the chosen uris to the page's callback. Only one
 * request is live at a time: pendingRequest holds it, startRequest cancels any earlier one, and
 * every asynchronous step compares pendingRequest with its own request by identity before acting,
 * so stale results are dropped. A capture replaces pendingRequest with a new PhotoRequest that
 * carries the file and its content uri. finishRequest clears pendingRequest and completes the
 * request at most once. File work runs on a background scheduler, and its results arrive on the
 * main scheduler.
 */
package unnamed;

import app.resources.ids.R;
import logging.Logger;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.webview2.TabWebView;

public class FileUploadChooser extends WebChromeClientAdapter {
    public final Context context;
    public final ActivityLauncher launcher;
    /**
     * The one request whose result may still reach a callback, or null when idle; it is always
     * compared by identity.
     */
    public PhotoRequest pendingRequest;

    public interface ActivityLauncher {
        void launch(Intent intent, ResultCallback<ActivityResult> callback);

        // Requests the camera permission; the callback receives whether it was granted
        void cancel(ResultCallback<Boolean> callback);
    }

    /**
     * Pairs the page callback with an optional camera output file and its content uri; both are
     * null for plain chooser requests.
     */
    public final class PhotoRequest {
        public final ResultCallback<ActivityResult> callback;
        public final File file;
        public final Uri uri;

        public PhotoRequest(ResultCallback<ActivityResult> callback, File file, Uri uri) {
            this.callback = callback;
            this.file = file;
            this.uri = uri;
        }

        /**
         * Runs on the background scheduler because it touches the file system, and revokes the
         * camera app's grants before the file is removed.
         */
        public void revokeAndDelete() {
            AppSchedulers.background().schedule(() -> {
                context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                FileUploadChooser.deleteFile(file);
            });
        }

        /**
         * On a non-OK result the photo will not be used, so it is removed before the callback
         * runs; on RESULT_OK the file stays for the page and is later swept by cleanOldUploads.
         */
        public void complete(ActivityResult result) {
            // Discard the photo unless the result was successful
            if (file != null && result.getResultCode() != Activity.RESULT_OK)
                revokeAndDelete();
            callback.onResult(result);
        }

        // Should only be called on a background thread
        public ActivityResult resolveResult(ActivityResult result) {
            // Grants are revoked before any branch returns, so the camera app keeps no access
            // whether the photo is used or discarded.
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Use the photo if the camera wrote it
            if (file.isFile() && file.canRead() && file.length() > 0)
                return new ActivityResult(Activity.RESULT_OK, new Intent().setData(uri));
            // createTempFile leaves a zero-length file, so a camera that never wrote to it ends up
            // here.
            FileUploadChooser.deleteFile(file);
            // Treat a result that points at the missing photo as cancelled
            Intent data = result.getData();
            if (data != null) {
                // Without these checks the camera's own result could hand the page the deleted
                // uri, either as data or inside clip data.
                if (uri.equals(data.getData()))
                    return new ActivityResult(Activity.RESULT_CANCELED, null);
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        if (uri.equals(clip.getItemAt(i).getUri()))
                            return new ActivityResult(Activity.RESULT_CANCELED, null);
                    }
                }
            }
            // A result that does not mention the photo uri passes through unchanged.
            return result;
        }
    }

    public FileUploadChooser(Context context, ActivityLauncher launcher) {
        this.context = context;
        this.launcher = launcher;
    }

    /**
     * A false return from delete() only logs a warning when the file still exists, so a file that
     * is already gone counts as deleted.
     */
    public static void deleteFile(File file) {
        if (!file.delete()) {
            if (file.exists())
                Logger.warn("Cannot delete upload photo");
        }
    }

    public static List<String> parseAcceptTypes(String[] accept) {
        List<String> mimeTypes = new ArrayList<>();
        if (accept != null) {
            for (String type : accept) {
                if (type != null) {
                    type = type.trim();
                    if (!type.isEmpty()) {
                        if (type.charAt(0) == '.')
                            type = MimeTypeMap2.getMimeTypeFromExtension(type.substring(1), null);
                        if (type != null && !mimeTypes.contains(type))
                            mimeTypes.add(type);
                    }
                }
            }
        }
        return mimeTypes;
    }

    @Override
    public boolean onShowFileChooser(TabWebView webview, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        // parseResults turns the final result into the uri array the page expects, or null on
        // cancel or failure.
        ResultCallback<ActivityResult> requestCallback = result -> filePathCallback.onReceiveValue(parseResults(result));
        PhotoRequest request = startRequest(requestCallback);
        // Null means completing the previous request started a newer chooser, which now owns
        // pendingRequest, so no chooser is shown for this call.
        if (request == null)
            return true;

        try {
            Intent fileIntent = fileChooserParams.createIntent();
            List<String> mimeTypes = parseAcceptTypes(fileChooserParams.getAcceptTypes());
            Logger.debug("upload file, mime types: %s", mimeTypes);
            if (mimeTypes.isEmpty()) {
                fileIntent.setType("*/*");
            } else if (mimeTypes.size() == 1) {
                fileIntent.setType(mimeTypes.get(0));
            } else {
                fileIntent.setType("*/*");
                fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            }
            CharSequence title = fileChooserParams.getTitle();
            if (TextUtils.isEmpty(title))
                title = context.getString(R.string.filePickerTitle);

            // Only the open modes may offer the camera; every other mode leaves it off.
            boolean canShowPhotoOptions = false;
            switch (fileChooserParams.getMode()) {
                case WebChromeClient.FileChooserParams.MODE_OPEN:
                case WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE:
                    canShowPhotoOptions = true;
                    break;
            }
            if (canShowPhotoOptions) {
                // Only show photo capture in certain file types
                canShowPhotoOptions = mimeTypes.contains("image/*") || mimeTypes.contains("image/jpeg");
            }
            boolean enablePhotoCapture = canShowPhotoOptions && fileChooserParams.isCaptureEnabled();

            launchChooser(fileIntent, title, enablePhotoCapture, request);
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure while building the intent cancels the request, so the page callback
            // still receives a result.
            finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
        }

        return true;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String captureType) {
        // Single-file path: only the data uri is delivered on RESULT_OK, otherwise null; clip data
        // is ignored.
        ResultCallback<ActivityResult> requestCallback = result -> filePathCallback.onReceiveValue(result.getResultCode() == Activity.RESULT_OK && result.getData() != null ? result.getData().getData() : null);
        PhotoRequest request = startRequest(requestCallback);
        if (request == null)
            return true;

        try {
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("*/*");
            List<String> mimeTypes = parseAcceptTypes(acceptType == null ? null : acceptType.split(","));
            boolean canShowPhotoOptions = mimeTypes.contains("image/*") || mimeTypes.contains("image/jpeg");
            // Capture needs an image type and a non-empty captureType other than filesystem.
            boolean enablePhotoCapture = canShowPhotoOptions && !TextUtils.isEmpty(captureType) && !"filesystem".equals(captureType);

            launchChooser(fileIntent, context.getString(R.string.filePickerTitle), enablePhotoCapture, request);
        } catch (Exception e) {
            Logger.logException(e);
            finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
        }
        return true;
    }

    public final PhotoRequest startRequest(ResultCallback<ActivityResult> callback) {
        // Cancel the previous request if it exists.
        // The equality check is used to detect if a done callback launched a second chooser.
        PhotoRequest request = new PhotoRequest(callback, null, null);
        // Assigning before completing matters: complete() runs the old callback synchronously, and
        // any chooser it opens replaces pendingRequest, which the return check then detects.
        PhotoRequest previousRequest = pendingRequest;
        pendingRequest = request;
        if (previousRequest != null)
            previousRequest.complete(new ActivityResult(Activity.RESULT_CANCELED, null));

        // If the request was replaced then do not start a new chooser
        return pendingRequest == request ? request : null;
    }

    /**
     * Completes the current request as RESULT_CANCELED and does nothing when idle; later results
     * for it are then ignored because pendingRequest is cleared.
     */
    public void cancel() {
        PhotoRequest request = pendingRequest;
        if (request != null)
            finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
    }

    public final void launchChooser(Intent fileIntent, CharSequence title, boolean enablePhotoCapture, PhotoRequest request) {
        // Each launch starts a background sweep of stale photos without waiting for it.
        AppSchedulers.background().schedule(this::cleanOldUploads);

        Intent chooser = Intent.createChooser(fileIntent, title);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture also needs an installed app that handles ACTION_IMAGE_CAPTURE; otherwise only
        // the chooser is shown.
        if (enablePhotoCapture && cameraIntent.resolveActivity(context.getPackageManager()) != null) {
            // Check for permissions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ResourceUtils.hasPermission(context, Manifest.permission.CAMERA)) {
                // Before M, permissions are granted at install time, so no runtime check is made.
                prepareCapture(chooser, cameraIntent, request);
            } else {
                ResultCallback<Boolean> callback = result -> {
                    // The launcher may be overwritten by another request before the permission was granted
                    if (pendingRequest != request)
                        return;

                    if (result) {
                        prepareCapture(chooser, cameraIntent, request);
                    } else {
                        // Permission not granted; fallback to no photo
                        launchWithFallback(chooser, null, request);
                    }
                };
                // The callback can arrive after another request took over, which is why it first
                // checks identity.
                launcher.cancel(callback);
            }
        } else {
            launchWithFallback(chooser, null, request);
        }
    }

    public final void cleanOldUploads() {
        // listFiles returns null when the directory does not exist yet, so the sweep then does
        // nothing; the cutoff is now minus 86,400,000 ms, so a photo modified 25 hours ago is
        // deleted and one from 23 hours ago is kept.
        File dir = new File(context.getCacheDir(), "uploads");
        File[] files = dir.listFiles();
        if (files != null) {
            // Delete uploads older than one day
            long cutoff = System.currentTimeMillis() - 24 * 3600000L;
            for (File file : files) {
                if (file.lastModified() < cutoff)
                    deleteFile(file);
            }
        }
    }

    /**
     * Completes only while the request is still current, and clears pendingRequest before calling
     * complete, so duplicate finishes are ignored and a chooser opened by the callback stays
     * current.
     */
    public final void finishRequest(PhotoRequest request, ActivityResult result) {
        if (pendingRequest != request)
            return;
        pendingRequest = null;
        request.complete(result);
    }

    /**
     * If launching throws, the fallback is tried once, with no further fallback of its own;
     * otherwise the request is cancelled. For a camera launch the fallback is the chooser.
     */
    public final void launchWithFallback(Intent intent, Intent fallback, PhotoRequest request) {
        try {
            launcher.launch(intent, result -> {
                // Do not continue if the request was replaced in the meantime
                if (pendingRequest != request)
                    return;
                // Resolve the photo if required
                if (request.file != null && result.getResultCode() == Activity.RESULT_OK) {
                    // An OK camera result is checked on disk by resolveResult in the background;
                    // its result, or a cancel on error, is delivered on the main scheduler.
                    AsyncRunner.create(() -> request.resolveResult(result)).runOn(AppSchedulers.background())
                            .deliverOn(AndroidSchedulers.mainThread())
                            .start(r -> finishRequest(request, r), e -> {
                                Logger.logException(e);
                                finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
                            });
                } else {
                    // Non-photo results and cancelled captures finish directly, and complete()
                    // then deletes any unused photo.
                    finishRequest(request, result);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
            // Continue with the fallback if the activity could not be launched
            if (fallback != null) {
                launchWithFallback(fallback, null, request);
            } else {
                finishRequest(request, new ActivityResult(Activity.RESULT_CANCELED, null));
            }
        }
    }

    /**
     * Returns every clip item's uri when clip data is present, otherwise defers to the platform
     * parser for the single data uri; any exception gives null.
     */
    public final Uri[] parseResults(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // Prefer the uris from the clip data when present
        try {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null && clip.getItemCount() > 0) {
                    Uri[] uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++)
                        uris[i] = clip.getItemAt(i).getUri();
                    return uris;
                }
            }
            return WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public final void prepareCapture(Intent chooser, Intent cameraIntent, PhotoRequest request) {
        // Create the photo file in the cache directory and share it with the camera app through a content uri.
        AsyncRunner.create(() -> {
            File dir = new File(context.getCacheDir(), "uploads");
            // The second isDirectory check covers a directory that appeared between the checks, in
            // which case mkdirs returns false.
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                Diagnostics.report("Cannot create upload directory");
                return null;
            }

            // Gives a unique photo- prefixed name inside uploads, the directory cleanOldUploads
            // sweeps.
            File photo = File.createTempFile("photo-", ".jpg", dir);
            // Delete the photo file if the uri cannot be created
            try {
                // The authority is the package name plus .provider, and getUriForFile throws if
                // that provider does not serve this cache path.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", photo);
                return new PhotoRequest(request.callback, photo, uri);
            } catch (Exception ex) {
                deleteFile(photo);
                throw ex;
            }
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).start(r -> {
            // Check the request was not replaced
            if (pendingRequest != request) {
                // Revoke and delete the photo
                r.revokeAndDelete();
                return;
            }
            // The photo request becomes current and keeps the original callback, so later identity
            // checks in launchWithFallback and finishRequest compare against it.
            pendingRequest = r;

            // EXTRA_OUTPUT tells the camera where to write; the clip data and grant flags extend
            // read and write access on that uri to the receiving app.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, r.uri);
            cameraIntent.setClipData(ClipData.newRawUri("photo", r.uri));
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // If the camera cannot launch, the chooser is tried under the photo request, whose
            // complete() deletes the file on a non-OK result.
            launchWithFallback(cameraIntent, chooser, r);
        }, e -> {
            // The fallback is only launched while the original request is still current.
            Logger.logException(e);
            // Fall back to the chooser without the camera
            if (pendingRequest == request)
                launchWithFallback(chooser, null, request);
        });
    }
}

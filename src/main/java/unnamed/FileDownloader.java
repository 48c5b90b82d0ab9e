/*
 * Saves a file by name through saveLauncher, which is built from SaveFileContract with the given
 * mime type. When no activity handles that launch, it falls back to creating the file in the
 * public Downloads folder. One DownloadCallback is held at a time: download stores it, and
 * notifyResult delivers it once and then clears it. On API 23 to 28 the fallback first requests
 * storage write permission, and the deferred save stored in pendingAction runs from that request's
 * callback; other versions run it at once.
 */
package unnamed;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import logging.Logger;

public class FileDownloader {
    public final Fragment fragment;
    public final ImagePickerLauncher permissionRequest;
    public final ImagePickerLauncher saveLauncher;
    public Runnable pendingAction = null;
    public DownloadCallback callback = null;

    public FileDownloader(Fragment fragment, String mimeType) {
        this.fragment = fragment;
        final ImagePickerLauncher p;
        // Only API 23 to 28 register the request. Elsewhere permissionRequest stays null, and
        // saveLegacy checks for that to skip asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            p = FragmentLauncherFactory.registerPermission(fragment, ResourceIds7.storagePermissionRationale, () ->
                    this.runPendingAction());
        } else {
            p = null;
        }
        permissionRequest = p;
        saveLauncher = fragment.registerForActivityResult(new SaveFileContract(mimeType),
                uri -> notifyResult((Uri) uri, null));
    }

    public void download(String fileName, DownloadCallback callback) {
        // Overwrites any callback that has not been notified yet.
        this.callback = callback;
        try {
            saveLauncher.launch(fileName);
        } catch (ActivityNotFoundException e) {
            Logger.logWarning(e);
            saveLegacy(fileName);
        }
    }

    public final void saveLegacy(String fileName) {
        pendingAction = () -> {
            final Context context = fragment.requireContext();
            final String mimeType = MimeTypeMap2.getMimeTypeFromExtension(FileUtils.getExtension(fileName),
                    "application/octet-stream");
            final String type = Environment.DIRECTORY_DOWNLOADS;
            final Uri uri = UriStreams.createDownload(context, type, fileName, mimeType);
            // If no uri is created, the callback is left unnotified and kept.
            if (uri == null)
                return;
            final String fileName2 = UriStreams.getDisplayName(context, uri);
            // The path is built from the display name reported for the created uri, not from the
            // requested fileName.
            final String savePath = FileUtils.joinPath(type, fileName2);
            notifyResult(uri, savePath);
        };
        if (permissionRequest == null)
            pendingAction.run();
        else
            permissionRequest.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public final void notifyResult(Uri uri, String savePath) {
        if (callback == null)
            return;
        callback.onResult(uri, savePath);
        // Cleared after the call so that a later result without a new download is ignored.
        callback = null;
    }

    public final void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running so that a repeated permission callback does not save twice.
            pendingAction = null;
        }
    }

    public interface DownloadCallback {
        void onResult(Uri uri, String savePath);
    }
}

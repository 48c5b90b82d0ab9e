/*
 * Lets a fragment save a file under a name the caller chooses, then reports the resulting Uri once
 * through a Callback. download first opens a document-creation screen through saveLauncher. If no
 * activity can handle it, startSave creates the file in the public Downloads directory instead,
 * asking for storage write permission first on API 23 to 28. The save action waits in
 * pendingAction until the permission result arrives, and callback is cleared after each delivery.
 */
package app.ui5;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import logging.Logger;
import mime.MimeTypes;
import app.util.BuildConfig;
import app.util.FileUtils;
import app.util.UriFiles;
import contract.CreateDocumentContract;

public class DownloadHelper {

    public interface Callback {
        void onResult(Uri uri, String displayPath);
    }


    public final Fragment fragment;
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher saveLauncher;
    public Runnable pendingAction = null;
    public Callback callback = null;


    public DownloadHelper(Fragment fragment, String mimeType) {
        this.fragment = fragment;
        ActivityResultLauncher requestPermission = null;
        // AndroidX requires registerForActivityResult to be called before the fragment is created,
        // so this helper must be constructed during fragment initialization. Outside API 23 to 28
        // no permission launcher exists, and startSave treats that as meaning no permission is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            requestPermission = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                if (result) {
                    runPendingAction();
                } else {
                    // Deny
                    BuildConfig.onPermissionDenied(fragment.requireContext());
                }
            });
        }
        this.permissionLauncher = requestPermission;
        // The document-creation path passes no display path, so the callback receives null for it.
        this.saveLauncher = fragment.registerForActivityResult(new CreateDocumentContract(mimeType), uri -> deliverResult(uri, null));
    }


    public void download(String fileName, Callback callback) {
        this.callback = callback;
        try {
            saveLauncher.launch(fileName);
        } catch (ActivityNotFoundException exception) {
            Logger.logException(exception);
            startSave(fileName);
        }
    }


    public final void startSave(String fileName) {
        pendingAction = () -> {
            Context context = fragment.requireContext();
            String ext = FileUtils.getFileExtension(fileName);
            String mimeType = MimeTypes.getMimeType(ext, "application/octet-stream");
            Uri uri = UriFiles.createFile(context, Environment.DIRECTORY_DOWNLOADS, fileName, mimeType);
            // If the file cannot be created, nothing is delivered and callback stays set.
            if (uri == null) {
                return;
            }
            String displayName = UriFiles.getDisplayName(context, uri);
            String displayPath = FileUtils.joinPath(Environment.DIRECTORY_DOWNLOADS, displayName);
            deliverResult(uri, displayPath);
        };
        if (permissionLauncher == null) {
            pendingAction.run();
            return;
        }
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public final void deliverResult(Uri uri, String displayPath) {
        if (callback == null) {
            return;
        }
        callback.onResult(uri, displayPath);
        callback = null;
    }


    public final void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // The action is cleared after it runs, so a later permission grant cannot repeat the
            // save.
            pendingAction = null;
        }
    }

}

/*
 * Lets a fragment open one existing document through the system picker and hands the chosen Uri to
 * a one-shot Callback. The launcher is registered in the constructor, so the helper must be
 * created while the fragment is still initializing.
 */
package app.ui5;

import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import logging.Logger;
import app.resources.ids.ResourceIds;
import com.valmeno.support.utils.UiUtils;
import androidx.activity.result.contract.ActivityResultContracts;

public class FilePickerHelper {

    public interface Callback {
        void onResult(Uri uri);
    }


    public final Fragment fragment;
    public final ActivityResultLauncher launcher;
    public Callback callback;


    public FilePickerHelper(Fragment fragment) {
        this.fragment = fragment;
        this.launcher = fragment.registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> deliverResult(uri));
    }


    public void pickFiles(String[] mimeTypes, Callback callback) {
        // A null or empty type list returns without storing callback or opening anything.
        if (mimeTypes == null || mimeTypes.length == 0) {
            return;
        }
        this.callback = callback;
        try {
            launcher.launch(mimeTypes);
        } catch (ActivityNotFoundException exception) {
            Logger.logException(exception);
            UiUtils.showMessageRes(fragment.requireContext(), ResourceIds.noActivityFound);
        }
    }


    public final void deliverResult(Uri uri) {
        if (callback == null) {
            return;
        }
        callback.onResult(uri);
        // callback is cleared after one delivery. A cancelled pick still calls back, with a null
        // Uri, because OpenDocument returns null on cancel.
        callback = null;
    }
}

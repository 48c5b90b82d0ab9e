/*
 * After authentication succeeds, this task opens the edit screen for the stored id through the
 * fragment's showFolderPicker, which reloads the list when that screen returns a result.
 */
package app.account;

import android.content.Context;

import app.auth.AuthListenerBase;

public class PickFolderTask extends AuthListenerBase {
    private final FileListFragment fragment;
    private final String passId;

    public PickFolderTask(FileListFragment fragment, Context context, String uniqueId) {
        super(context);
        this.fragment = fragment;
        passId = uniqueId;
    }

    @Override
    public void onSuccess() {
        fragment.showFolderPicker(passId);
    }
}

/*
 * Shows the password prompt that follows a successful confirmation for an encrypted backup, then
 * stores the transformed password on the fragment and starts the ZIP export.
 */
package unnamed;

import android.content.Context;

import com.valmeno.support.dialog.DialogBuilder;

public class EncryptedRestoreCallback extends BaseTask {
    public final BackupSettingsFragment fragment;

    public EncryptedRestoreCallback(BackupSettingsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        DialogBuilder.create(fragment.requireContext())
                .setTitleRes(ResourceIds7.resIdT4)
                .setMessageRes(ResourceIds7.resIdU4)
                .addEditTextHint("", fragment.getString(ResourceIds7.resIdA6), 1)
                .setCheckButtonRes(android.R.string.ok, (dialog, data) -> {
                    // Uses the same transform and key as the import side; startZipExport then
                    // passes the stored password to performBackup, which clears it.
                    fragment.backupPassword = StringUtils.transform(data.texts[0], "3_=cZHGxZ#FZgZA@");
                    fragment.startZipExport();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Continues a password backup after authentication succeeds: it asks for a password, leaves it in
 * the fragment's mPendingPassword and calls startZipBackup, whose backupToFile then consumes and
 * clears it.
 */
package app.ui;

import android.content.Context;

import app.resources.ids.R;

import app.auth.AuthListenerBase;

import app.ui.choice.DialogBuilder;

import com.valmeno.support.utils.StringUtils;

public class NameInputCallback extends AuthListenerBase {
    private final GeneralSettingsFragment fragment;

    public NameInputCallback(GeneralSettingsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        DialogBuilder builder = DialogBuilder.create(fragment.requireContext())
                .setTitleRes(R.string.O4)
                .setMessageRes(R.string.P4)
                .addEditTextWithHint("", fragment.getString(R.string.v6), 1)
                .setNegativeButtonRes(android.R.string.ok, (dialog, input) -> {
                    // An empty entry becomes a fixed default string, and the password has to be
                    // set before startZipBackup runs.
                    fragment.mPendingPassword = StringUtils.defaultIfEmpty(input.edits[0], "PLACEHOLDER_KEY_");
                    fragment.startZipBackup();
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }
}

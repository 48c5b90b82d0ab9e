/*
 * Runs once the user has authenticated for a chosen pass. It loads the full stored entry for that
 * pass id off the main thread. On the main thread it then fills the login dialog's username and
 * password fields. An entry that is missing, or has neither a username nor a password, gives an
 * empty Maybe, so the fields keep their text.
 */
package mark.via.browser;

import android.content.Context;

import app.auth.AuthListenerBase;

import app.di.AppAccessor;

import logging.Logger;

import app.pass.Pass;

import app.lifecycle.LifecycleProvider;

public class EntryLoadCallback extends AuthListenerBase {
    public final LoginDialogFragment fragment;
    public final Pass pass;

    public EntryLoadCallback(LoginDialogFragment fragment, Context context, Pass pass) {
        super(context);
        this.fragment = fragment;
        this.pass = pass;
    }

    @Override
    public void onSuccess() {
        // A null return from fromCallable completes the Maybe without a value, so the success
        // callback never sees null.
        io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
            Pass entry = AppAccessor.getPassStore().loadPass(pass.getId());
            if (entry != null) {
                if (entry.getUsername() != null || entry.getPassword() != null) {
                    return entry;
                }
                return null;
            }
            return null;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(this.fragment.getViewLifecycleOwner())).subscribe(loaded -> {
            fragment.usernameInput.setText(loaded.getUsername());
            fragment.passwordInput.setText(loaded.getPassword());
        }, Logger::error);
    }
}

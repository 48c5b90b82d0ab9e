/*
 * Fills the login dialog's fields from a chosen entry once onSuccess runs. It reloads the entry by
 * id in the background and writes the username and password on the main thread.
 */
package unnamed;

import logging.Logger;
import android.content.Context;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;

public class CredentialLoader extends BaseTask {
    public final LoginDialogFragment fragment;
    public final PassEntry entry;

    public CredentialLoader(LoginDialogFragment fragment, Context context, PassEntry entry) {
        super(context);
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onSuccess() {
        SingleTask.fromCallable(() -> {
            PassEntry fullEntry = AppServices.getSearchManager().loadEntry(entry.getId());
            // Yields null when the entry no longer loads or has neither a username nor a password.
            return fullEntry != null && (fullEntry.getUsername() != null || fullEntry.getPassword() != null)
                    ? fullEntry
                    : null;
        })
        .subscribeOn(AppSchedulers.background())
        .observeOn(AndroidSchedulers.mainThread())
        .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(fragment.getViewLifecycleOwner()))
        .subscribe(result -> {
            PassEntry fullEntry = (PassEntry) result;
            // Writes into the fragment's fields through its static accessors. The subscription is
            // bound to the fragment's b1() lifecycle, and errors are logged.
            LoginDialogFragment.getUsernameField(fragment).setText(fullEntry.getUsername());
            LoginDialogFragment.getPasswordField(fragment).setText(fullEntry.getPassword());
        }, error -> Logger.logError((Throwable) error));
    }
}

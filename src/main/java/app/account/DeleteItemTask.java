/*
 * After authentication succeeds, this task loads the entry with the stored id on an IO thread. It
 * then copies that entry's password to the clipboard on the main thread and shows the copied
 * message, with the subscription bound to the fragment's view lifecycle.
 */
package app.account;

import android.content.Context;

import app.auth.AuthListenerBase;
import logging.Logger;
import app.resources.ids.ResourceIds;
import app.lifecycle.LifecycleProvider;

import com.valmeno.support.utils.UiUtils;

public class DeleteItemTask extends AuthListenerBase {
    private final FileListFragment fragment;
    private final String uniqueId;

    public DeleteItemTask(FileListFragment fragment, Context context, String uniqueId) {
        super(context);
        this.fragment = fragment;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onSuccess() {
        // If loadPass returns null, the Maybe completes without a value and nothing is copied;
        // errors are only logged.
        io.reactivex.rxjava3.core.Maybe.fromCallable(() -> fragment.repository.loadPass(uniqueId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindLifecycle(fragment.getViewLifecycleOwner()))
                .subscribe(entry -> UiUtils.copyText(fragment.requireContext(), entry.getPassword(), true, fragment.getString(ResourceIds.copied)), Logger::logError);
    }
}

/*
 * On success, loads the entry for itemId from the fragment's repository on the io scheduler, then
 * copies its password on the main scheduler with copySecret. Delivery stops when the fragment's
 * lifecycle owner ends, and errors go to Logger.
 */
package unnamed;

import logging.Logger;
import android.content.Context;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;

public class LoadItemCallback extends BaseTask {

    private final SearchListFragment fragment;
    private final String itemId;

    public LoadItemCallback(SearchListFragment fragment, Context context, String itemId) {
        super(context);
        this.fragment = fragment;
        this.itemId = itemId;
    }

    @Override
    public void onSuccess() {
        ((ResultFactory) SingleTask
                .create(() -> fragment.repository.load(itemId))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(LifecycleFlowAdapters.fromLifecycleOwner(fragment.getViewLifecycleOwner())))
                .createFromPair(result -> {
                    PassEntry entry = (PassEntry) result;
                    MessageUtils.copySecret(fragment.requireContext(), entry.getPassword(), true, fragment.getString(ResourceIds7.resIdNg));
                }, Logger::log);
    }
}

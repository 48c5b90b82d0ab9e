/*
 * Loads or searches history items off the main thread, then publishes the list and whether it is
 * empty as LiveData. Every request increments requestVersion and captures the new value. Results
 * that arrive after a newer request, or after bumpVersion, are filtered out. Subscriptions end
 * with the ViewModel.
 */
package unnamed;

import app.model.HistoryItem;
import logging.Logger;
import androidx.lifecycle.LiveData;

import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;

public class HistoryViewModel extends AutoDisposeViewModel {
    public final HistoryRepository repository;

    /**
     * Stays false until the first reload result arrives, so repository.load receives false for the
     * first load and true for later ones.
     */
    public boolean loading = false;
    public final SettableLiveData<List<HistoryItem>> resultsLiveData = new SettableLiveData<>();
    public final SettableLiveData<Boolean> emptyLiveData = new SettableLiveData<>();
    public long requestVersion = 0;

    public HistoryViewModel(HistoryRepository historyRepository) {
        this.repository = historyRepository;
    }

    public LiveData<List<HistoryItem>> getResults() {
        return this.resultsLiveData;
    }

    /**
     * Invalidates whatever request is in flight without starting a new one.
     */
    public void bumpVersion() {
        this.requestVersion++;
    }

    public LiveData<Boolean> getEmpty() {
        return this.emptyLiveData;
    }

    public void reload() {
        long j = this.requestVersion + 1;
        this.requestVersion = j;
        ((SubscribeProxy) AsyncRunner.fromCallable(() -> repository.load(this.loading))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Drop results of requests that a newer one has replaced.
                .filter(cur -> Boolean.valueOf((j == this.requestVersion)))
                .to(LifecycleFlowAdapters.wrapPublisher(this)))
                .subscribe(it -> {
                    this.loading = true;
                    List list = (List) it;
                    this.resultsLiveData.publish(list);
                    this.emptyLiveData.publish(list.isEmpty());
                }, err -> Logger.error((Throwable) err));
    }

    public HistoryItem removeAt(int position) {
        // Removes the item from the published list in place without republishing it, so observers
        // are not told. Emptiness is published only when the last item goes.
        List list = this.resultsLiveData.current();
        // With no list yet or an out-of-range position, null is returned and nothing changes.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        HistoryItem removed = (HistoryItem) list.remove(position);
        this.repository.delete(removed);
        if (list.isEmpty()) {
            this.emptyLiveData.publish(Boolean.TRUE);
        }
        return removed;
    }

    public void search(String query) {
        // A null or empty query falls back to a full reload.
        if (query != null && query.length() != 0) {
            long j = this.requestVersion + 1;
            this.requestVersion = j;

            ((SubscribeProxy) AsyncRunner.fromCallable(() -> repository.search(query))
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(cur -> Boolean.valueOf((j == this.requestVersion)))
                    .to(LifecycleFlowAdapters.wrapPublisher(this)))
                    .subscribe(it -> {
                        List list = (List) it;
                        this.resultsLiveData.publish(list);
                        this.emptyLiveData.publish(list.isEmpty());
                    }, err -> Logger.error((Throwable) err));
            return;
        }
        reload();
    }

}

/*
 * Loads offline pages through a DownloadCacheApi on the io scheduler and publishes them on the
 * main thread to items, plus an empty flag. refresh and search share a request counter, so only
 * the most recently started call publishes its result. removeAt edits the published list in place
 * and deletes the page through the cache.
 */
package app.pages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import download.DownloadCacheApi;

import java.util.List;

import app.model.OfflinePage;

import mark.via.common.rx.AutoDisposeViewModel;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

public class DownloadViewModel extends AutoDisposeViewModel {

    public final DownloadCacheApi cache;

    public final MutableLiveData items = new MutableLiveData();
    public final MutableLiveData empty = new MutableLiveData();

    /**
     * Each refresh or search raises this counter, and a result is dropped if the counter has moved
     * on before it arrives. For example, refresh takes 1 and search takes 2, so refresh's late
     * list is discarded.
     */
    public long requestId;
    /**
     * This stays false until the first refresh lands. That first refresh rescans storage, and
     * later refreshes reuse the cache's list.
     */
    public boolean loaded = false;

    public DownloadViewModel(DownloadCacheApi cache) {
        this.cache = cache;
    }

    public LiveData<List<OfflinePage>> getItems() {
        return items;
    }

    public LiveData<Boolean> getEmpty() {
        return empty;
    }

    public void refresh() {
        nextRequest();
        long request = requestId;
        Single.fromCallable(() -> cache.reload(loaded))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(i -> request == requestId)
                .to(LifecycleProvider.autoDisposable(this))
                .subscribe(files -> {
                    loaded = true;
                    items.setValue(files);
                    empty.setValue(files.isEmpty());
                }, t -> logging.Logger.e(t));
    }

    public void search(String term) {
        // A null or empty term shows the full list instead of a filtered one.
        if (term == null || term.length() == 0) {
            refresh();
            return;
        }

        nextRequest();
        long request = requestId;
        Single.fromCallable(() -> cache.search(term))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(i -> request == requestId)
                .to(LifecycleProvider.autoDisposable(this))
                .subscribe(files -> {
                    items.setValue(files);
                    empty.setValue(files.isEmpty());
                }, t -> logging.Logger.e(t));
    }

    public OfflinePage removeAt(int index) {
        List list = (List) items.getValue();
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }

        OfflinePage file = (OfflinePage) list.remove(index);
        cache.remove(file);
        // Only the empty flag is republished, and only when the last entry goes.
        if (list.isEmpty()) {
            empty.setValue(Boolean.TRUE);
        }
        return file;
    }

    public void nextRequest() {
        requestId++;
    }
}

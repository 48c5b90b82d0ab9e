/*
 * Backs the tabbed screen: keeps a paged list of HistoryItem records read from a DataStore, a list
 * of selected tabs, and one-shot events the fragment observes. Each private source is exposed
 * through a LiveData field assigned to the same object in the constructor. Store work runs on the
 * io scheduler and results come back on the main thread, disposed with this view model. loadPage
 * and search raise requestId and drop any result whose captured id is no longer current, so only
 * the newest request updates pages; pageCount is the offset for the next page.
 */
package app.tabs;

import androidx.lifecycle.LiveData;

import app.bookmark3.BookmarkRepository;
import unnamed.Pair2;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import app.model.HistoryItem;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.selection.FolderSelection;
import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.ui2.SingleEventLiveData;
import app.util.ThreadUtils;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class TabsViewModel extends AutoDisposeViewModel {
    public final DataStore dataSource;
    /**
     * FolderSelection entries added by upsertTab and read by the fragment's onDestroy.
     */
    public final List tabs;
    public final SingleEventLiveData selectPageSource;
    public final SingleEventLiveData tabsChangedSource;
    public final SingleEventLiveData restoreSource;
    public final SingleEventLiveData loadingSource;
    public final SingleEventLiveData clearSource;
    public final androidx.lifecycle.MutableLiveData editableSource;
    public final androidx.lifecycle.MutableLiveData pagesSource;
    public LiveData selectPageEvents;
    public LiveData tabsChanged;
    public LiveData restored;
    public LiveData loading;
    public LiveData clear;
    public LiveData editable;
    public LiveData<List<HistoryItem>> pages;
    public final androidx.lifecycle.MutableLiveData loadingFlagSource;
    /**
     * True after a full page arrives, meaning more rows may remain; false after a short page, a
     * search, a cancel or a reset.
     */
    public LiveData<Boolean> loadingFlag;
    /**
     * Items currently loaded; used as the offset for the next page and reduced when items are
     * removed.
     */
    public int pageCount;
    /**
     * Raised by loadPage, search and cancelLoad; a result whose captured id no longer matches is
     * filtered out.
     */
    public long requestId;

    public Single<List<Pair2<Long, Integer>>> loadUsageStats() {
        final long dayInSeconds = 86400;
        return Single.fromCallable(this.dataSource::listValues)
                .map(allUsage -> {
                    // The first entry is kept as is; the others are summed into buckets
                    // from the start of today, yesterday, six days ago and all time.
                    final int[] buckets = new int[5];
                    // Bucket 0 and its timestamp come straight from the first entry; an empty list
                    // makes get(0) throw, delivered as the Single's error.
                    buckets[0] = (Integer) ((Pair2) allUsage.get(0)).second;
                    
                    Calendar calendar = Calendar.getInstance();
                    long timezoneOffset = calendar.getTimeZone().getRawOffset() / 1000L;
                    long currentUtcTime = System.currentTimeMillis() / 1000L + timezoneOffset;
                    // Local midnight in epoch seconds using the raw offset: with offset 3600 and a
                    // clock of 100000 s, local time is 103600, 103600 / 86400 = 1, and 86400 -
                    // 3600 = 82800.
                    long today = (currentUtcTime / dayInSeconds) * 86400 - timezoneOffset;
                    long[] bucketTimestamps = new long[]{
                            (Long) ((Pair2) allUsage.get(0)).first,
                            today,
                            today - 86400,
                            today - 518400,
                            0
                    };
                    
                    int size = allUsage.size();
                    for (int i = 1; i < size; i++) {
                        // Buckets overlap: an entry from today is counted in buckets 1 to 4, since
                        // 518400 is six days and 0 takes every non-negative timestamp.
                        for (int bucket = 1; bucket < 5; bucket++) {
                            if ((Long) ((Pair2) allUsage.get(i)).first >= bucketTimestamps[bucket]) {
                                buckets[bucket] += ((Integer) ((Pair2) allUsage.get(i)).second).intValue();
                            }
                        }
                    }
                    
                    List<Pair2<Long, Integer>> result = new ArrayList<>();
                    for (int i = 0; i < 5; i++) {
                        result.add(new Pair2<>(bucketTimestamps[i], buckets[i]));
                    }
                    return result;
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler());
    }

    /**
     * Without refresh the ids are written on a background thread with no reload; with refresh the
     * list is cleared and the first page reloaded once putIds finishes.
     */
    public final void deleteItems(int[] ids, boolean refresh) {
        if (!refresh) {
            ThreadUtils.execute(() -> this.dataSource.putIds(ids));
            return;
        }
        this.loadingFlagSource.setValue(false);
        Single.fromCallable(() -> {
            this.dataSource.putIds(ids);
            return Boolean.TRUE;
        })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(success -> {
                    this.pageCount = 0;
                    this.pagesSource.setValue(new ArrayList<>());
                    this.loadingFlagSource.setValue(false);
                    loadFirstPage();
                }, Logger::warning);
    }

    /**
     * After countSince finishes off the main thread, the loaded list is cleared and the first page
     * reloaded; errors are only logged.
     */
    public void deleteItemsSince(long since) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> dataSource.countSince(since))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(success -> {
                    this.pageCount = 0;
                    this.pagesSource.setValue(new ArrayList<>());
                    this.loadingFlagSource.setValue(false);
                    loadFirstPage();
                }, (error -> Logger.error((Throwable) error)));
    }

    public final void deleteRecord(int id) {
        ThreadUtils.execute(() -> this.dataSource.releaseValue(id));
    }

    /**
     * Returns null for a missing list or an out-of-range position.
     */
    public String getUrlAt(int position) {
        List items = (List) this.pagesSource.getValue();
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return ((HistoryItem) items.get(position)).getUrl();
    }

    /**
     * Returns the live list, so callers see later upserts.
     */
    public List getTabs() {
        return this.tabs;
    }

    public void cancelLoad() {
        this.requestId++;
        this.loadingFlagSource.setValue(false);
    }

    /**
     * Uses the current pageCount as offset, so callers reset it to 0 first to start over.
     */
    public void loadFirstPage() {
        loadPage(120);
    }

    public void loadPage(int pageSize) {
        this.requestId++;
        long currentRequestId = this.requestId;
        // Captured at call time so the callback knows whether this was the first page.
        int currentPageCount = this.pageCount;
        Single.fromCallable(() -> dataSource.pageRange(currentPageCount, pageSize))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .filter(ignored -> currentRequestId == requestId)
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(data -> {
                    // An empty result clears pages only for the first page or when nothing is
                    // loaded, so an empty later page keeps what is shown.
                    if (data.isEmpty()) {
                        if (currentPageCount == 0 || pagesSource.getValue() == null) {
                            pagesSource.setValue(new ArrayList<HistoryItem>());
                        }
                        loadingFlagSource.setValue(false);
                        return;
                    }
                    List newData = new ArrayList();
                    if (currentPageCount > 0 && pagesSource.getValue() != null) {
                        newData.addAll((Collection) pagesSource.getValue());
                    }
                    newData.addAll(data);
                    // Example: 120 loaded and a request for 120 returns 50, so pageCount becomes
                    // 170 and loadingFlag false because 50 < 120.
                    pageCount = newData.size();
                    pagesSource.setValue(newData);
                    loadingFlagSource.setValue(data.size() >= pageSize);
                }, error -> Logger.error(error));
    }

    public void openItem(int position, int tabType) {
        List items = (List) this.pagesSource.getValue();
        if (items != null && position >= 0 && position < items.size()) {
            addTab(((HistoryItem) items.get(position)).getUrl(), tabType);
        }
    }

    /**
     * Null or empty URLs are ignored; type 2 fires restored, and every other type fires
     * tabsChanged, which closes the fragment.
     */
    public void addTab(String url, int tabType) {
        if (url == null || url.isEmpty()) {
            return;
        }
        upsertTab(url, tabType);
        if (tabType != 2) {
            this.tabsChangedSource.sendNullEvent();
        } else {
            this.restoreSource.sendNullEvent();
        }
    }

    /**
     * tabsChanged fires if any folder has type 0 or 1; otherwise, including an empty list,
     * restored fires.
     */
    public void addTabs(List folders) {
        boolean hasDataType = false;
        for (FolderSelection folder : (List<FolderSelection>) folders) {
            if (!hasDataType && (folder.getType() == 1 || folder.getType() == 0)) {
                hasDataType = true;
            }
            upsertTab(folder.getUrl(), folder.getType());
        }
        if (hasDataType) {
            this.tabsChangedSource.sendNullEvent();
        } else {
            this.restoreSource.sendNullEvent();
        }
    }

    /**
     * Positions are removed one at a time from the live list, so each refers to the list after
     * earlier removals: [0, 0] removes the first two items. Returns true only when items remain.
     */
    public boolean removeItems(int[] positions, boolean keepEmpty) {
        List items = this.pagesSource.getValue() == null ? null : (List) this.pagesSource.getValue();
        if (items == null || positions == null || positions.length == 0 || positions.length > items.size()) {
            return false;
        }
        this.pageCount -= positions.length;
        int[] ids = new int[positions.length];
        for (int i = 0; i < positions.length; i++) {
            ids[i] = ((HistoryItem) items.remove(positions[i])).getId();
        }
        // A list emptied without keepEmpty triggers a reload through deleteItems; otherwise ids
        // are deleted in the background.
        boolean shouldRefresh = keepEmpty ? false : items.isEmpty();
        deleteItems(ids, shouldRefresh);
        if (!shouldRefresh && items.isEmpty()) {
            this.pagesSource.setValue(new ArrayList<>());
            return false;
        }
        return !shouldRefresh;
    }

    /**
     * Returns the removed item, or null when the position is invalid or the list became empty; in
     * that case the same list is set again to notify observers.
     */
    public HistoryItem removeItem(int position) {
        List items = (List) this.pagesSource.getValue();
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        this.pageCount--;
        HistoryItem item = (HistoryItem) items.remove(position);
        deleteRecord(item.getId());
        if (items.isEmpty()) {
            this.pagesSource.setValue(items);
            return null;
        }
        return item;
    }

    /**
     * An empty query goes back to paging from offset 0; otherwise up to 1024 matches replace
     * pages, with loadingFlag off so no further paging follows.
     */
    public void search(String query) {
        if (query == null || query.isEmpty()) {
            this.pageCount = 0;
            loadFirstPage();
            return;
        }
        this.requestId++;
        long currentRequestId = this.requestId;
        ((MaybeSubscribeProxy) Single.fromCallable(() -> this.dataSource.queryValues(query, 1024))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .filter(ignored -> currentRequestId == this.requestId)
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(data -> {
                    this.loadingFlagSource.setValue(false);
                    this.pagesSource.setValue(data);
                }, error -> Logger.error((Throwable) error));
    }

    public void setEditable(boolean editable) {
        this.editableSource.setValue(editable);
    }

    public void requestClear() {
        this.clearSource.sendNullEvent();
    }

    /**
     * Matches an existing tab by FolderSelection.equals; a match keeps its place and takes the new
     * type, otherwise the tab is appended.
     */
    public final void upsertTab(String url, int type) {
        FolderSelection tab = new FolderSelection(url, type);
        int index = this.tabs.indexOf(tab);
        if (index >= 0) {
            ((FolderSelection) this.tabs.get(index)).setType(type);
        } else {
            this.tabs.add(tab);
        }
    }

    public boolean updateBookmark(HistoryItem item) {
        DarkModeFlags.getInstance().setChanged(true);
        // A returned index of 0 counts as false, the same as a negative one.
        return dataSource.indexOfEntry(item) > 0;
    }

    public TabsViewModel(
            DataStore dataSource, BookmarkRepository bookmarkRepository, WebViewSettings arch) {
        this.tabs = new ArrayList();
        this.selectPageSource = new SingleEventLiveData();
        this.selectPageEvents = this.selectPageSource;
        this.tabsChangedSource = new SingleEventLiveData();
        this.tabsChanged = this.tabsChangedSource;
        this.restoreSource = new SingleEventLiveData();
        this.restored = this.restoreSource;
        this.loadingSource = new SingleEventLiveData();
        this.loading = this.loadingSource;
        this.clearSource = new SingleEventLiveData();
        this.clear = this.clearSource;
        this.editableSource = new androidx.lifecycle.MutableLiveData();
        this.editable = this.editableSource;
        this.pagesSource = new androidx.lifecycle.MutableLiveData();
        this.pages = this.pagesSource;
        this.pageCount = 0;
        this.loadingFlagSource = new androidx.lifecycle.MutableLiveData();
        this.loadingFlag = this.loadingFlagSource;
        this.dataSource = dataSource;
    }
}

/*
 * Dagger factory that builds a new BrowserTab on every get(), pulling each of nine dependencies
 * from a provider and casting it to the constructor's type. Providers are matched to constructor
 * arguments only by position. Several field names do not describe the type they supply, so the
 * casts in get() decide which provider yields what.
 */
package mark.via.browser;

import app.bookmark3.BookmarkRepository;
import javax.inject.Provider;
import contentfilter.ContentFilter;
import dagger.internal.Factory;
import app.store2.ItemStore;
import app.restore.TabStore;
import app.search.SuggestionManager;
import app.storage.WebViewSettings;
import app.store.DataStore;
import sync.SyncStore;

public final class PresenterFactory implements Factory {
    public final Provider bookmarkProvider;
    public final Provider downloadProvider;
    public final Provider historyProvider;
    public final Provider browserProvider;
    public final Provider sessionProvider;
    public final Provider tabsProvider;
    public final Provider hostProvider;
    public final Provider storageProvider;
    public final Provider navigationProvider;

    /**
     * This argument order, not the field declaration order, is the one create and callers must
     * follow.
     */
    public PresenterFactory(Provider browserProvider,
                            Provider tabsProvider,
                            Provider sessionProvider,
                            Provider navigationProvider,
                            Provider storageProvider,
                            Provider hostProvider,
                            Provider bookmarkProvider,
                            Provider downloadProvider,
                            Provider historyProvider) {
        this.browserProvider = browserProvider;
        this.tabsProvider = tabsProvider;
        this.sessionProvider = sessionProvider;
        this.navigationProvider = navigationProvider;
        this.storageProvider = storageProvider;
        this.hostProvider = hostProvider;
        this.bookmarkProvider = bookmarkProvider;
        this.downloadProvider = downloadProvider;
        this.historyProvider = historyProvider;
    }

    public static PresenterFactory create(Provider browserProvider,
                                          Provider tabsProvider,
                                          Provider sessionProvider,
                                          Provider navigationProvider,
                                          Provider storageProvider,
                                          Provider hostProvider,
                                          Provider bookmarkProvider,
                                          Provider downloadProvider,
                                          Provider historyProvider) {
        return new PresenterFactory(
                browserProvider,
                tabsProvider,
                sessionProvider,
                navigationProvider,
                storageProvider,
                hostProvider,
                bookmarkProvider,
                downloadProvider,
                historyProvider
        );
    }

    /**
     * Plain pass-through to the BrowserTab constructor in the same order. The parameter names are
     * positional and do not describe their types.
     */
    public static BrowserTab newPresenter(BrowserCallbacks view,
                                            WebViewSettings tabs,
                                            DataStore params,
                                            ItemStore history,
                                            ContentFilter restore,
                                            SyncStore shortcuts,
                                            BookmarkRepository sync,
                                            SuggestionManager app,
                                            TabStore bookmarks) {
        return new BrowserTab(
                view, tabs, params, history, restore, shortcuts, sync, app, bookmarks);
    }

    @Override
    public BrowserTab get() {
        // Every provider is asked again on each call, so whether dependencies are shared is up to
        // the providers. The mapping is: browser to BrowserCallbacks, tabs to WebViewSettings,
        // session to DataStore, navigation to ItemStore, storage to ContentFilter, host to
        // SyncStore, bookmark to BookmarkRepository, download to SuggestionManager, and history to
        // TabStore.
        return newPresenter(
                (BrowserCallbacks) browserProvider.get(),
                (WebViewSettings) tabsProvider.get(),
                (DataStore) sessionProvider.get(),
                (ItemStore) navigationProvider.get(),
                (ContentFilter) storageProvider.get(),
                (SyncStore) hostProvider.get(),
                (BookmarkRepository) bookmarkProvider.get(),
                (SuggestionManager) downloadProvider.get(),
                (TabStore) historyProvider.get()
        );
    }
}

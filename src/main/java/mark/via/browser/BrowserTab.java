package mark.via.browser;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.bookmark3.BookmarkRepository;
import app.restore.TabStore;
import app.search.SuggestionManager;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;
import app.webview.ResourceInterceptClient;

import contentfilter.ContentFilter;

import sync.SyncStore;

/**
 * The browser screen's presenter as the app component builds it per screen (PresenterFactory):
 * the screen's callbacks with the app-wide stores the screen works with. It answers its tabs'
 * requests through the content filter (ResourceInterceptClient asks it).
 */
public class BrowserTab implements ResourceInterceptClient.ResourceInterceptCallback {
    public final BrowserCallbacks view;
    public final WebViewSettings settings;
    public final DataStore dataStore;
    public final ItemStore siteConfigs;
    public final ContentFilter contentFilter;
    public final SyncStore syncStore;
    public final BookmarkRepository bookmarks;
    public final SuggestionManager suggestions;
    public final TabStore closedTabs;
    /**
     * Whether the blocker answered a request of the page on screen.
     */
    public boolean adBlocked;

    public BrowserTab(BrowserCallbacks view, WebViewSettings settings, DataStore dataStore, ItemStore siteConfigs,
                      ContentFilter contentFilter, SyncStore syncStore, BookmarkRepository bookmarks,
                      SuggestionManager suggestions, TabStore closedTabs) {
        this.view = view;
        this.settings = settings;
        this.dataStore = dataStore;
        this.siteConfigs = siteConfigs;
        this.contentFilter = contentFilter;
        this.syncStore = syncStore;
        this.bookmarks = bookmarks;
        this.suggestions = suggestions;
        this.closedTabs = closedTabs;
    }

    @Override // app.webview.ResourceInterceptClient.ResourceInterceptCallback
    public WebResourceResponse interceptResourceRequest(WebResourceRequest request, String url, String baseUrl) {
        return settings.isContentFilterEnabled() ? contentFilter.interceptRequest(request, url, baseUrl) : null;
    }

    @Override // app.webview.ResourceInterceptClient.ResourceInterceptCallback
    public void onAdBlockStateChanged(boolean isAdBlockEnabled) {
        adBlocked = isAdBlockEnabled;
    }
}

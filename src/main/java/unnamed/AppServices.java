/*
 * Gives static access to the application's dependency component and the objects it provides. Every
 * getter reads BrowserApp.getAppComponent() directly, so the component must be ready before any of
 * them is called. The Activity and Context parameters are used only to cast the application
 * context to BrowserApp, and that cast throws ClassCastException if the application is another
 * class. Getter names do not always match the accessor they call, so go by the returned type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import app.bookmark3.BookmarkRepository;
import app.chat.CopilotStore;
import app.di.AppComponent;
import app.font.FontDirectory;
import app.pass.PassService;
import app.restore.TabStore;
import app.storage.WebViewPackageInfo;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;

import contentfilter.ContentFilter;

import mark.via.BrowserApp;

import userscripts.UserScriptManager;

public abstract class AppServices {

    public static AppComponent getAppComponentFromActivity(Activity activity) {
        // The cast result is unused; the same static component comes back whichever activity is
        // passed.
        BrowserApp application = (BrowserApp) activity.getApplicationContext();
        return BrowserApp.getAppComponent();
    }

    public static AppComponent getAppComponentFromContext(Context appContext) {
        BrowserApp application = (BrowserApp) appContext.getApplicationContext();
        return BrowserApp.getAppComponent();
    }

    public static ContentFilter getBookmarkManager() {
        return BrowserApp.getAppComponent().getCore();
    }

    public static BookmarkRepository getCookieManager() {
        return BrowserApp.getAppComponent().getSyncManager();
    }

    public static CopilotStore getDownloadManager() {
        return BrowserApp.getAppComponent().getConnectivity();
    }

    public static DataStore getHistoryManager() {
        return BrowserApp.getAppComponent().getTaskRunner();
    }

    public static TabStore getTabManager() {
        return BrowserApp.getAppComponent().getCookieManager();
    }

    public static io.noties.markwon.Markwon getProfileManager() {
        return BrowserApp.getAppComponent().getImageLoader();
    }

    public static PassService getSearchManager() {
        return BrowserApp.getAppComponent().getSiteFilter();
    }

    public static WebViewSettings getSettingsStore() {
        return BrowserApp.getAppComponent().getSettings();
    }

    public static ItemStore getWebViewFactory() {
        return BrowserApp.getAppComponent().getDownloads();
    }

    public static FontDirectory getNetworkMonitor() {
        return BrowserApp.getAppComponent().getFontStore();
    }

    public static UserScriptManager getUpdateChecker() {
        return BrowserApp.getAppComponent().getCacheHandler();
    }

    public static androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        return BrowserApp.getAppComponent().getViewModelFactory();
    }

    public static WebViewPackageInfo getSessionStore() {
        return BrowserApp.getAppComponent().getAppInfo();
    }
}

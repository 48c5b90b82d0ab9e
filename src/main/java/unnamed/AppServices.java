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

import app.storage.WebViewSettings;

import mark.via.BrowserApp;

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

    public static FilterManager getBookmarkManager() {
        return BrowserApp.getAppComponent().filterManager();
    }

    public static FileRepository getCookieManager() {
        return BrowserApp.getAppComponent().fileRepository();
    }

    public static SuggestionRepository getDownloadManager() {
        return BrowserApp.getAppComponent().suggestionRepository();
    }

    public static ItemRepository getHistoryManager() {
        return BrowserApp.getAppComponent().itemRepository();
    }

    public static TabManager getTabManager() {
        return BrowserApp.getAppComponent().tabManager();
    }

    public static ProfileManager getProfileManager() {
        return BrowserApp.getAppComponent().profileManager();
    }

    public static DataManager getSearchManager() {
        return BrowserApp.getAppComponent().dataManager();
    }

    public static WebViewSettings getSettingsStore() {
        return BrowserApp.getAppComponent().getSettings();
    }

    public static DataRepository getWebViewFactory() {
        return BrowserApp.getAppComponent().dataRepository();
    }

    public static FileStore getNetworkMonitor() {
        return BrowserApp.getAppComponent().fileStore();
    }

    public static RemoteSource getUpdateChecker() {
        return BrowserApp.getAppComponent().remoteSource();
    }

    public static androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        return BrowserApp.getAppComponent().lifecycleFactory();
    }

    public static WebViewProviderInfo getSessionStore() {
        return BrowserApp.getAppComponent().webViewProviderInfo();
    }
}

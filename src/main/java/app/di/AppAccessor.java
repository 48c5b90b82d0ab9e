/*
 * Static shortcuts that let code without an injected component reach app-wide objects. Every
 * method fetches the component from the static BrowserApp.getAppComponent() on each call and keeps
 * no reference of its own. The return type and the AppComponent getter called, not the method
 * name, say what each method yields. Several methods reach the same getter: getPreferences,
 * getSettings, getInstance and getWebViewSettings all return getSettings(). The two context-taking
 * methods cast the application context first, and getComponent and get go through them.
 */
package app.di;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import app.bookmark3.BookmarkRepository;
import app.chat.CopilotStore;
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

public abstract class AppAccessor {
    public static AppComponent getAppFromActivity(Activity activity) {
        // The cast fails fast if the application is not a BrowserApp.
        BrowserApp app = (BrowserApp) activity.getApplicationContext();
        // Returns the static component, so the passed activity matters only for the cast above.
        return BrowserApp.getAppComponent();
    }

    public static AppComponent getAppFromContext(Context context) {
        // The cast fails fast if the application is not a BrowserApp.
        BrowserApp app = (BrowserApp) context.getApplicationContext();
        // Works like getAppFromActivity, but the application context comes from any Context.
        return BrowserApp.getAppComponent();
    }

    /**
     * Yields the ContentFilter from getCore(). Like every getter here, it asks BrowserApp for the
     * component afresh on each call.
     */
    public static ContentFilter getDataStore() {
        return BrowserApp.getAppComponent().getCore();
    }

    public static BookmarkRepository getSearchEngine() {
        return BrowserApp.getAppComponent().getSyncManager();
    }

    /**
     * Returns the same object as getCopilotStore, since both call getConnectivity().
     */
    public static CopilotStore getAppState() {
        return BrowserApp.getAppComponent().getConnectivity();
    }

    public static DataStore getRepository() {
        return BrowserApp.getAppComponent().getTaskRunner();
    }

    public static FontDirectory getUpdateChecker() {
        return BrowserApp.getAppComponent().getFontStore();
    }

    public static io.noties.markwon.Markwon getThemeResolver() {
        return BrowserApp.getAppComponent().getImageLoader();
    }

    /**
     * getContentBlocker, getPassStore and getPasswordService all return getSiteFilter(), the
     * PassService binding.
     */
    public static PassService getContentBlocker() {
        return BrowserApp.getAppComponent().getSiteFilter();
    }

    public static WebViewSettings getPreferences() {
        return BrowserApp.getAppComponent().getSettings();
    }

    /**
     * Returns the same ItemStore as getSiteConfigs, through getDownloads().
     */
    public static ItemStore getProfileRepository() {
        return BrowserApp.getAppComponent().getDownloads();
    }

    /**
     * Yields the TabStore from getCookieManager().
     */
    public static TabStore getAdBlocker() {
        return BrowserApp.getAppComponent().getCookieManager();
    }

    public static sync.SyncStore getSyncStore() {
        return BrowserApp.getAppComponent().getSyncStore();
    }

    /**
     * Yields the UserScriptManager from getCacheHandler().
     */
    public static UserScriptManager getShortcuts() {
        return BrowserApp.getAppComponent().getCacheHandler();
    }

    public static ViewModelProvider.Factory getViewModelFactory() {
        return BrowserApp.getAppComponent().getViewModelFactory();
    }

    /**
     * Yields the WebViewPackageInfo from getAppInfo().
     */
    public static WebViewPackageInfo getSessionStore() {
        return BrowserApp.getAppComponent().getAppInfo();
    }

    /**
     * getComponent and get both delegate to getAppFromContext, so they make the same cast and
     * return the same static component.
     */
    public static AppComponent getComponent(Context context) {
        return getAppFromContext(context);
    }

    public static AppComponent get(Context context) {
        return getAppFromContext(context);
    }

    public static WebViewSettings getSettings() {
        return BrowserApp.getAppComponent().getSettings();
    }

    public static WebViewSettings getInstance() {
        return BrowserApp.getAppComponent().getSettings();
    }

    public static WebViewSettings getWebViewSettings() {
        return BrowserApp.getAppComponent().getSettings();
    }

    public static CopilotStore getCopilotStore() {
        return BrowserApp.getAppComponent().getConnectivity();
    }

    public static FontDirectory getFontDirectory() {
        return BrowserApp.getAppComponent().getFontStore();
    }

    public static PassService getPassStore() {
        return BrowserApp.getAppComponent().getSiteFilter();
    }

    public static PassService getPasswordService() {
        return BrowserApp.getAppComponent().getSiteFilter();
    }

    public static ItemStore getSiteConfigs() {
        return BrowserApp.getAppComponent().getDownloads();
    }
}

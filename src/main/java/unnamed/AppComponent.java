/*
 * Dependency component for the application. Its register and inject methods receive settings
 * fragments, a ProviderHost and the Shell. Its getters expose shared stores, repositories and
 * managers, each identified only by its declared return type.
 */
package unnamed;

import app.storage.WebViewSettings;
import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import mark.via.Shell;

public interface AppComponent {
    void registerPlugin(GeneralSettingsFragment fragment);

    void registerHandler(FilterEditorFragment fragment);

    void registerListener(ProxySettingsFragment fragment);

    void registerFilter(SubscriptionListFragment fragment);

    void registerObserver(ItemListFragment fragment);

    void registerTask(AccountSettingsFragment fragment);

    void registerAction(BackupSettingsFragment fragment);

    void registerCallback(OptionsFragment fragment);

    void registerReceiver(SyncSettingsFragment fragment);

    void registerProvider(ProviderHost host);

    void injectShell(Shell shell);

    WebViewSettings getSettingsStore();

    WebViewProviderInfo getThemeManager();

    FileRepository getStorage();

    androidx.lifecycle.ViewModelProvider.Factory getLifecycleFactory();

    SuggestionRepository getEventBus();

    FilterManager getSessionStore();

    RemoteSource getBookmarkStore();

    DataRepository getDownloader();

    mark.via.browser.mediator.BrowserMediator getBrowserMediator();

    DataManager getHistoryStore();

    ItemRepository getConfig();

    FileStore getNotifier();

    PageLoader.Factory getPageLoader();

    TabManager getTabManager();

    CacheManager getCacheManager();

    /**
     * Builds the component from the Application instance.
     */
    interface Factory {
        AppComponent create(Application application);
    }
}

/*
 * Declares the app's dependency graph: a Factory builds it from the Application, getter methods
 * hand out shared services such as the content filter, settings, sync store and Markwon renderer,
 * and inject methods fill in the members of specific screens and services. The default inject
 * overloads let a screen call inject(this), and Java picks the matching overload by the argument's
 * static type, which then forwards to the differently named inject method. Only some of the
 * injected types have such an overload. The rest must be passed to their own named inject method.
 */
package app.di;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import app.bookmark3.BookmarkRepository;
import app.calc.BrowserService;
import app.chat.CopilotStore;
import app.filters.ui.ContentBlockFragment;
import app.filters.ui.FilterEditorFragment;
import app.filters.ui.SubscriptionFragment;
import app.font.FontDirectory;
import app.pages.ViewEvents;
import app.pass.PassService;
import app.restore.TabStore;
import app.storage.WebViewPackageInfo;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;
import app.syncing.SyncSettingsFragment;
import app.ui.AccountFragment;
import app.ui.FlagsFragment;
import app.ui.GeneralSettingsFragment;
import app.ui.ProxyFragment;
import app.ui.WordListFragment;

import contentfilter.ContentFilter;

import mark.via.Shell;
import mark.via.browser.AttachCallback;
import mark.via.browser.ClosedTabsFragment;

import userscripts.UserScriptManager;

public interface AppComponent {
    /**
     * Builds the component from the running Application. AppModule needs a Context, and
     * provideContext derives it from an Application.
     */
    interface Factory {
        AppComponent create(Application app);
    }

    /**
     * Each getter hands out one object from the graph. The return type, not the method name, says
     * what that object is.
     */
    ContentFilter getCore();
    WebViewSettings getSettings();
    WebViewPackageInfo getAppInfo();
    DataStore getTaskRunner();
    UserScriptManager getCacheHandler();
    sync.SyncStore getSyncStore();
    CopilotStore getConnectivity();
    TabStore getCookieManager();
    ViewEvents.Provider getHistory();
    FontDirectory getFontStore();
    BookmarkRepository getSyncManager();
    io.noties.markwon.Markwon getImageLoader();
    AttachCallback.Factory getTabManager();
    ItemStore getDownloads();
    PassService getSiteFilter();
    ViewModelProvider.Factory getViewModelFactory();

    /**
     * Each inject method fills in the members of the object passed to it. Choose the method by its
     * parameter type, since the method names do not describe the type they take.
     */
    void injectReceiver(ProxyFragment proxyFragment);
    void injectAdapter(WordListFragment wordListFragment);
    void injectBrowserService(BrowserService browserService);
    void injectFragment(FilterEditorFragment filterEditorFragment);
    void injectSettingsView(SubscriptionFragment subscriptionFragment);
    void injectDialogHelper(ContentBlockFragment contentBlockFragment);
    void injectProvider(FlagsFragment themeActivity);
    void injectPresenter(SyncSettingsFragment syncSettingsFragment);
    void injectHandler(AccountFragment accountFragment);
    void injectShell(Shell settingsFragment);
    void injectDelegate(ClosedTabsFragment closedTabsFragment);
    void injectDialog(GeneralSettingsFragment generalSettingsFragment);

    /**
     * The names the screens call; each goes to the inject method above for the same type.
     */
    default void inject(AccountFragment accountFragment) {
        injectHandler(accountFragment);
    }

    default void inject(ContentBlockFragment contentBlockFragment) {
        injectDialogHelper(contentBlockFragment);
    }

    default void inject(FilterEditorFragment filterEditorFragment) {
        injectFragment(filterEditorFragment);
    }

    default void inject(GeneralSettingsFragment generalSettingsFragment) {
        injectDialog(generalSettingsFragment);
    }

    default void inject(SubscriptionFragment subscriptionFragment) {
        injectSettingsView(subscriptionFragment);
    }

    default void inject(WordListFragment wordListFragment) {
        injectAdapter(wordListFragment);
    }

    default void inject(ClosedTabsFragment closedTabsFragment) {
        injectDelegate(closedTabsFragment);
    }

    default void inject(SyncSettingsFragment syncSettingsFragment) {
        injectPresenter(syncSettingsFragment);
    }

    /**
     * Unlike the overloads above, this method has its own name. A FlagsFragment therefore cannot
     * be passed to inject() and must call this method or injectProvider.
     */
    default void injectFlagsFragment(FlagsFragment flagsFragment) {
        injectProvider(flagsFragment);
    }
}

package app.di;

import android.app.Application;

import androidx.lifecycle.a0_2;

import app.bookmark.BookmarkEditViewModel;
import app.bookmark.BookmarkEditViewModelFactory;
import app.bookmark.edit.EditBookmarkViewModelFactory;
import app.bookmark.edit.FolderEditViewModel;
import app.bookmark.edit.FolderEditViewModelFactory;
import app.bookmark.edit.FolderViewModel;
import app.bookmark.edit.FolderViewModelFactory;
import app.bookmark2.FileListViewModel;
import app.bookmark2.FileListViewModelFactory;
import app.bookmark3.BookmarkRepository;
import app.bookmark3.BookmarkRepositoryProvider;
import app.bookmark3.BookmarkSyncServiceProvider;
import app.bookmarks.BookmarkStoreProvider;
import app.calc.Binder;
import app.calc.BrowserService;
import app.chat.CopilotStore;
import app.chat2.ChatViewModel;
import app.chat2.ChatViewModelFactory;
import app.data.conf.DomainConfigStoreFactory;
import app.data.history.HistoryDaoFactory;
import app.favorites.FavoriteDaoProvider;
import app.filters.ui.ContentBlockFragment;
import app.filters.ui.ContentBlockFragmentInjector;
import app.filters.ui.FilterEditorFragment;
import app.filters.ui.FilterEditorInjector;
import app.filters.ui.SubscriptionFragment;
import app.filters.ui.SubscriptionFragmentInjector;
import app.font.FontDirectory;
import app.info.AppInfoProviderFactory;
import app.pages.DownloadViewModel;
import app.pages.DownloadViewModelFactory;
import app.pages.PageListBinder;
import app.pages.PageListFragment;
import app.pages.ViewEvents;
import app.pass.PassService;
import app.proxy.ProxyManager;
import app.restore.CachedTabListProvider;
import app.restore.SqliteTabStoreProvider;
import app.restore.TabStore;
import app.resources.ids.HttpResponse;
import app.script3.ScriptViewModel;
import app.script3.ScriptViewModelProvider;
import app.search.SuggestionManager;
import app.settings.ui.BoolSettingsViewModel;
import app.settings.ui.BoolSettingsViewModelFactory;
import app.settings.ui.BooleanPermissionViewModel;
import app.settings.ui.BooleanPermissionViewModelFactory;
import app.settings.ui.BrowserSettingsFactory;
import app.settings.ui.DomainPolicyViewModel;
import app.settings.ui.DomainPolicyViewModelFactory;
import app.settings.ui.DomainRulesViewModel;
import app.settings.ui.FilterViewModel;
import app.settings.ui.FilterViewModelFactory;
import app.settings.ui.ModeSettingsViewModel;
import app.settings.ui.RepoProviderFactory;
import app.settings.ui.ScriptFilterViewModel;
import app.settings.ui.ScriptFilterViewModelFactory;
import app.settings.ui.SearchViewModelFactory;
import app.settings.ui.SiteListViewModel;
import app.settings.ui.SiteListViewModel2;
import app.settings.ui.SiteListViewModel_Factory;
import app.settings.ui.SitePermissionViewModel;
import app.settings.ui.SitePermissionViewModelFactory;
import app.settings.ui.SiteValueViewModel;
import app.settings.ui.SiteValueViewModel_Factory;
import app.settings.ui.UrlRuleViewModel;
import app.settings.ui.UrlRuleViewModelFactory;
import app.settings.ui.UserAgentViewModel;
import app.settings.ui.UserAgentViewModelFactory;
import app.settings3.SqliteSettingsDaoProvider;
import app.store.CompositeDataStoreFactory;
import app.store.DataStore;
import app.store2.ItemStore;
import app.store2.ItemStoreProvider;
import app.storage.WebViewPackageInfo;
import app.storage.WebViewSettings;
import app.syncing.SyncSettingsBinder;
import app.syncing.SyncSettingsFragment;
import app.tabs.TabsViewModel;
import app.tabs.TabsViewModelProvider;
import app.text.ImageLoader;
import app.ui.AccountFragment;
import app.ui.FieldBinder;
import app.ui.FlagsFragment;
import app.ui.FlagsFragmentInjector;
import app.ui.FragmentFieldSetter;
import app.ui.GeneralSettingsFragment;
import app.ui.ItemBinder;
import app.ui.PresenterBinder;
import app.ui.ProxyFragment;
import app.ui.WordListFragment;
import contentfilter.ContentFilter;
import database.DatabaseFactory;
import download.DownloadCacheFactory;
import download.LocalDownloadSourceFactory;
import mark.via.Shell;
import mark.via.browser.AttachCallback;
import mark.via.browser.BrowserCallbacks;
import mark.via.browser.BrowserTab;
import mark.via.browser.ClosedTabsFragment;
import mark.via.browser.PresenterFactory;
import mark.via.browser.PresenterWiring;
import mark.via.browser.TabListFragment;
import mark.via.browser.TabStoreInjector;
import searches.SearchDaoFactory;
import sync.SyncStore;
import userscripts.Shortcuts;

/**
 * App-wide component. The constructor wires every binding once through initBindings, and the
 * AppComponent methods below return those bindings or fill fragment fields. The fields are public
 * and the inner classes are non-static, so TabComponent and BrowserComponent reach these bindings
 * through AppComponent2.this.
 */
public final class AppComponent2 implements AppComponent {
    /**
     * The casts at the use sites, not the field names, tell what each binding yields. dataStore
     * gives ContentFilter, preferences WebViewSettings, sessionStore WebViewPackageInfo,
     * repository DataStore, and profileRepository ItemStore. webStorage gives SyncStore,
     * appShortcuts Shortcuts, searchEngine BookmarkRepository, adBlocker TabStore, and
     * hostResolver SuggestionManager. appState gives CopilotStore, notificationManager
     * ProxyManager, updateChecker FontDirectory, and contentBlocker PassService.
     */
    public c7.a_2 applicationHolder;
    public c7.a_2 appContext;
    public c7.a_2 preferences;
    public c7.a_2 sessionStore;
    public c7.a_2 dataStore;
    public c7.a_2 database;
    public c7.a_2 bookmarkRepo;
    public c7.a_2 historyRepo;
    public c7.a_2 downloadRepo;
    public c7.a_2 searchRepo;
    public c7.a_2 proxyRepo;
    public c7.a_2 repository;
    public c7.a_2 profileDao;
    public c7.a_2 profileRepository;
    public c7.a_2 webStorage;
    public c7.a_2 appShortcuts;
    public c7.a_2 searchEngineDao;
    public c7.a_2 searchEngine;
    public c7.a_2 hostResolver;
    public c7.a_2 userAgentStore;
    public c7.a_2 adBlockDao;
    public c7.a_2 adBlocker;
    public c7.a_2 tabManager;
    public c7.a_2 historyManager;
    public c7.a_2 downloadManager;
    public c7.a_2 sessionManager;
    public c7.a_2 cookieManager;
    public c7.a_2 pageTextSearch;
    public c7.a_2 searchController;
    public c7.a_2 menuController;
    public c7.a_2 uploadHandler;
    public c7.a_2 dialogController;
    public c7.a_2 permissionController;
    public c7.a_2 settingsController;
    public c7.a_2 blockController;
    public c7.a_2 hostController;
    public c7.a_2 viewModelFactoryProvider;
    public c7.a_2 themeController;
    public c7.a_2 sidebarController;
    public c7.a_2 tabController;
    public c7.a_2 keyboardController;
    public c7.a_2 bridgeController;
    public c7.a_2 appState;
    public c7.a_2 imageLoader;
    public c7.a_2 menuBuilder;
    public c7.a_2 viewModelMapBuilder;
    public c7.a_2 viewModelFactory;
    public c7.a_2 notificationManager;
    public c7.a_2 updateChecker;
    public c7.a_2 contentBlocker;

    public AppComponent2(AppModule iConfig, Application application) {
        initBindings(iConfig, application);
    }

    /**
     * BrowserComponent.initTab reads app-wide bindings through these static getters, and
     * TabComponent reads getAppContext the same way.
     */
    public static c7.a_2 getSearchEngine(AppComponent2 component) {
        return component.searchEngine;
    }

    public static c7.a_2 getHostResolver(AppComponent2 component) {
        return component.hostResolver;
    }

    public static c7.a_2 getAdBlocker(AppComponent2 component) {
        return component.adBlocker;
    }

    public static c7.a_2 getAppContext(AppComponent2 component) {
        return component.appContext;
    }

    public static c7.a_2 getPreferences(AppComponent2 component) {
        return component.preferences;
    }

    public static c7.a_2 getRepository(AppComponent2 component) {
        return component.repository;
    }

    public static c7.a_2 getProfileRepository(AppComponent2 component) {
        return component.profileRepository;
    }

    public static c7.a_2 getDataStore(AppComponent2 component) {
        return component.dataStore;
    }

    public static c7.a_2 getWebStorage(AppComponent2 component) {
        return component.webStorage;
    }

    /**
     * Each create call on the returned factory builds a separate component.
     */
    public static AppComponent.Factory newFactory() {
        return new AppComponentFactory();
    }

    /**
     * Order matters because each line reads fields assigned on earlier lines. A field read before
     * its assignment is still null, so moving a line above its inputs hands a null provider to the
     * factory. For example, repository needs the five DAO providers, each built from database, and
     * database needs appContext.
     */
    public final void initBindings(AppModule iConfig, Application application) {
        // The application goes through d6.e_2.a, while the bindings derived from it go through
        // d6.c_2.a.
        this.applicationHolder = d6.e_2.a(application);
        this.appContext = d6.c_2.a(AppModule_ProvideContextFactory.create(iConfig, this.applicationHolder));
        this.preferences = d6.c_2.a(AppModule_ProvideSettingsFactory.create(iConfig, this.appContext));
        this.sessionStore = d6.c_2.a(AppModule_ProvideAppInfoFactory.create(iConfig, this.appContext));
        this.dataStore = d6.c_2.a(AppModule_ProvideAppCoreFactory.create(iConfig, this.appContext, this.preferences, this.sessionStore));
        this.database = d6.c_2.a(DatabaseFactory.create(this.appContext));
        this.bookmarkRepo = d6.c_2.a(BookmarkStoreProvider.create(this.database));
        this.historyRepo = d6.c_2.a(HistoryDaoFactory.of(this.database));
        this.downloadRepo = d6.c_2.a(FavoriteDaoProvider.create(this.database));
        this.searchRepo = d6.c_2.a(SearchDaoFactory.of(this.database));
        this.proxyRepo = d6.c_2.a(SqliteSettingsDaoProvider.of(this.database));
        // This binding is the DataStore returned by getTaskRunner. It combines the five
        // database-backed providers assigned just above.
        this.repository = d6.c_2.a(CompositeDataStoreFactory.of(this.bookmarkRepo, this.historyRepo, this.downloadRepo, this.searchRepo, this.proxyRepo));
        this.profileDao = d6.c_2.a(DomainConfigStoreFactory.of(this.database));
        this.profileRepository = d6.c_2.a(ItemStoreProvider.of(this.profileDao));
        this.webStorage = d6.c_2.a(AppModule_ProvideSyncManagerFactory.create(iConfig, this.appContext, this.preferences));
        this.appShortcuts = d6.c_2.a(AppModule_ProvideCacheHandlerFactory.create(iConfig, this.appContext, this.preferences));
        this.searchEngineDao = d6.c_2.a(BookmarkSyncServiceProvider.create(this.database));
        this.searchEngine = d6.c_2.a(BookmarkRepositoryProvider.create(this.searchEngineDao));
        this.hostResolver = d6.c_2.a(AppModule_ProvideDownloaderFactory.create(iConfig));
        this.userAgentStore = d6.c_2.a(AppInfoProviderFactory.create(this.appContext));
        this.adBlockDao = d6.c_2.a(SqliteTabStoreProvider.of(this.database));
        // Both userAgentStore and adBlockDao must already be assigned here.
        this.adBlocker = d6.c_2.a(CachedTabListProvider.of(this.userAgentStore, this.adBlockDao));
        // This field, the ones down to bridgeController, and menuBuilder hold view model providers
        // not passed through d6.c_2.a. They are read only when building viewModelMapBuilder, where
        // the map key, not the field name, says which model each one makes.
        this.tabManager = TabsViewModelProvider.create(this.repository, this.searchEngine, this.preferences);
        this.historyManager = SiteListViewModel_Factory.create(this.profileRepository, this.preferences);
        this.downloadManager = SearchViewModelFactory.create(this.profileRepository, this.preferences);
        this.sessionManager = UserAgentViewModelFactory.create(this.repository, this.profileRepository, this.preferences);
        this.cookieManager = RepoProviderFactory.create(this.profileRepository, this.preferences);
        this.pageTextSearch = UrlRuleViewModelFactory.create(this.profileRepository, this.preferences);
        this.searchController = BooleanPermissionViewModelFactory.create(this.profileRepository, this.preferences);
        this.menuController = FilterViewModelFactory.create(this.profileRepository, this.preferences);
        this.uploadHandler = DomainPolicyViewModelFactory.create(this.profileRepository, this.preferences);
        this.dialogController = BrowserSettingsFactory.create(this.profileRepository, this.preferences);
        this.permissionController = SitePermissionViewModelFactory.create(this.profileRepository, this.preferences);
        this.settingsController = SiteValueViewModel_Factory.create(this.profileRepository, this.preferences);
        this.blockController = BoolSettingsViewModelFactory.create(this.profileRepository, this.preferences);
        this.hostController = ScriptFilterViewModelFactory.create(this.profileRepository, this.preferences);
        this.viewModelFactoryProvider = BookmarkEditViewModelFactory.create(this.repository, this.searchEngine);
        this.themeController = EditBookmarkViewModelFactory.create(this.repository, this.searchEngine);
        this.sidebarController = FolderEditViewModelFactory.of(this.searchEngine);
        this.tabController = FileListViewModelFactory.of(this.searchEngine, this.preferences);
        this.keyboardController = FolderViewModelFactory.create(this.searchEngine);
        this.bridgeController = ScriptViewModelProvider.of(this.appShortcuts);
        // appState and imageLoader sit among the view model providers because menuBuilder takes
        // both. They must be assigned before ChatViewModelFactory.create.
        this.appState = d6.c_2.a(AppModule_ProvideConnectivityFactory.create(iConfig, this.appContext));
        this.imageLoader = d6.c_2.a(AppModule_ProvideImageLoaderFactory.create(iConfig, this.appContext));
        this.menuBuilder = ChatViewModelFactory.create(this.preferences, this.appState, this.imageLoader);
        // The 21 passed to d6.f_2.b equals the number of chained c(...) entries, so keep the two
        // in step when adding or removing a view model. Two classes are named
        // BookmarkEditViewModel, so the one in app.bookmark.edit is fully qualified to keep the
        // keys distinct.
        this.viewModelMapBuilder = d6.f_2.b(21).c(TabsViewModel.class, this.tabManager).c(SiteListViewModel.class, this.historyManager).c(SiteListViewModel2.class, this.downloadManager).c(UserAgentViewModel.class, this.sessionManager).c(ModeSettingsViewModel.class, this.cookieManager).c(UrlRuleViewModel.class, this.pageTextSearch).c(BooleanPermissionViewModel.class, this.searchController).c(FilterViewModel.class, this.menuController).c(DomainPolicyViewModel.class, this.uploadHandler).c(DomainRulesViewModel.class, this.dialogController).c(SitePermissionViewModel.class, this.permissionController).c(SiteValueViewModel.class, this.settingsController).c(BoolSettingsViewModel.class, this.blockController).c(ScriptFilterViewModel.class, this.hostController).c(BookmarkEditViewModel.class, this.viewModelFactoryProvider).c(app.bookmark.edit.BookmarkEditViewModel.class, this.themeController).c(FolderEditViewModel.class, this.sidebarController).c(FileListViewModel.class, this.tabController).c(FolderViewModel.class, this.keyboardController).c(ScriptViewModel.class, this.bridgeController).c(ChatViewModel.class, this.menuBuilder).b();
        // This must come after viewModelMapBuilder, which it takes as input.
        this.viewModelFactory = d6.c_2.a(ViewModelFactoryProvider.of(this.viewModelMapBuilder));
        this.notificationManager = d6.c_2.a(AppModule_ProvideProxyConfigFactory.create(iConfig, this.appContext));
        this.updateChecker = d6.c_2.a(AppModule_ProvideFontStoreFactory.create(iConfig, this.appContext));
        this.contentBlocker = d6.c_2.a(AppModule_ProvideSiteFilterFactory.create(iConfig, this.appContext, this.preferences));
    }

    /**
     * Each inject method reads the providers at call time, sets the fragment's fields, and returns
     * the same instance it was given.
     */
    public final AccountFragment injectBase(AccountFragment accountFragment) {
        ItemBinder.setPrimary(accountFragment, (ContentFilter) this.dataStore.get());
        ItemBinder.setSecondary(accountFragment, (WebViewSettings) this.preferences.get());
        return accountFragment;
    }

    /**
     * injectDialog is overloaded. This ContentBlockFragment version is the one injectDialogHelper
     * reaches, while the interface method injectDialog(GeneralSettingsFragment) forwards to
     * injectService. Java picks the overload by the argument's static type, so changing a
     * parameter type can redirect a call.
     */
    public final ContentBlockFragment injectDialog(ContentBlockFragment contentBlockFragment) {
        ContentBlockFragmentInjector.setSettings(contentBlockFragment, (ContentFilter) this.dataStore.get());
        ContentBlockFragmentInjector.setPreferences(contentBlockFragment, (WebViewSettings) this.preferences.get());
        return contentBlockFragment;
    }

    public final FilterEditorFragment injectFragment2(FilterEditorFragment filterEditorFragment) {
        FilterEditorInjector.injectPresenter(filterEditorFragment, (ContentFilter) this.dataStore.get());
        return filterEditorFragment;
    }

    public final GeneralSettingsFragment injectService(GeneralSettingsFragment generalSettingsFragment) {
        FragmentFieldSetter.setSettings(generalSettingsFragment, (WebViewSettings) this.preferences.get());
        FragmentFieldSetter.setAdapter(generalSettingsFragment, (ContentFilter) this.dataStore.get());
        FragmentFieldSetter.setSubtitle(generalSettingsFragment, (BookmarkRepository) this.searchEngine.get());
        return generalSettingsFragment;
    }

    /**
     * injectProvider calls this FlagsFragment overload of injectReceiver. The ProxyFragment
     * overload is the interface method that forwards to injectProxy.
     */
    public final FlagsFragment injectReceiver(FlagsFragment flagsFragment) {
        FlagsFragmentInjector.setSettings(flagsFragment, (WebViewSettings) this.preferences.get());
        return flagsFragment;
    }

    public final ProxyFragment injectProxy(ProxyFragment proxyFragment) {
        PresenterBinder.setPresenter(proxyFragment, (ProxyManager) this.notificationManager.get());
        return proxyFragment;
    }

    public final ClosedTabsFragment injectHelper(ClosedTabsFragment closedTabsFragment) {
        TabStoreInjector.injectTabStore(closedTabsFragment, (TabStore) this.adBlocker.get());
        return closedTabsFragment;
    }

    public final Shell injectShell2(Shell shell) {
        HttpResponse.setSettings(shell, (WebViewSettings) this.preferences.get());
        HttpResponse.setProxy(shell, (ProxyManager) this.notificationManager.get());
        return shell;
    }

    /**
     * injectAdapter reaches this WordListFragment overload of injectDelegate. The
     * ClosedTabsFragment overload is the interface method that forwards to injectHelper.
     */
    public final WordListFragment injectDelegate(WordListFragment wordListFragment) {
        FieldBinder.setStore(wordListFragment, (ItemStore) this.profileRepository.get());
        return wordListFragment;
    }

    /**
     * injectSettingsView reaches this SubscriptionFragment overload of injectPresenter. The
     * SyncSettingsFragment overload is the interface method that forwards to injectNotifier.
     */
    public final SubscriptionFragment injectPresenter(SubscriptionFragment subscriptionFragment) {
        SubscriptionFragmentInjector.setSubscriptionStore(subscriptionFragment, (ContentFilter) this.dataStore.get());
        SubscriptionFragmentInjector.setPreferences(subscriptionFragment, (WebViewSettings) this.preferences.get());
        return subscriptionFragment;
    }

    public final SyncSettingsFragment injectNotifier(SyncSettingsFragment syncSettingsFragment) {
        SyncSettingsBinder.setActivityHelper(syncSettingsFragment, (WebViewSettings) this.preferences.get());
        SyncSettingsBinder.setSyncStore(syncSettingsFragment, (SyncStore) this.webStorage.get());
        return syncSettingsFragment;
    }

    public final BrowserService injectTask(BrowserService browserService) {
        Binder.setSession(browserService, (WebViewSettings) this.preferences.get());
        Binder.setCallback(browserService, (SuggestionManager) this.hostResolver.get());
        return browserService;
    }

    /**
     * Interface method names do not follow what they return or inject. Each body shows the binding
     * or helper it uses.
     */
    @Override // app.di.AppComponent
    public DataStore getTaskRunner() {
        return (DataStore) this.repository.get();
    }

    @Override // app.di.AppComponent
    public CopilotStore getConnectivity() {
        return (CopilotStore) this.appState.get();
    }

    @Override // app.di.AppComponent
    public void injectBrowserService(BrowserService browserService) {
        injectTask(browserService);
    }

    @Override // app.di.AppComponent
    public WebViewPackageInfo getAppInfo() {
        return (WebViewPackageInfo) this.sessionStore.get();
    }

    /**
     * Each call returns a new factory, and each create on it builds a new TabComponent with its
     * own download bindings.
     */
    @Override // app.di.AppComponent
    public ViewEvents.Provider getHistory() {
        return new TabComponentFactory();
    }

    @Override // app.di.AppComponent
    public ItemStore getDownloads() {
        return (ItemStore) this.profileRepository.get();
    }

    /**
     * Each call returns a new factory. Every component it creates is tied to the BrowserCallbacks
     * passed to create.
     */
    @Override // app.di.AppComponent
    public AttachCallback.Factory getTabManager() {
        return new BrowserComponentFactory();
    }

    @Override // app.di.AppComponent
    public ImageLoader getImageLoader() {
        return (ImageLoader) this.imageLoader.get();
    }

    @Override // app.di.AppComponent
    public void injectFragment(FilterEditorFragment filterEditorFragment) {
        injectFragment2(filterEditorFragment);
    }

    @Override // app.di.AppComponent
    public void injectPresenter(SyncSettingsFragment syncSettingsFragment) {
        injectNotifier(syncSettingsFragment);
    }

    @Override // app.di.AppComponent
    public void injectDialog(GeneralSettingsFragment generalSettingsFragment) {
        injectService(generalSettingsFragment);
    }

    @Override // app.di.AppComponent
    public ContentFilter getCore() {
        return (ContentFilter) this.dataStore.get();
    }

    @Override // app.di.AppComponent
    public TabStore getCookieManager() {
        return (TabStore) this.adBlocker.get();
    }

    @Override // app.di.AppComponent
    public PassService getSiteFilter() {
        return (PassService) this.contentBlocker.get();
    }

    @Override // app.di.AppComponent
    public void injectSettingsView(SubscriptionFragment subscriptionFragment) {
        injectPresenter(subscriptionFragment);
    }

    @Override // app.di.AppComponent
    public WebViewSettings getSettings() {
        return (WebViewSettings) this.preferences.get();
    }

    @Override // app.di.AppComponent
    public Shortcuts getCacheHandler() {
        return (Shortcuts) this.appShortcuts.get();
    }

    @Override // app.di.AppComponent
    public void injectHandler(AccountFragment accountFragment) {
        injectBase(accountFragment);
    }

    @Override // app.di.AppComponent
    public void injectDialogHelper(ContentBlockFragment contentBlockFragment) {
        injectDialog(contentBlockFragment);
    }

    @Override // app.di.AppComponent
    public BookmarkRepository getSyncManager() {
        return (BookmarkRepository) this.searchEngine.get();
    }

    @Override // app.di.AppComponent
    public a0_2.b_2 getViewModelFactory() {
        return (a0_2.b_2) this.viewModelFactory.get();
    }

    @Override // app.di.AppComponent
    public void injectReceiver(ProxyFragment proxyFragment) {
        injectProxy(proxyFragment);
    }

    @Override // app.di.AppComponent
    public void injectProvider(FlagsFragment flagsFragment) {
        injectReceiver(flagsFragment);
    }

    @Override // app.di.AppComponent
    public void injectShell(Shell shell) {
        injectShell2(shell);
    }

    @Override // app.di.AppComponent
    public void injectDelegate(ClosedTabsFragment closedTabsFragment) {
        injectHelper(closedTabsFragment);
    }

    @Override // app.di.AppComponent
    public FontDirectory getFontStore() {
        return (FontDirectory) this.updateChecker.get();
    }

    @Override // app.di.AppComponent
    public void injectAdapter(WordListFragment wordListFragment) {
        injectDelegate(wordListFragment);
    }

    public static final class AppComponentFactory implements AppComponent.Factory {
        public AppComponentFactory() {
        }

        @Override // app.di.AppComponent.Factory
        public AppComponent create(Application application) {
            // The application goes through d6.g_2.a before anything is built. Each call makes a
            // new AppModule and a new component.
            d6.g_2.a(application);
            return new AppComponent2(new AppModule(), application);
        }
    }

    public final class TabComponentFactory implements ViewEvents.Provider {
        public TabComponentFactory() {
        }

        @Override // app.pages.ViewEvents.Provider
        public ViewEvents create() {
            return new TabComponent();
        }
    }

    /**
     * Per-page subcomponent for PageListFragment. Only the app context comes from the enclosing
     * component.
     */
    public final class TabComponent implements ViewEvents {
        public c7.a_2 eventDelegate;
        public c7.a_2 eventHandlerFactory;
        public c7.a_2 eventHandler;

        public TabComponent() {
            initProvider();
        }

        @Override // app.pages.ViewEvents
        public void onEvent(PageListFragment pageListFragment) {
            injectTarget(pageListFragment);
        }

        /**
         * This runs in dependency order: eventHandler feeds eventHandlerFactory, which feeds
         * eventDelegate. Reordering would pass a null field. eventDelegate goes through d6.h_2.a,
         * where the other two use d6.c_2.a.
         */
        public final void initProvider() {
            this.eventHandler = d6.c_2.a(LocalDownloadSourceFactory.create(AppComponent2.getAppContext(AppComponent2.this)));
            this.eventHandlerFactory = d6.c_2.a(DownloadCacheFactory.create(this.eventHandler));
            this.eventDelegate = d6.h_2.a(DownloadViewModelFactory.create(this.eventHandlerFactory));
        }

        public final PageListFragment injectTarget(PageListFragment pageListFragment) {
            PageListBinder.setRepository(pageListFragment, (DownloadViewModel) this.eventDelegate.get());
            return pageListFragment;
        }
    }

    public final class BrowserComponentFactory implements AttachCallback.Factory {
        public BrowserComponentFactory() {
        }

        @Override // mark.via.browser.AttachCallback.Factory
        public AttachCallback create(BrowserCallbacks callbacks) {
            d6.g_2.a(callbacks);
            return new BrowserComponent(callbacks);
        }
    }

    /**
     * Per-tab-list subcomponent. tabContext holds the callbacks given at creation, and tabProvider
     * combines them with eight app-wide bindings from the enclosing component.
     */
    public final class BrowserComponent implements AttachCallback {
        public c7.a_2 tabContext;
        public c7.a_2 tabProvider;

        public BrowserComponent(BrowserCallbacks browserCallbacks) {
            initTab(browserCallbacks);
        }

        @Override // mark.via.browser.AttachCallback
        public void accept(TabListFragment tabListFragment) {
            injectBrowser(tabListFragment);
        }

        /**
         * tabContext must be assigned first because tabProvider reads it.
         */
        public final void initTab(BrowserCallbacks browserCallbacks) {
            this.tabContext = d6.e_2.a(browserCallbacks);
            this.tabProvider = d6.c_2.a(PresenterFactory.create(this.tabContext, AppComponent2.getPreferences(AppComponent2.this), AppComponent2.getRepository(AppComponent2.this), AppComponent2.getProfileRepository(AppComponent2.this), AppComponent2.getDataStore(AppComponent2.this), AppComponent2.getWebStorage(AppComponent2.this), AppComponent2.getSearchEngine(AppComponent2.this), AppComponent2.getHostResolver(AppComponent2.this), AppComponent2.getAdBlocker(AppComponent2.this)));
        }

        public final TabListFragment injectBrowser(TabListFragment tabListFragment) {
            PresenterWiring.setPresenter(tabListFragment, (BrowserTab) this.tabProvider.get());
            // The presenter comes from this subcomponent, while the settings object comes straight
            // from the app-wide preferences binding.
            PresenterWiring.setTabs(tabListFragment, (WebViewSettings) AppComponent2.getPreferences(AppComponent2.this).get());
            return tabListFragment;
        }
    }
}

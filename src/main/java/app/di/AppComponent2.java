/*
 * Builds and holds the application-wide object graph. initBindings wires Dagger providers in
 * dependency order from an AppModule and the Application. Most providers are wrapped in
 * DoubleCheck, so each object is built on its first get and shared afterwards. The AppComponent
 * getters cast a provider's result to its interface type, and the inject methods push these
 * objects into fragments, a Shell and a BrowserService through static setter helpers. View model
 * providers are gathered into a class-keyed map that feeds one ViewModelFactory. TabComponent and
 * BrowserComponent are per-use subcomponents made by the factories from getHistory and
 * getTabManager; they read the outer providers through static accessors, so they share the
 * app-wide objects.
 */
package app.di;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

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
import mark.via.browser.BrowserFragment;
import mark.via.browser.TabStoreInjector;
import unnamed.DependencyProvider;
import sync.SyncStore;
import userscripts.UserScriptManager;

public final class AppComponent2 implements AppComponent {
    /**
     * The casts at the use sites, not the field names, tell what each binding yields. dataStore
     * gives ContentFilter, preferences WebViewSettings, sessionStore WebViewPackageInfo,
     * repository DataStore, and profileRepository ItemStore. webStorage gives SyncStore,
     * appShortcuts UserScriptManager, searchEngine BookmarkRepository, adBlocker TabStore, and
     * hostResolver SuggestionManager. appState gives CopilotStore, notificationManager
     * ProxyManager, updateChecker FontDirectory, and contentBlocker PassService.
     */
    public javax.inject.Provider applicationHolder;
    /**
     * Derived from the application through the module and taken by most module bindings below.
     * TabComponent also reads it through getAppContext.
     */
    public javax.inject.Provider appContext;
    public javax.inject.Provider preferences;
    public javax.inject.Provider sessionStore;
    public javax.inject.Provider dataStore;
    /**
     * Holds one database, built on its first get and shared by every DAO provider made from it in
     * initBindings.
     */
    public javax.inject.Provider database;
    public javax.inject.Provider bookmarkRepo;
    public javax.inject.Provider historyRepo;
    public javax.inject.Provider downloadRepo;
    public javax.inject.Provider searchRepo;
    public javax.inject.Provider proxyRepo;
    public javax.inject.Provider repository;
    public javax.inject.Provider profileDao;
    public javax.inject.Provider profileRepository;
    public javax.inject.Provider webStorage;
    public javax.inject.Provider appShortcuts;
    public javax.inject.Provider searchEngineDao;
    public javax.inject.Provider searchEngine;
    public javax.inject.Provider hostResolver;
    public javax.inject.Provider userAgentStore;
    public javax.inject.Provider adBlockDao;
    public javax.inject.Provider adBlocker;
    public javax.inject.Provider tabManager;
    public javax.inject.Provider historyManager;
    public javax.inject.Provider downloadManager;
    public javax.inject.Provider sessionManager;
    public javax.inject.Provider cookieManager;
    public javax.inject.Provider pageTextSearch;
    public javax.inject.Provider searchController;
    public javax.inject.Provider menuController;
    public javax.inject.Provider uploadHandler;
    public javax.inject.Provider dialogController;
    public javax.inject.Provider permissionController;
    public javax.inject.Provider settingsController;
    public javax.inject.Provider blockController;
    public javax.inject.Provider hostController;
    /**
     * Holds the provider that the map keys to app.bookmark.BookmarkEditViewModel. The factory
     * handed out by getViewModelFactory is held by viewModelFactory below.
     */
    public javax.inject.Provider viewModelFactoryProvider;
    public javax.inject.Provider themeController;
    public javax.inject.Provider sidebarController;
    public javax.inject.Provider tabController;
    public javax.inject.Provider keyboardController;
    public javax.inject.Provider bridgeController;
    public javax.inject.Provider appState;
    public javax.inject.Provider imageLoader;
    public javax.inject.Provider menuBuilder;
    /**
     * Provider of the class-to-provider map built at the end of the view model block. It is the
     * only input of viewModelFactory.
     */
    public javax.inject.Provider viewModelMapBuilder;
    public javax.inject.Provider viewModelFactory;
    public javax.inject.Provider notificationManager;
    public javax.inject.Provider updateChecker;
    public javax.inject.Provider contentBlocker;

    /**
     * Every provider is assigned before the constructor returns, so any getter or inject method
     * may be called right after construction. Objects are still built only when a provider's get
     * is first called.
     */
    public AppComponent2(AppModule iConfig, Application application) {
        initBindings(iConfig, application);
    }

    /**
     * These static accessors give the inner TabComponent and BrowserComponent the outer provider
     * objects, not their values. A scoped object therefore stays one shared instance and is built
     * only when first needed.
     */
    public static javax.inject.Provider getSearchEngine(AppComponent2 component) {
        return component.searchEngine;
    }

    public static javax.inject.Provider getHostResolver(AppComponent2 component) {
        return component.hostResolver;
    }

    public static javax.inject.Provider getAdBlocker(AppComponent2 component) {
        return component.adBlocker;
    }

    public static javax.inject.Provider getAppContext(AppComponent2 component) {
        return component.appContext;
    }

    public static javax.inject.Provider getPreferences(AppComponent2 component) {
        return component.preferences;
    }

    public static javax.inject.Provider getRepository(AppComponent2 component) {
        return component.repository;
    }

    public static javax.inject.Provider getProfileRepository(AppComponent2 component) {
        return component.profileRepository;
    }

    public static javax.inject.Provider getDataStore(AppComponent2 component) {
        return component.dataStore;
    }

    public static javax.inject.Provider getWebStorage(AppComponent2 component) {
        return component.webStorage;
    }

    /**
     * Callers get a component through this AppComponent.Factory, whose create builds both the
     * module and the component.
     */
    public static AppComponent.Factory newFactory() {
        return new AppComponentFactory();
    }

    /**
     * Fields are assigned in dependency order because each factory captures the provider objects
     * it is given. A field read here before its own assignment would be captured as null. For
     * example, dataStore takes appContext, preferences and sessionStore, which are assigned on the
     * three lines before it. Assigning a provider builds nothing; the first get on a DoubleCheck
     * provider builds the object, and later gets return that same instance.
     */
    public final void initBindings(AppModule iConfig, Application application) {
        // The application goes through dagger.internal.InstanceFactory.a, while the bindings derived from it go through
        // dagger.internal.DoubleCheck.a.
        this.applicationHolder = dagger.internal.InstanceFactory.create(application);
        // The later module bindings take this context provider, not the raw application holder.
        this.appContext = dagger.internal.DoubleCheck.provider(AppModule_ProvideContextFactory.create(iConfig, this.applicationHolder));
        this.preferences = dagger.internal.DoubleCheck.provider(AppModule_ProvideSettingsFactory.create(iConfig, this.appContext));
        this.sessionStore = dagger.internal.DoubleCheck.provider(AppModule_ProvideAppInfoFactory.create(iConfig, this.appContext));
        // dataStore, the ContentFilter, needs both the settings and the package info, so it must
        // come after both of them.
        this.dataStore = dagger.internal.DoubleCheck.provider(AppModule_ProvideAppCoreFactory.create(iConfig, this.appContext, this.preferences, this.sessionStore));
        // The database needs only the context. The eight DAO providers below all take it.
        this.database = dagger.internal.DoubleCheck.provider(DatabaseFactory.create(this.appContext));
        this.bookmarkRepo = dagger.internal.DoubleCheck.provider(BookmarkStoreProvider.create(this.database));
        this.historyRepo = dagger.internal.DoubleCheck.provider(HistoryDaoFactory.of(this.database));
        this.downloadRepo = dagger.internal.DoubleCheck.provider(FavoriteDaoProvider.create(this.database));
        this.searchRepo = dagger.internal.DoubleCheck.provider(DependencyProvider.create(this.database));
        this.proxyRepo = dagger.internal.DoubleCheck.provider(SqliteSettingsDaoProvider.create(this.database));
        // repository depends on the five DAO providers just above, so it must stay after them.
        this.repository = dagger.internal.DoubleCheck.provider(CompositeDataStoreFactory.of(this.bookmarkRepo, this.historyRepo, this.downloadRepo, this.searchRepo, this.proxyRepo));
        this.profileDao = dagger.internal.DoubleCheck.provider(DomainConfigStoreFactory.of(this.database));
        // profileRepository, the ItemStore, sits on its own DAO. It is the main input of the
        // settings view models below.
        this.profileRepository = dagger.internal.DoubleCheck.provider(ItemStoreProvider.of(this.profileDao));
        // webStorage (SyncStore) and appShortcuts (UserScriptManager) both come from the module
        // and take the context and preferences.
        this.webStorage = dagger.internal.DoubleCheck.provider(AppModule_ProvideSyncManagerFactory.create(iConfig, this.appContext, this.preferences));
        this.appShortcuts = dagger.internal.DoubleCheck.provider(AppModule_ProvideCacheHandlerFactory.create(iConfig, this.appContext, this.preferences));
        this.searchEngineDao = dagger.internal.DoubleCheck.provider(BookmarkSyncServiceProvider.create(this.database));
        // searchEngine, the BookmarkRepository, wraps the DAO from the previous line. The bookmark
        // view models, GeneralSettingsFragment injection and BrowserComponent read it.
        this.searchEngine = dagger.internal.DoubleCheck.provider(BookmarkRepositoryProvider.create(this.searchEngineDao));
        // hostResolver takes only the module, with no context. It yields the SuggestionManager
        // used by injectTask and BrowserComponent.
        this.hostResolver = dagger.internal.DoubleCheck.provider(AppModule_ProvideDownloaderFactory.create(iConfig));
        this.userAgentStore = dagger.internal.DoubleCheck.provider(AppInfoProviderFactory.create(this.appContext));
        this.adBlockDao = dagger.internal.DoubleCheck.provider(SqliteTabStoreProvider.create(this.database));
        // adBlocker, the TabStore, joins userAgentStore, built from appContext, with the tab DAO.
        // getCookieManager and the ClosedTabsFragment injection read it.
        this.adBlocker = dagger.internal.DoubleCheck.provider(CachedTabListProvider.create(this.userAgentStore, this.adBlockDao));
        // This field, the ones down to bridgeController, and menuBuilder hold view model providers
        // not passed through dagger.internal.DoubleCheck.a. They are read only when building viewModelMapBuilder, where
        // the map key, not the field name, says which model each one makes.
        this.tabManager = TabsViewModelProvider.create(this.repository, this.searchEngine, this.preferences);
        // The view model providers from here through hostController all take profileRepository and
        // preferences. The one exception is sessionManager, which also takes repository.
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
        // Both bookmark edit providers take repository and searchEngine. Only their map keys below
        // tell them apart.
        this.viewModelFactoryProvider = BookmarkEditViewModelFactory.create(this.repository, this.searchEngine);
        this.themeController = EditBookmarkViewModelFactory.create(this.repository, this.searchEngine);
        this.sidebarController = FolderEditViewModelFactory.of(this.searchEngine);
        // tabController takes searchEngine and preferences, while sidebarController and
        // keyboardController take searchEngine alone.
        this.tabController = FileListViewModelFactory.of(this.searchEngine, this.preferences);
        this.keyboardController = FolderViewModelFactory.create(this.searchEngine);
        // bridgeController needs only appShortcuts, the UserScriptManager.
        this.bridgeController = ScriptViewModelProvider.of(this.appShortcuts);
        // appState and imageLoader are scoped singletons assigned here, ahead of menuBuilder,
        // because ChatViewModelFactory captures both of them.
        this.appState = dagger.internal.DoubleCheck.provider(AppModule_ProvideConnectivityFactory.create(iConfig, this.appContext));
        this.imageLoader = dagger.internal.DoubleCheck.provider(AppModule_ProvideImageLoaderFactory.create(iConfig, this.appContext));
        this.menuBuilder = ChatViewModelFactory.create(this.preferences, this.appState, this.imageLoader);
        // The 21 passed to dagger.internal.MapProviderFactory.b equals the number of chained put(...) entries, so keep the two
        // in step when adding or removing a view model. Two classes are named
        // BookmarkEditViewModel, so the one in app.bookmark.edit is fully qualified to keep the
        // keys distinct.
        this.viewModelMapBuilder = dagger.internal.MapProviderFactory.builder(21).put(TabsViewModel.class, this.tabManager).put(SiteListViewModel.class, this.historyManager).put(SiteListViewModel2.class, this.downloadManager).put(UserAgentViewModel.class, this.sessionManager).put(ModeSettingsViewModel.class, this.cookieManager).put(UrlRuleViewModel.class, this.pageTextSearch).put(BooleanPermissionViewModel.class, this.searchController).put(FilterViewModel.class, this.menuController).put(DomainPolicyViewModel.class, this.uploadHandler).put(DomainRulesViewModel.class, this.dialogController).put(SitePermissionViewModel.class, this.permissionController).put(SiteValueViewModel.class, this.settingsController).put(BoolSettingsViewModel.class, this.blockController).put(ScriptFilterViewModel.class, this.hostController).put(BookmarkEditViewModel.class, this.viewModelFactoryProvider).put(app.bookmark.edit.BookmarkEditViewModel.class, this.themeController).put(FolderEditViewModel.class, this.sidebarController).put(FileListViewModel.class, this.tabController).put(FolderViewModel.class, this.keyboardController).put(ScriptViewModel.class, this.bridgeController).put(ChatViewModel.class, this.menuBuilder).build();
        // DoubleCheck wraps the map-backed factory provider, so one ViewModelFactory is built on
        // the first get and reused. Every caller of getViewModelFactory therefore shares it.
        this.viewModelFactory = dagger.internal.DoubleCheck.provider(ViewModelFactoryProvider.of(this.viewModelMapBuilder));
        // These three module bindings feed no view model, so they can come after the map.
        // notificationManager yields the ProxyManager that injectProxy and injectShell2 use.
        this.notificationManager = dagger.internal.DoubleCheck.provider(AppModule_ProvideProxyConfigFactory.create(iConfig, this.appContext));
        this.updateChecker = dagger.internal.DoubleCheck.provider(AppModule_ProvideFontStoreFactory.create(iConfig, this.appContext));
        this.contentBlocker = dagger.internal.DoubleCheck.provider(AppModule_ProvideSiteFilterFactory.create(iConfig, this.appContext, this.preferences));
    }

    /**
     * Sets the ContentFilter and the WebViewSettings on the fragment through ItemBinder, then
     * returns the same fragment. The concrete injectors below follow this pattern, and each get
     * returns the component's single scoped instance.
     */
    public final AccountFragment injectBase(AccountFragment accountFragment) {
        ItemBinder.setPrimary(accountFragment, (ContentFilter) this.dataStore.get());
        ItemBinder.setSecondary(accountFragment, (WebViewSettings) this.preferences.get());
        return accountFragment;
    }

    /**
     * This overloads the interface's injectDialog(GeneralSettingsFragment). Java picks the
     * overload by argument type, so this body serves ContentBlockFragment and is reached from
     * injectDialogHelper.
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

    /**
     * Reached from injectDialog(GeneralSettingsFragment). It sets the settings, the ContentFilter
     * and the BookmarkRepository.
     */
    public final GeneralSettingsFragment injectService(GeneralSettingsFragment generalSettingsFragment) {
        FragmentFieldSetter.setSettings(generalSettingsFragment, (WebViewSettings) this.preferences.get());
        FragmentFieldSetter.setAdapter(generalSettingsFragment, (ContentFilter) this.dataStore.get());
        FragmentFieldSetter.setSubtitle(generalSettingsFragment, (BookmarkRepository) this.searchEngine.get());
        return generalSettingsFragment;
    }

    /**
     * This overloads the interface's injectReceiver(ProxyFragment). This body serves FlagsFragment
     * and is reached from injectProvider.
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

    /**
     * Gives the Shell both the settings and the ProxyManager through HttpResponse setters.
     */
    public final Shell injectShell2(Shell shell) {
        HttpResponse.setSettings(shell, (WebViewSettings) this.preferences.get());
        HttpResponse.setProxy(shell, (ProxyManager) this.notificationManager.get());
        return shell;
    }

    /**
     * This overloads the interface's injectDelegate(ClosedTabsFragment). This body serves
     * WordListFragment and is reached from injectAdapter.
     */
    public final WordListFragment injectDelegate(WordListFragment wordListFragment) {
        FieldBinder.bind(wordListFragment, (ItemStore) this.profileRepository.get());
        return wordListFragment;
    }

    /**
     * This overloads the interface's injectPresenter(SyncSettingsFragment). This body serves
     * SubscriptionFragment and is reached from injectSettingsView.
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

    /**
     * Gives BrowserService the settings and the SuggestionManager. Here it is reached from
     * injectBrowserService.
     */
    public final BrowserService injectTask(BrowserService browserService) {
        Binder.setSession(browserService, (WebViewSettings) this.preferences.get());
        Binder.setCallback(browserService, (SuggestionManager) this.hostResolver.get());
        return browserService;
    }

    /**
     * The getters return the scoped instance cast to its interface type. A binding that yields
     * another type fails with ClassCastException at the cast, not during wiring.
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
     * Each call returns a fresh factory. Each TabComponent it makes owns its own cached download
     * providers, so those objects are shared only within one TabComponent.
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
     * Each call returns a fresh factory, and each BrowserComponent it makes caches its own
     * BrowserTab.
     */
    @Override // app.di.AppComponent
    public AttachCallback.Factory getTabManager() {
        return new BrowserComponentFactory();
    }

    @Override // app.di.AppComponent
    public io.noties.markwon.Markwon getImageLoader() {
        return (io.noties.markwon.Markwon) this.imageLoader.get();
    }

    @Override // app.di.AppComponent
    public void injectFragment(FilterEditorFragment filterEditorFragment) {
        injectFragment2(filterEditorFragment);
    }

    /**
     * Sends a SyncSettingsFragment to injectNotifier. The injectPresenter(SubscriptionFragment)
     * overload above is a separate method.
     */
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
        // adBlocker holds the TabStore, so this getter returns it.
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
    public SyncStore getSyncStore() {
        return (SyncStore) this.webStorage.get();
    }

    @Override // app.di.AppComponent
    public UserScriptManager getCacheHandler() {
        return (UserScriptManager) this.appShortcuts.get();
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
    public ViewModelProvider.Factory getViewModelFactory() {
        return (ViewModelProvider.Factory) this.viewModelFactory.get();
    }

    /**
     * Sends a ProxyFragment to injectProxy, not to the injectReceiver(FlagsFragment) overload.
     */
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

    /**
     * Sends a ClosedTabsFragment to injectHelper, not to the injectDelegate(WordListFragment)
     * overload.
     */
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

    /**
     * A static nested class, so it can be made before any component exists.
     */
    public static final class AppComponentFactory implements AppComponent.Factory {
        public AppComponentFactory() {
        }

        @Override // app.di.AppComponent.Factory
        public AppComponent create(Application application) {
            // The application goes through dagger.internal.Preconditions.a before anything is built. Each call makes a
            // new AppModule and a new component.
            dagger.internal.Preconditions.checkNotNull(application);
            return new AppComponent2(new AppModule(), application);
        }
    }

    /**
     * A non-static inner class, so the factory and each TabComponent it makes are tied to this
     * outer component.
     */
    public final class TabComponentFactory implements ViewEvents.Provider {
        public TabComponentFactory() {
        }

        @Override // app.pages.ViewEvents.Provider
        public ViewEvents create() {
            return new TabComponent();
        }
    }

    /**
     * A per-use subcomponent for PageListFragment. Its providers are built once in the constructor
     * and cache their objects for this TabComponent only.
     */
    public final class TabComponent implements ViewEvents {
        public javax.inject.Provider eventDelegate;
        public javax.inject.Provider eventHandlerFactory;
        public javax.inject.Provider eventHandler;

        public TabComponent() {
            initProvider();
        }

        @Override // app.pages.ViewEvents
        public void onEvent(PageListFragment pageListFragment) {
            injectTarget(pageListFragment);
        }

        /**
         * This runs in dependency order: eventHandler feeds eventHandlerFactory, which feeds
         * eventDelegate. Reordering would pass a null field. eventDelegate goes through dagger.internal.SingleCheck.a,
         * where the other two use dagger.internal.DoubleCheck.a.
         */
        public final void initProvider() {
            // appContext comes through the outer static accessor, so the local download source
            // uses the app-wide context instance.
            this.eventHandler = dagger.internal.DoubleCheck.provider(LocalDownloadSourceFactory.create(AppComponent2.getAppContext(AppComponent2.this)));
            this.eventHandlerFactory = dagger.internal.DoubleCheck.provider(DownloadCacheFactory.create(this.eventHandler));
            this.eventDelegate = dagger.internal.SingleCheck.provider(DownloadViewModelFactory.create(this.eventHandlerFactory));
        }

        public final PageListFragment injectTarget(PageListFragment pageListFragment) {
            // The DownloadViewModel comes from the SingleCheck provider, so repeated injections
            // through one TabComponent receive the same model.
            PageListBinder.setRepository(pageListFragment, (DownloadViewModel) this.eventDelegate.get());
            return pageListFragment;
        }
    }

    public final class BrowserComponentFactory implements AttachCallback.Factory {
        public BrowserComponentFactory() {
        }

        @Override // mark.via.browser.AttachCallback.Factory
        public AttachCallback create(BrowserCallbacks callbacks) {
            // A null callbacks object is rejected here, before any provider captures it.
            dagger.internal.Preconditions.checkNotNull(callbacks);
            return new BrowserComponent(callbacks);
        }
    }

    /**
     * A per-attachment subcomponent. It binds the given BrowserCallbacks and builds a BrowserTab
     * from them plus app-wide providers.
     */
    public final class BrowserComponent implements AttachCallback {
        public javax.inject.Provider tabContext;
        public javax.inject.Provider tabProvider;

        public BrowserComponent(BrowserCallbacks browserCallbacks) {
            initTab(browserCallbacks);
        }

        @Override // mark.via.browser.AttachCallback
        public void accept(BrowserFragment tabListFragment) {
            injectBrowser(tabListFragment);
        }

        public final void initTab(BrowserCallbacks browserCallbacks) {
            this.tabContext = dagger.internal.InstanceFactory.create(browserCallbacks);
            // PresenterFactory gets the callbacks provider and eight outer providers. Since these
            // are the outer provider objects, the BrowserTab shares the app's scoped settings,
            // stores and filter. DoubleCheck keeps one BrowserTab for each BrowserComponent.
            this.tabProvider = dagger.internal.DoubleCheck.provider(PresenterFactory.create(this.tabContext, AppComponent2.getPreferences(AppComponent2.this), AppComponent2.getRepository(AppComponent2.this), AppComponent2.getProfileRepository(AppComponent2.this), AppComponent2.getDataStore(AppComponent2.this), AppComponent2.getWebStorage(AppComponent2.this), AppComponent2.getSearchEngine(AppComponent2.this), AppComponent2.getHostResolver(AppComponent2.this), AppComponent2.getAdBlocker(AppComponent2.this)));
        }

        public final BrowserFragment injectBrowser(BrowserFragment tabListFragment) {
            // Both setters run on every accept. The presenter is the component's cached
            // BrowserTab, and the tabs setter receives the app-wide WebViewSettings.
            PresenterWiring.setPresenter(tabListFragment, (BrowserTab) this.tabProvider.get());
            PresenterWiring.setTabs(tabListFragment, (WebViewSettings) AppComponent2.getPreferences(AppComponent2.this).get());
            return tabListFragment;
        }
    }
}

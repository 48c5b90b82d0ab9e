/*
 * Factory methods that build the app's long-lived services from a Context and each other: settings
 * store, filter engine, font storage, Markdown renderer, password store, proxy configuration,
 * statistics, sync manager and user-script source. Several take the WebViewSettings and
 * WebViewProviderInfo made here, so provideSettings and provideHostResolver must run before the
 * methods that need them. Filter loading and script setup start on BackgroundExecutor2, so those
 * objects are returned before their setup finishes.
 */
package unnamed;

import app.storage.WebViewSettings;
import android.app.Application;
import android.content.Context;
import android.view.View;
import com.valmeno.support.utils.ViewUtils;

public class AppModule {
    public Context provideAppContext(Application app) {
        return app.getApplicationContext();
    }

    public FilterManager provideEngine(Context context, WebViewSettings prefsManager,
                                                 WebViewProviderInfo hostResolver) {
        // The filter engine is given its data and cache directories, the filter settings, and the
        // WebView major version from the host resolver.
        FilterManager engine = FilterManager.create(context, FileUtils.getFilterDir(context),
                FileUtils.getFilterCacheDir(context), prefsManager.getFilterSettings(), hostResolver.getMajorVersion());
        // loadAll runs in the background, so callers can use the engine before its filters are
        // loaded.
        BackgroundExecutor2.execute(engine::loadAll);
        return engine;
    }

    public SuggestionRepository provideFontProvider(Context context) {
        return new SuggestionRepositoryImpl(new SuggestionDatabase(context));
    }

    public FontStorage provideFontStorage(Context context) {
        return new FontStorage(FileUtils.getDirPath(context, "font"));
    }

    public MarkdownRenderer provideTheme(Context context) {
        return MarkdownRenderer.builder(context)
                .usePlugin(TableSupport.create(TableStyle.defaults(context)
                        .maxWidth(Math.max(0, ViewUtils.getShortestSide(context) - ViewUtils.dpToPx(context, 64.0F)))
                        .headerColor(0).rowColor(0).cellSpacing(1).borderColor(0x40808080)
                        .borderWidth(ViewUtils.dpToPx(context, 1.0F))
                        .cellPadding(ViewUtils.dpToPx(context, 4.0F))
                        .build()))
                .usePlugin(LinkMovementPlugin.create(LinkClickMovement.getInstance())).usePlugin(new NoOpCallbacks() {
                    @Override
                    public void addRequestListener(MarkdownTheme.Builder builder) {
                        // One dp in pixels sets both the table border and the blockquote stroke
                        // width.
                        int px = ViewUtils.dpToPx(context, 1.0F);

                        builder.setTableBorderWidth(px).setBlockquoteStrokeWidth(px)
                                .setHeadingColor(0x20808080).setHeadingColorOverride(0x20808080);
                    }

                    @Override
                    public void addResponseListener(StateEvent.Builder builder) {
                        builder.setLinkHandler(new LinkClickHandler() {
                            @Override
                            public void onLinkClick(View widget, String url) {
                                // Link taps open the URL through IntentUtils using the tapped
                                // view's context.
                                IntentUtils.openUrl(widget.getContext(), url);
                            }
                        });
                    }
                }).build();
    }

    public DataManager provideProxyStore(Context context, WebViewSettings prefs) {
        // Combines a KeyStoreHelper, the settings, a PasswordDatabase and a HistoryStore backed by
        // pass/ignored_sites.txt.
        return new PasswordSecretStore(new KeyStoreHelper(context), prefs,
                new PasswordDatabase(context), new HistoryStore(FileUtils.getFilePath(context, "pass", "ignored_sites.txt")));
    }

    public WebViewSettings provideSettings(Context context) {
        // Values are read from the "settings" preference file, with SettingsDefaults supplying any
        // missing ones.
        return new DefaultSettingsStore(new PreferenceFile(context, "settings"), new SettingsDefaults());
    }

    public AppService provideProxyConfig(Context context) {
        String path = FileUtils.getFilePath(context, "proxy", "config.txt");
        ProxyConfigFile store = new ProxyConfigFile(path);
        return new AppService(store);
    }

    public StatisticsProvider provideStatistics() {
        return new StatisticsProvider(new SearchResultProvider(AppServices.getHistoryManager(),
                AppServices.getCookieManager()), new DefaultListProvider(),
                new UsageStats());
    }

    public SyncManager provideSyncing(Context context, WebViewSettings prefManager) {
        String serviceConfigPath = FileUtils.getFilePath(context, "syncing", "storages.txt");
        String cachePath = FileUtils.getFilePath(context, "syncing", "temp");
        // Sync reads its storage list from syncing/storages.txt and uses syncing/temp as its cache
        // path.
        return new StorageSyncManager(context, prefManager.getSyncSettings(), prefManager.getSyncState(), serviceConfigPath, cachePath);
    }

    public RemoteSource provideSyncService(Context context, WebViewSettings prefManager) {
        LocalScriptDataSource scriptStore = new LocalScriptDataSource(context.getApplicationContext());
        UserScriptManager scriptExecutor = new UserScriptManager(scriptStore);
        BackgroundExecutor2.execute(() -> {

            // Stored script flags are passed to upgradeFlags and written back only when the result
            // differs.
            int flags = prefManager.getScriptFlags(), upgraded = scriptStore.upgradeFlags(flags);
            if (upgraded != flags) {
                prefManager.setScriptFlags(upgraded);
            }
            // Scripts are reloaded after the flag upgrade, and the runtime is enabled only when
            // both remote config and the local script setting allow it, before initialize runs.
            scriptExecutor.reload();
            ScriptRuntime.setEnabled(RemoteFeatureLoader.getConfigService().isScriptingEnabled() && prefManager.getScriptSettings().isEnabled(), true);
            ScriptRuntime.setDebugMode(false);
            ScriptRuntime.initialize(context, true);
        });
        // Returned at once; the background setup above may still be running.
        return new UserScriptSource(scriptExecutor);
    }

    public WebViewProviderInfo provideHostResolver(Context context) {
        return WebViewProviderInfo.fromPackageInfo(WebViewUtils.getWebViewPackageInfo(context));
    }
}

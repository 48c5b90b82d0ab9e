/*
 * Builds the app-wide services from the application Context: preference-backed settings, the
 * content filter, chat, font, pass, proxy, suggestion, sync and user script services, the Markwon
 * renderer and the WebView package info. Several providers take the WebViewSettings made by
 * provideSettings, and provideAppCore also takes the WebViewPackageInfo from provideAppInfo, so
 * those two must exist before the others can be built. Data files live under named subfolders of
 * the app's files directory, reached through FileUtils. provideAppCore and provideCacheHandler
 * return their object at once and finish loading on a background thread.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.valmeno.support.utils.ViewUtils;

import app.chat.ChatDatabase;
import app.chat.CopilotStore;
import app.chat.ProviderManager;
import app.font.FontDirectory;
import app.pass.FileSetCache;
import app.pass.PassManager;
import app.pass.PassService;
import app.proxy.ProxyManager;
import app.proxy.ProxySettings;
import app.query.QueryPager;
import app.script.LocalScriptDataSource;
import app.script.ScriptManager;
import app.search.SuggestionManager;
import app.search2.HistorySearchProvider;
import app.search2.SearchProvider;
import app.storage.MemoryCacheStore;
import app.storage.PrefsStore;
import app.storage.WebViewPackageInfo;
import app.storage.WebViewSettings;
import app.storage.WebViewSettingsImpl;
import app.util.BackgroundJobs;
import app.util.ClearHelper;
import app.util.FileUtils;
import app.util.ThreadUtils;
import webview.WebViewUtils;

import contentfilter.ContentFilter;

import features.FeatureFlags;

import passdb.PassDatabase;

import unnamed.KeyStoreHelper;

import sync.SyncStore;
import sync.SyncStoreImpl;

import userscripts.UserScriptManager;
import userscripts.UserScriptManagerImpl;

public class AppModule {
    /**
     * Uses the application-wide Context, which lives as long as the process, so services built
     * from it do not keep an Activity alive.
     */
    public Context provideContext(Application app) {
        return app.getApplicationContext();
    }

    /**
     * The filter's on/off state and the WebView major version are read once here as its starting
     * values. The rule files come from FileUtils' custom and subscribed paths.
     */
    public ContentFilter provideAppCore(Context context, WebViewSettings settings, WebViewPackageInfo info) {
        ContentFilter core = ContentFilter.create(context, FileUtils.getCustomFile(context),
                FileUtils.getSubscribedFile(context), settings.isContentFilterEnabled(), info.getMajorVersion());
        // loads the filter rules off the main thread
        ThreadUtils.runAsync(core::reloadAllFilters);
        // Returned before the background reload finishes, so callers can query the filter while it
        // still has no rules loaded.
        return core;
    }

    public CopilotStore provideConnectivity(Context context) {
        return new ProviderManager(new ChatDatabase(context));
    }

    public FontDirectory provideFontStore(Context context) {
        return new FontDirectory(FileUtils.getFilesSubdir(context, "font"));
    }

    /**
     * Builds one renderer with a table plugin, a movement method that lets taps reach links inside
     * tables, and a plugin that routes links and sets the code colours. Header and even rows use
     * colour 0, which has zero alpha and so draws no background. The border is a translucent grey
     * line one dp wide.
     */
    public io.noties.markwon.Markwon provideImageLoader(Context context) {
        // Markwon 4.6.2's TableTheme has no maximum width, so tables take the width they need.
        return io.noties.markwon.Markwon.builder(context)
                .usePlugin(io.noties.markwon.ext.tables.TablePlugin.create(io.noties.markwon.ext.tables.TableTheme.buildWithDefaults(context)
                        .tableHeaderRowBackgroundColor(0)
                        .tableEvenRowBackgroundColor(0)
                        .tableOddRowBackgroundColor(1)
                        .tableBorderColor(0x40808080)
                        .tableBorderWidth(ViewUtils.dpToPx(context, 1f))
                        .tableCellPadding(ViewUtils.dpToPx(context, 4f))
                        .build())
                ).usePlugin(io.noties.markwon.movement.MovementMethodPlugin.create(io.noties.markwon.ext.tables.TableAwareMovementMethod.create()))
                .usePlugin(new io.noties.markwon.AbstractMarkwonPlugin() {
                    @Override
                    public void configureConfiguration(io.noties.markwon.MarkwonConfiguration.Builder builder) {
                        // Link taps go to ClearHelper.openLink with the tapped view's context
                        // instead of Markwon's default handler.
                        builder.linkResolver(new io.noties.markwon.LinkResolver() {
                            @Override
                            public void resolve(View view, String url) {
                                ClearHelper.openLink(view.getContext(), url);
                            }
                        });
                    }

                    // Inline code and code blocks get the same translucent grey background, so
                    // both kinds of code look alike.
                    @Override
                    public void configureTheme(io.noties.markwon.core.MarkwonTheme.Builder builder) {
                        // Markwon 4.6.2's theme has no corner radius for code spans and blocks.
                        builder.codeBackgroundColor(0x20808080)
                                .codeBlockBackgroundColor(0x20808080);
                    }
                }).build();
    }

    /**
     * The ignored-sites list is kept in pass/ignored_sites.txt and read through FileSetCache. Keys
     * come from KeyStoreHelper, and stored entries come from PassDatabase.
     */
    public PassService provideSiteFilter(Context context, WebViewSettings settings) {
        return new PassManager(new KeyStoreHelper(context), settings, new PassDatabase(context),
                new FileSetCache(FileUtils.getFilesSubdirPath(context, "pass", "ignored_sites.txt")));
    }

    /**
     * Combines the preferences store named settings with a MemoryCacheStore.
     */
    public WebViewSettings provideSettings(Context context) {
        return new WebViewSettingsImpl(new PrefsStore(context, "settings"), new MemoryCacheStore());
    }

    /**
     * Proxy settings are read from proxy/config.txt under the files directory.
     */
    public ProxyManager provideProxyConfig(Context context) {
        String fileName = FileUtils.getFilesSubdirPath(context, "proxy", "config.txt");
        ProxySettings proxySettings = new ProxySettings(fileName);
        return new ProxyManager(proxySettings);
    }

    /**
     * Takes no Context. It reads the repository and the search engine from AppAccessor's static
     * getters, so those must be ready before this runs.
     */
    public SuggestionManager provideDownloader() {
        return new SuggestionManager(new SearchProvider(AppAccessor.getRepository(),
                AppAccessor.getSearchEngine()), new QueryPager(),
                new HistorySearchProvider());
    }

    /**
     * Sync mode and policy are read once, when the store is built. The storages list and a temp
     * folder both sit under the syncing folder.
     */
    public SyncStore provideSyncManager(Context context, WebViewSettings settings) {
        String path = FileUtils.getFilesSubdirPath(context, "syncing", "storages.txt");
        String dir = FileUtils.getFilesSubdirPath(context, "syncing", "temp");
        return new SyncStoreImpl(context, settings.getSyncMode(), settings.getSyncPolicy(), path, dir);
    }

    /**
     * Returns the manager at once. The background block below may still be migrating or reloading
     * when callers first use it.
     */
    public UserScriptManager provideCacheHandler(Context context, WebViewSettings settings) {
        LocalScriptDataSource dataSource = new LocalScriptDataSource(context.getApplicationContext());
        ScriptManager scriptManager = new ScriptManager(dataSource);
        // migrates the stored version, reloads the scripts and schedules the background jobs
        ThreadUtils.runAsync(() -> {
            int oldVersion = settings.getStoredVersion();
            int newVersion = dataSource.migrateFlags(oldVersion);
            // Writes back only on a change. A stored 3 that migrates to 4 saves 4, while a result
            // of 3 skips the write.
            if (newVersion != oldVersion) {
                settings.setStoredVersion(newVersion);
            }
            // The reload runs after the migration, so scripts load with the migrated flags.
            scriptManager.reload();

            // Sync is turned on only when the feature flag allows it and the security options are
            // enabled.
            BackgroundJobs.setSyncEnabled(FeatureFlags.instance().isSyncAllowed() && settings.getSecurityOptions().isEnabled(), true);
            BackgroundJobs.scheduleWork(context, true);
        });
        return new UserScriptManagerImpl(scriptManager);
    }

    /**
     * Describes the WebView package currently in use. provideAppCore passes its major version to
     * the content filter.
     */
    public WebViewPackageInfo provideAppInfo(Context context) {
        return WebViewPackageInfo.fromPackageInfo(WebViewUtils.getCurrentWebViewPackageInfo(context));
    }
}

/*
 * A Dagger Factory that builds the ContentFilter. It pulls a Context, a WebViewSettings and a
 * WebViewPackageInfo from its three providers and hands them to AppModule.provideAppCore. The
 * static provideAppCore performs the call and the null check, so code that already holds the
 * arguments can use it without a factory instance.
 */
package app.di;

import android.content.Context;

import app.storage.WebViewPackageInfo;
import app.storage.WebViewSettings;

import contentfilter.ContentFilter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAppCoreFactory implements Factory<ContentFilter> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public final Provider<WebViewSettings> settingsProvider;

    public final Provider<WebViewPackageInfo> appInfoProvider;

    /**
     * Only stores the module and the providers. Nothing is read from the providers until get() is
     * called.
     */
    public AppModule_ProvideAppCoreFactory(AppModule module,
                                           Provider<Context> contextProvider,
                                           Provider<WebViewSettings> settingsProvider,
                                           Provider<WebViewPackageInfo> appInfoProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.appInfoProvider = appInfoProvider;
    }

    public static AppModule_ProvideAppCoreFactory create(AppModule module,
                                                         Provider<Context> contextProvider, Provider<WebViewSettings> settingsProvider, Provider<WebViewPackageInfo> appInfoProvider) {
        return new AppModule_ProvideAppCoreFactory(module, contextProvider, settingsProvider, appInfoProvider);
    }

    public static ContentFilter provideAppCore(AppModule instance,
                                               Context context, WebViewSettings settings, WebViewPackageInfo appInfo) {
        // If the module returns null, checkNotNull throws a NullPointerException with the given
        // message instead of passing null on.
        return Preconditions.checkNotNull(instance.provideAppCore(context, settings, appInfo), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ContentFilter get() {
        // Each call reads all three providers afresh and calls the module again, so two calls
        // build two filters and start two background reloads.
        return provideAppCore(module, contextProvider.get(), settingsProvider.get(), appInfoProvider.get());
    }
}

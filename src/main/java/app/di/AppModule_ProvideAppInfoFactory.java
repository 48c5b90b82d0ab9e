/*
 * A Dagger Factory that turns the Context from its provider into the current WebViewPackageInfo
 * through AppModule.provideAppInfo.
 */
package app.di;

import android.content.Context;

import app.storage.WebViewPackageInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAppInfoFactory implements Factory<WebViewPackageInfo> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public AppModule_ProvideAppInfoFactory(AppModule module,
                                           Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideAppInfoFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideAppInfoFactory(module, contextProvider);
    }

    public static WebViewPackageInfo provideAppInfo(AppModule instance,
                                                    Context context) {
        // Throws a NullPointerException with the given message if the module returns null.
        return Preconditions.checkNotNull(instance.provideAppInfo(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WebViewPackageInfo get() {
        // Looks up the WebView package anew on every call. Nothing is cached in this class.
        return provideAppInfo(module, contextProvider.get());
    }
}

/*
 * Dagger factory that builds a new CachedTabList on each get, casting the value of
 * tabStoreProvider to AppInfoProvider and that of tabFileProvider to TabRepository. create wraps
 * the two providers, and newInstance builds directly from concrete arguments.
 */
package app.restore;

import app.info.AppInfoProvider;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class CachedTabListProvider implements Factory {
    public final Provider tabStoreProvider;

    public final Provider tabFileProvider;

    public CachedTabListProvider(
            Provider tabStoreProvider,
            Provider tabFileProvider) {
        this.tabStoreProvider = tabStoreProvider;
        this.tabFileProvider = tabFileProvider;
    }

    @Override
    public CachedTabList get() {
        // Each call constructs a fresh list, so separate instances each load and migrate on their
        // own.
        return newInstance((AppInfoProvider) tabStoreProvider.get(), (TabRepository) tabFileProvider.get());
    }

    public static CachedTabListProvider create(
            Provider tabStoreProvider,
            Provider tabFileProvider) {
        return new CachedTabListProvider(tabStoreProvider, tabFileProvider);
    }

    public static CachedTabList newInstance(AppInfoProvider appInfo, TabRepository store) {
        return new CachedTabList(appInfo, store);
    }
}

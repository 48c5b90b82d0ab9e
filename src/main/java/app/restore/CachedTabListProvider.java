package app.restore;

import app.info.AppInfoProvider;
import c7.a_2;
import d6.d_2;

public final class CachedTabListProvider implements d_2 {
    public final a_2 tabStoreProvider;

    public final a_2 tabFileProvider;

    public CachedTabListProvider(
            a_2 tabStoreProvider,
            a_2 tabFileProvider) {
        this.tabStoreProvider = tabStoreProvider;
        this.tabFileProvider = tabFileProvider;
    }

    @Override
    public CachedTabList get() {
        // Each get() builds a new CachedTabList with its own unloaded cache. tabStoreProvider
        // supplies the AppInfoProvider and tabFileProvider the TabRepository.
        return newInstance((AppInfoProvider) tabStoreProvider.get(), (TabRepository) tabFileProvider.get());
    }

    public static CachedTabListProvider create(
            a_2 tabStoreProvider,
            a_2 tabFileProvider) {
        return new CachedTabListProvider(tabStoreProvider, tabFileProvider);
    }

    public static CachedTabList newInstance(AppInfoProvider appInfo, TabRepository store) {
        return new CachedTabList(appInfo, store);
    }
}

package mark.via.browser;

import app.restore.TabStore;

public abstract class TabStoreInjector {
    /**
     * Assigns the store straight to the fragment's public field, null included.
     */
    public static void injectTabStore(ClosedTabsFragment fragment, TabStore tabStore) {
        fragment.tabStore = tabStore;
    }
}

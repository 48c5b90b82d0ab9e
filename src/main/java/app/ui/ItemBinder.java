package app.ui;

import app.storage.WebViewSettings;

import contentfilter.ContentFilter;

/**
 * Fills the fields of AccountFragment that the app component injects.
 */
public abstract class ItemBinder {
    public static void setPrimary(AccountFragment accountFragment, ContentFilter contentFilter) {
        accountFragment.bookmarkHelper = contentFilter;
    }

    public static void setSecondary(AccountFragment accountFragment, WebViewSettings settings) {
        accountFragment.account = settings;
    }
}

/*
 * Static setters that write a ContentFilter and a WebViewSettings directly into the bookmarkHelper
 * and account fields of an AccountFragment.
 */
package app.ui;

import contentfilter.ContentFilter;

import app.storage.WebViewSettings;

public abstract class AccountFragmentInjector {
    public static void setPrimary(AccountFragment fragment, final ContentFilter contentFilter) {
        fragment.bookmarkHelper = contentFilter;
    }

    public static void setSecondary(AccountFragment fragment, final WebViewSettings account) {
        fragment.account = account;
    }
}

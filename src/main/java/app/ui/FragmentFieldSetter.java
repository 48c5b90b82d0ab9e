/*
 * Static helpers that inject collaborators into a GeneralSettingsFragment by writing its fields
 * directly: the ContentFilter goes to mBookmarks, the BookmarkRepository to mTabs and the
 * WebViewSettings to mPrefs.
 */
package app.ui;

import app.bookmark3.BookmarkRepository;

import app.storage.WebViewSettings;

import contentfilter.ContentFilter;

public abstract class FragmentFieldSetter {
    public static void setAdapter(GeneralSettingsFragment fragment, ContentFilter filter) {
        fragment.mBookmarks = filter;
    }

    public static void setSubtitle(GeneralSettingsFragment fragment, BookmarkRepository subtitle) {
        fragment.mTabs = subtitle;
    }

    public static void setSettings(GeneralSettingsFragment fragment, WebViewSettings settings) {
        fragment.mPrefs = settings;
    }
}

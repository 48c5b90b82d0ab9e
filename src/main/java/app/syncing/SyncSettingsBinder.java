/*
 * Static setters that write a WebViewSettings and a SyncStore into the matching fields of a
 * SyncSettingsFragment.
 */
package app.syncing;

import sync.SyncStore;

import app.storage.WebViewSettings;

public abstract class SyncSettingsBinder {
    public static void setActivityHelper(SyncSettingsFragment fragment, WebViewSettings settings) {
        fragment.activityHelper = settings;
    }

    public static void setSyncStore(SyncSettingsFragment fragment, SyncStore store) {
        fragment.syncStore = store;
    }
}

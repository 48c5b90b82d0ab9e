package sync;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import app.bookmark3.BookmarkRepository;
import app.script.SyncManager;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;
import app.sync.ConfigSync;
import app.sync.SelectedItemSync;
import app.sync.Syncable;
import contentfilter.ContentFilter;
import logging.Logger;

/**
 * Restores a text backup: one JSON object that holds each kind of data as a text value under the
 * key of its Syncable (the format LegacyDataBackup writes).
 */
public abstract class SyncImporter {

    /**
     * Hands each value to the Syncable of its key; keys without one are skipped. True when at
     * least one kind was applied; text that is not a JSON object gives false.
     */
    public static boolean importHtml(WebViewSettings settings, DataStore dataStore, ItemStore itemStore,
                                     ContentFilter contentFilter, SyncManager syncManager,
                                     BookmarkRepository bookmarkRepository, String text) {
        JSONObject data;
        try {
            data = new JSONObject(text);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        List<Syncable> syncables = Arrays.asList(new SelectedItemSync(dataStore, settings), new ConfigSync(itemStore));
        boolean applied = false;
        for (Syncable syncable : syncables) {
            String value = data.optString(syncable.getKey(), null);
            if (value != null && syncable.importData(value)) {
                applied = true;
            }
        }
        return applied;
    }
}

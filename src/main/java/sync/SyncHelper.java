package sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import app.script.SyncManager;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;
import app.sync.ConfigSync;
import app.sync.SelectedItemSync;
import app.sync.Syncable;
import app.util.BookmarkHtmlConverter;
import app.web.BrowserConstants;
import contentfilter.ContentFilter;
import logging.Logger;
import unnamed.Pair2;

/**
 * The account's data as one flat map of text values, the form the account server takes (upload)
 * and gives back (backup), and the form the backup files for older versions hold: "bookmark" (the
 * bookmarks as bookmark HTML), "settings" (the settings store, WebViewSettings.exportSettings),
 * "adblock" (the filter's custom rules and subscriptions), and each Syncable under its key ("conf"
 * site configurations, "kvdata" DNS and proxy entries).
 */
public abstract class SyncHelper {

    /**
     * bookmarks may be null; with withBookmarks false (or no repository) the map has no
     * "bookmark" entry. Values that fail to export are left out. The scripts are not part of the
     * map.
     */
    public static Map<String, String> buildUploadData(WebViewSettings settings, DataStore dataStore,
                                                      ItemStore itemStore, ContentFilter contentFilter,
                                                      SyncManager scripts, BookmarkRepository bookmarks,
                                                      boolean withBookmarks) {
        Map<String, String> data = new LinkedHashMap<>();
        if (withBookmarks && bookmarks != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Pair2<List<BookmarkFolder>, List<BookmarkItem>> tree = Pair2.create(bookmarks.getAllFolders(), bookmarks.getAllItems());
            if (BookmarkHtmlConverter.exportBookmarks(out, tree) > 0) {
                data.put("bookmark", new String(out.toByteArray(), BrowserConstants.utf8Charset));
            }
        }
        if (settings != null) {
            data.put("settings", settings.exportSettings());
        }
        if (contentFilter != null) {
            data.put("adblock", contentFilter.toJson(-1).toString());
        }
        for (Syncable syncable : syncables(settings, dataStore, itemStore)) {
            String value = syncable.export();
            if (value != null) {
                data.put(syncable.getKey(), value);
            }
        }
        return data;
    }

    /**
     * Reads a map written by buildUploadData (a JSON object) and replaces the local data of each
     * key it holds. Returns true when at least one part was applied; false for empty or unreadable
     * data.
     */
    public static boolean restoreData(WebViewSettings settings, DataStore dataStore, ItemStore itemStore,
                                      ContentFilter contentFilter, SyncManager scripts,
                                      BookmarkRepository bookmarks, String data) {
        if (data == null || data.trim().isEmpty()) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(data.trim());
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        boolean applied = false;
        String stored = json.optString("settings");
        // First, so that the parts below (the chosen entries of "kvdata") write theirs over it.
        if (settings != null && !stored.isEmpty()) {
            try {
                settings.importSettings(new JSONObject(stored));
                applied = true;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        String html = json.optString("bookmark");
        if (bookmarks != null && !html.isEmpty()) {
            try {
                Pair2<List<BookmarkFolder>, List<BookmarkItem>> tree = BookmarkHtmlConverter.importBookmarks(new ByteArrayInputStream(html.getBytes(BrowserConstants.utf8Charset)));
                // An unreadable or empty bookmark part leaves the bookmarks as they are.
                if (tree != null && (!tree.first.isEmpty() || !tree.second.isEmpty())) {
                    bookmarks.clearAll();
                    bookmarks.moveFolders(tree);
                    applied = true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        String rules = json.optString("adblock");
        if (contentFilter != null && !rules.isEmpty() && contentFilter.importJson(rules)) {
            applied = true;
        }
        for (Syncable syncable : syncables(settings, dataStore, itemStore)) {
            String value = json.optString(syncable.getKey());
            if (!value.isEmpty() && syncable.importData(value)) {
                applied = true;
            }
        }
        return applied;
    }

    private static List<Syncable> syncables(WebViewSettings settings, DataStore dataStore, ItemStore itemStore) {
        List<Syncable> list = new ArrayList<>();
        if (itemStore != null) {
            list.add(new ConfigSync(itemStore));
        }
        if (dataStore != null && settings != null) {
            list.add(new SelectedItemSync(dataStore, settings));
        }
        return list;
    }
}

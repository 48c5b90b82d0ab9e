package backup;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.backup.BackupFile;
import app.backup.BackupHandler;
import app.backup.BackupStorage;
import app.script.SyncManager;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.store2.ItemStore;
import app.util.FileUtils;
import app.web.BrowserConstants;
import contentfilter.ContentFilter;
import logging.Logger;
import sync.SyncHelper;

/**
 * Backs up the settings part of the account data (SyncHelper's map without the bookmarks) as one
 * JSON object in settings.txt, and restores it from there.
 */
public class SettingsBackup implements BackupHandler {

    private static final String fileName = "settings.txt";

    public final Context context;
    public final WebViewSettings settings;
    public final DataStore dataStore;
    public final ContentFilter contentFilter;
    public final SyncManager syncManager;
    public final ItemStore itemStore;

    public SettingsBackup(Context context, WebViewSettings settings, DataStore dataStore,
                          ContentFilter contentFilter, SyncManager syncManager, ItemStore itemStore) {
        this.context = context;
        this.settings = settings;
        this.dataStore = dataStore;
        this.contentFilter = contentFilter;
        this.syncManager = syncManager;
        this.itemStore = itemStore;
    }

    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        File file = backupStorage.resolveFile(fileName);
        if (file == null) {
            return Collections.emptyList();
        }
        List<BackupFile> backupFiles = new ArrayList<>();
        try (OutputStream os = new FileOutputStream(file)) {
            Map<String, String> data = SyncHelper.buildUploadData(settings, dataStore, itemStore, contentFilter, syncManager, null, false);
            os.write(new JSONObject(data).toString().getBytes(BrowserConstants.utf8Charset));
            os.flush();
            backupFiles.add(new BackupFile(file));
        } catch (IOException e) {
            Logger.error(e);
        }
        return backupFiles;
    }

    /**
     * Every restoreType replaces the parts the file holds; a missing file changes nothing.
     */
    @Override
    public void restore(BackupStorage backupStorage, int restoreType) {
        File file = backupStorage.resolveFile(fileName);
        if (file == null || !file.isFile()) {
            return;
        }
        SyncHelper.restoreData(settings, dataStore, itemStore, contentFilter, syncManager, null, FileUtils.readTextFile(file));
    }
}

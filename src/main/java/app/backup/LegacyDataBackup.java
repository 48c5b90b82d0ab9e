/*
 * Writes a single file holding a JSON object built from the string map SyncHelper assembles out of
 * the tab, favourite, window, filter, settings and bookmark stores. The file is written in UTF-8
 * through the shared charset constant. Any exception, whether from gathering the data or from
 * writing it, is logged, and the file is then left out of the result.
 */
package app.backup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.bookmark3.BookmarkRepository;
import logging.Logger;
import app.store.DataStore;
import app.store2.ItemStore;
import sync.SyncHelper;
import app.web.BrowserConstants;
import app.storage.WebViewSettings;
import app.script.SyncManager;
import contentfilter.ContentFilter;

public class LegacyDataBackup implements BackupHandler {

    private static final String fileName = "data-for-older-versions.txt";

    /**
     * All six stores are passed as they are to SyncHelper.buildUploadData and are not read here
     * directly.
     */
    public final WebViewSettings tabStore;
    public final DataStore favoriteStore;
    public final ItemStore windowStore;
    public final ContentFilter prefsStore;
    public final SyncManager settingsStore;
    public final BookmarkRepository bookmarkStore;
    /**
     * Passed unchanged to SyncHelper.buildUploadData (whether the bookmarks go in).
     */
    public final boolean packNestedFolders;

    public LegacyDataBackup(WebViewSettings tabStore, DataStore favoriteStore,
                            ItemStore windowStore, ContentFilter prefsStore,
                            SyncManager settingsStore, BookmarkRepository bookmarkStore,
                            boolean packNestedFolders) {
        this.tabStore = tabStore;
        this.favoriteStore = favoriteStore;
        this.windowStore = windowStore;
        this.prefsStore = prefsStore;
        this.settingsStore = settingsStore;
        this.bookmarkStore = bookmarkStore;
        this.packNestedFolders = packNestedFolders;
    }

    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        File oldFile = backupStorage.resolveFile(fileName);
        if (oldFile == null) {
            return Collections.emptyList();
        }

        List<BackupFile> backupFiles = new ArrayList<>();
        // An explicit UTF-8 charset keeps the output independent of the platform default encoding.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oldFile), BrowserConstants.utf8Charset))) {
            // The data is built inside the try, so a failure while collecting it is caught like a
            // write failure.
            Map<String, String> data = SyncHelper.buildUploadData(tabStore, favoriteStore, windowStore, prefsStore, settingsStore, bookmarkStore, packNestedFolders);
            bw.write(new JSONObject(data).toString());
            bw.flush();
            // The file is added only once the whole JSON text has been written and flushed.
            backupFiles.add(new BackupFile(oldFile));
        } catch (Exception e) {
            Logger.error(e);
        }

        return backupFiles;
    }

    @Override
    public void restore(BackupStorage backupStorage, int restoreType) {

    }
}

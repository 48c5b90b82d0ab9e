/*
 * Writes browsing history entries as one encoded line each, with URL, title and update time, and
 * reads them back into the store. Both directions only log an IOException. On restore, the store
 * is emptied first only for RESTORE_REPLACE, and only when at least one line parsed.
 */
package app.backup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bookmarks2.LinkCodec;
import app.bookmarks2.TimedLink;
import logging.Logger;
import app.model.HistoryItem;
import app.storage.DarkModeFlags;
import app.store.DataStore;

public class HistoryBackup implements BackupHandler {

    private static final String fileName = "history.txt";
    private static final int RESTORE_REPLACE = 1;
    public final DataStore historyStore;

    public HistoryBackup(DataStore historyStore) {
        this.historyStore = historyStore;
    }


    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        File oldFile = backupStorage.resolveFile(fileName);
        if (oldFile == null) {
            return Collections.emptyList();
        }

        // An empty history produces no file.
        List<HistoryItem> items = historyStore.allValues();
        if (items.isEmpty()) {
            return Collections.emptyList();
        }

        List<BackupFile> backupFiles = new ArrayList<>();
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(oldFile))) {
            for (HistoryItem item : items) {
                bw.write(LinkCodec.INSTANCE.encodeTimedLink(item.getUrl(), item.getTitle(), item.getUpdatedAt()));
                bw.newLine();
            }
            bw.flush();
            // The file is reported only after all lines were written and flushed without error.
            backupFiles.add(new BackupFile(oldFile));
        } catch (IOException e) {
            Logger.error(e);
        }

        return backupFiles;
    }

    @Override
    public void restore(BackupStorage backupStorage, int restoreType) {

        File items = backupStorage.resolveFile(fileName);
        if (items != null && items.isFile()) {
            List<HistoryItem> pages = new ArrayList<>();
            try (BufferedReader br = new BufferedReader(new FileReader(items))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Unparseable lines are skipped, so a partly damaged file still restores its
                    // readable entries.
                    TimedLink item = LinkCodec.INSTANCE.parseTimedLink(line);
                    if (item == null) continue;
                    HistoryItem page = new HistoryItem(item.getUrl(), item.getTitle());
                    page.setUpdatedAt(item.getUpdatedAt());
                    pages.add(page);
                }

                if (pages.size() > 0) {
                    // Only RESTORE_REPLACE clears the store. Every other restore type keeps the
                    // existing history and adds the parsed entries to it.
                    if (restoreType == RESTORE_REPLACE) {
                        historyStore.flushValues();
                    }
                    historyStore.countMatches(pages);
                }
                // The refresh flag is set even when no entries parsed, provided reading finished
                // without an IOException.
                DarkModeFlags.getInstance().setPendingRefresh(true);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}

/*
 * Saves the tab list from a TabStore to a "tabs.txt" file in backup storage, one JSON object per
 * line, and reads that file back into the store. backup writes the title, url and last-visited
 * time of each record returned by getAll. restore parses each line into a new record with a fresh
 * random id and hands the batch to replaceAll. Both methods use the key names held in the fields,
 * so changing a key stops earlier files from being read.
 */
package app.backup;

import app.restore.TabRecord;
import app.restore.TabStore;
import logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TabFileBackup implements BackupHandler {

    public final String titleKey = "title";
    public final String urlKey = "url";
    public final String updatedAtKey = "updated_at";

    public final TabStore tabStore;

    public TabFileBackup(TabStore tabStore) {
        this.tabStore = tabStore;
    }

    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        // resolveFile may return null; then nothing is written and no backup file is reported.
        File file = backupStorage.resolveFile("tabs.txt");
        if (file == null) {
            return Collections.emptyList();
        }
        List<TabRecord> tabRecords = tabStore.getAll();
        // With no tabs the file is neither created nor truncated, and the empty list signals that
        // nothing was backed up.
        if (tabRecords.isEmpty()) {
            return Collections.emptyList();
        }
        List<BackupFile> backupFiles = new ArrayList<>();
        // FileWriter without the append flag truncates any earlier tabs.txt, so the file holds
        // only the current records.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            for (TabRecord tabRecord : tabRecords) {
                JSONObject json = new JSONObject();
                json.put(titleKey, tabRecord.getTitle());
                json.put(urlKey, tabRecord.getUrl());
                json.put(updatedAtKey, tabRecord.getLastVisitedAt());
                writer.write(json.toString());
                writer.newLine();
            }
            writer.flush();
            // The file is reported only after every line was written and flushed; an IO or JSON
            // error skips this and yields an empty list.
            backupFiles.add(new BackupFile(file));
        } catch (IOException | JSONException e) {
            Logger.exception(e);
        }
        return backupFiles;
    }

    @Override
    public void restore(BackupStorage backupStorage, int appVersion) {
        File file = backupStorage.resolveFile("tabs.txt");
        // A missing path, or one that is not a regular file, ends the restore without touching the
        // store.
        if (file == null || !file.isFile()) {
            return;
        }
        String line;
        List<TabRecord> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(line);
                    // The file stores no ids, so each restored tab gets a new random UUID.
                    TabRecord record = new TabRecord(UUID.randomUUID().toString());
                    // getString throws JSONException when the url key is absent, which is caught
                    // below and skips only this line; a present but empty url is skipped silently.
                    record.setUrl(json.getString(urlKey));
                    if (record.getUrl() == null || record.getUrl().isEmpty()) {
                        continue;
                    }
                    // Title falls back to an empty string and the time to 0 when their keys are
                    // absent.
                    record.setTitle(json.optString(titleKey));
                    record.setLastVisitedAt(json.optLong(updatedAtKey, 0L));
                    records.add(record);
                } catch (JSONException ex) {
                    Logger.exceptionWithMessage(ex, "Failed to parse line: %s", line);
                }
            }
            // The store is called only if at least one line produced a record, so an empty or
            // unparseable file leaves existing tabs untouched.
            if (!records.isEmpty()) {
                tabStore.replaceAll(records);
            }
        } catch (IOException e) {
            Logger.exception(e);
        }
    }
}

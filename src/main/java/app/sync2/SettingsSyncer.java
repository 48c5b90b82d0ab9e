/*
 * Syncs settings with a settings.txt file in remote storage, using a SettingsBackup supplied by
 * the caller. sync() pulls only when the remote file is newer than the last push. That pull always
 * uses restore mode 0, never the third strategy the other syncers use. It then deletes the remote
 * path when no modified time was found and pushes the local copy; a pull error stops the sync,
 * while a failed delete is only logged.
 */
package app.sync2;

import app.backup.BackupFile;
import backup.SettingsBackup;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import logging.Logger;
import sync.webdav.RemoteStorage;

public class SettingsSyncer implements Syncer {
    public final int kind;
    public final RemoteStorage storage;
    public final String path;
    public final SettingsBackup sync;

    public SettingsSyncer(int kind, RemoteStorage storage, SettingsBackup sync) {
        this.kind = kind;
        this.storage = storage;
        this.path = storage.getPath() + "settings.txt";
        this.sync = sync;
    }

    @Override
    public long getLastPushedTime() {
        return storage.getLastSynced(path);
    }

    @Override
    public SyncingError sync() {
        long remoteModifiedTime = getRemoteModifiedTime();
        long lastPushedTime = getLastPushedTime();
        Logger.info("sync settings, remote modified time: %d", remoteModifiedTime);
        Logger.info("sync settings, last pushed time: %d", lastPushedTime);
        SyncingError error = null;
        // Example: last push 300 and remote 900 pulls first; last push 900 and remote 300, or
        // remote 0, goes straight to the push.
        if (lastPushedTime < remoteModifiedTime && remoteModifiedTime != 0) {
            error = pullIgnoringLocal(false);
        }
        if (error != null) {
            return error;
        }

        // 0 also comes from a failed time request, so an unreachable file triggers the same
        // delete.
        if (remoteModifiedTime == 0) {
            // no remote settings
            try {
                storage.delete(path, true);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return pushLocal();
    }

    @Override
    public SyncingError pullMerge() {
        return pullIgnoringLocal(false);
    }

    @Override
    public SyncingError pullOverwrite() {
        return pullIgnoringLocal(true);
    }

    @Override
    public SyncingError pushLocal() {
        Logger.info("push settings");
        SyncDataSource dataSource = new SyncDataSource(storage, false);
        List<BackupFile> backupFiles = sync.backup(dataSource);
        if (backupFiles.isEmpty()) {
            return null;
        }

        File file = backupFiles.get(0).getFile();
        // Only the first backup file is uploaded, unforced; an empty list or a missing file
        // returns null as success.
        if (file != null && file.isFile()) {
            try {
                Logger.info("upload settings.txt");
                storage.upload(path, file, "text/plain", false);
            } catch (IOException e) {
                Logger.error(e);
                return new SyncingError(SyncingError.PUSH_FAILED, null, e);
            }
        }
        return null;
    }

    private long getRemoteModifiedTime() {
        try {
            return storage.fetchModified(path);
        } catch (IOException e) {
            Logger.warn("Cannot get remote modified time for: %s", path);
        }
        return 0;
    }

    /**
     * overrideLocal picks both the restore mode (true gives 1, false gives 0) and the error code
     * on failure. The data source is always built with true and a modified time of 0.
     */
    public final SyncingError pullIgnoringLocal(boolean overrideLocal) {
        Logger.info("pull settings, ignore local data: %s", overrideLocal);
        // Opening the stream first turns an unreachable remote file into a pull error before
        // restore runs.
        try (InputStream input = storage.openInputStream(path)) {
            sync.restore(new SyncDataSource(storage, true), overrideLocal
                    ? 1 : 0);
            Logger.info("override settings");
        } catch (Exception e) {
            Logger.error(e);
            return new SyncingError(overrideLocal
                    ? SyncingError.PULL_OVERRIDE_FAILED : SyncingError.PULL_MERGE_FAILED, null, e);
        }
        return null;
    }
}

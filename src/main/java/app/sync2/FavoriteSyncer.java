/*
 * Syncs favorites with a favorites.txt file in remote storage through FavoritesBackup, using the
 * same pull-then-push flow as the bookmark syncer. It differs in two ways: when no remote modified
 * time is found it calls storage.delete on the path before pushing, and pushes are never forced.
 * Pull and push errors come back as SyncingError values, while a failed delete is only logged.
 */
package app.sync2;

import app.backup.BackupFile;
import app.backup.FavoritesBackup;
import app.store.DataStore;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import logging.Logger;
import sync.webdav.RemoteStorage;

public class FavoriteSyncer implements Syncer {
    public final int kind;
    public final RemoteStorage storage;
    public final String path;
    public final FavoritesBackup sync;

    public FavoriteSyncer(int kind, DataStore dataStore, RemoteStorage storage) {
        this.kind = kind;
        this.storage = storage;
        this.path = storage.getPath() + "favorites.txt";
        this.sync = new FavoritesBackup(dataStore, null);
    }

    @Override
    public long getLastPushedTime() {
        return storage.getLastSynced(path);
    }

    @Override
    public SyncingError sync() {
        long remoteModifiedTime = getRemoteModifiedTime();
        // delete if not found, push local to create one
        long lastPushedTime = getLastPushedTime();
        Logger.info("sync favorites, remote modified time: %d", remoteModifiedTime);
        Logger.info("sync favorites, last pushed time: %d", lastPushedTime);
        SyncingError error = null;
        if (lastPushedTime < remoteModifiedTime && remoteModifiedTime != 0) {
            // remote is newer than the last push, pull it first
            error = pullWithStrategy(lastPushedTime != 0
                    ? 2 : 0);
        }
        if (error != null) {
            return error;
        }

        // A failed time request also yields 0, so an unreachable file leads to the same delete and
        // a fresh push.
        if (remoteModifiedTime == 0) {
            // no remote favorites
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
        return pullWithStrategy(0);
    }

    @Override
    public SyncingError pullOverwrite() {
        // No favourites file on the server (none were pushed) leaves nothing to download.
        return getRemoteModifiedTime() == 0 ? null : pullWithStrategy(1);
    }

    @Override
    public SyncingError pushLocal() {
        Logger.info("push favorites");
        SyncDataSource dataSource = new SyncDataSource(storage, false);
        List<BackupFile> backupFiles = sync.backup(dataSource);
        // An empty backup or a missing first file returns null without uploading; only the first
        // file is sent.
        if (backupFiles.isEmpty()) {
            return null;
        }

        File file = backupFiles.get(0).getFile();
        if (file != null && file.isFile()) {
            try {
                // The last upload argument is fixed to false, unlike the bookmark push, which can
                // be forced.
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

    private SyncingError pullWithStrategy(int strategy) {
        Logger.info("pull favorites, strategy: %d", strategy);
        // Opening the stream first turns an unreachable remote file into a pull error before
        // restore runs.
        try (InputStream input = storage.openInputStream(path)) {
            // Built without a modified time, so the data source reports 0 for every file.
            sync.restore(new SyncDataSource(storage, true), strategy);
            Logger.info("override favorites");
        } catch (Exception e) {
            Logger.error(e);
            return new SyncingError(strategy == 1
                    ? SyncingError.PULL_OVERRIDE_FAILED : SyncingError.PULL_MERGE_FAILED, null, e);
        }
        return null;
    }
}

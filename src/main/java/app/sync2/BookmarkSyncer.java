/*
 * Syncs bookmarks with a bookmarks.html file in remote storage, through BookmarkBackup and a
 * SyncDataSource over that storage. sync() compares the remote file's modified time with the last
 * push time and pulls first when the remote copy is newer. It then pushes unless that pull failed.
 * The other public methods run one step alone. Failures come back as a SyncingError, and null
 * means success.
 */
package app.sync2;

import app.backup.BackupFile;
import app.backup.BookmarkBackup;
import app.bookmark3.BookmarkRepository;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import logging.Logger;
import sync.webdav.RemoteStorage;

public class BookmarkSyncer implements Syncer {
    public final int kind;
    public final RemoteStorage storage;
    public final String path;
    public final BookmarkBackup sync;

    public BookmarkSyncer(int kind, BookmarkRepository repository, RemoteStorage storage) {
        this.kind = kind;
        this.storage = storage;
        this.path = storage.getPath() + "bookmarks.html";
        this.sync = new BookmarkBackup(repository);
    }

    @Override
    public long getLastPushedTime() {
        return storage.getLastSynced(path);
    }

    @Override
    public SyncingError sync() {
        long remoteModifiedTime = getRemoteModifiedTime();
        long lastPushedTime = getLastPushedTime();
        Logger.info("sync bookmarks, remote modified time: %d", remoteModifiedTime);
        Logger.info("sync bookmarks, last pushed time: %d", lastPushedTime);
        SyncingError error = null;
        // Example: last push 400 and remote 500 pulls with strategy 2; last push 0 and remote 500
        // pulls with strategy 0, as pullMerge does. Remote 0 skips the pull, and so does last push
        // 600.
        if (lastPushedTime < remoteModifiedTime && remoteModifiedTime != 0) {
            // remote is newer than the last push, pull it first
            error = pullWithStrategy(lastPushedTime != 0
                    ? 2 : 0);
        }
        if (error != null) {
            return error;
        }

        // The push is forced only when no remote modified time was found.
        return pushLocal(remoteModifiedTime == 0);
    }

    @Override
    public SyncingError pullMerge() {
        return pullWithStrategy(0);
    }

    @Override
    public SyncingError pullOverwrite() {
        return pullWithStrategy(1);
    }

    @Override
    public SyncingError pushLocal() {
        return pushLocal(true);
    }

    public final long getRemoteModifiedTime() {
        try {
            return storage.fetchModified(path);
        } catch (IOException e) {
            Logger.warn("Cannot get remote modified time for: %s", path);
        }
        // 0 stands both for a failed request and for a missing time, and sync() treats it as no
        // remote file.
        return 0;
    }

    public final SyncingError pullWithStrategy(int strategy) {
        Logger.info("pull bookmarks, strategy: %d", strategy);
        // Opening the remote stream first turns an unreachable file into a pull error before
        // restore runs.
        try (InputStream input = storage.openInputStream(path)) {
            sync.restore(
                    new SyncDataSource(storage, true, getLastPushedTime()), strategy);
            Logger.info("restore bookmarks");
        } catch (Exception e) {
            Logger.error(e);
            return new SyncingError(strategy == 1
                    ? SyncingError.PULL_OVERRIDE_FAILED : SyncingError.PULL_MERGE_FAILED, null, e);
        }
        return null;
    }

    public final SyncingError pushLocal(boolean converted) {
        Logger.info("push bookmarks, forced: %s", converted);
        SyncDataSource dataSource = new SyncDataSource(storage, false);
        List<BackupFile> backupFiles = sync.backup(dataSource);
        // An empty backup, or a first file that is missing, counts as success with nothing
        // uploaded; only the first file is ever sent.
        if (backupFiles.isEmpty()) {
            return null;
        }

        File file = backupFiles.get(0).getFile();
        if (file != null && file.isFile()) {
            try {
                storage.upload(path, file, "text/html", converted);
            } catch (IOException e) {
                Logger.error(e);
                return new SyncingError(SyncingError.PUSH_FAILED, null, e);
            }
        }
        return null;
    }
}

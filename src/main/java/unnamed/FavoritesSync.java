/*
 * Syncs favorites against one remote file, favorites.txt under the remote base directory. It
 * compares the remote modified time with the last synced time kept by RemoteStorage to choose
 * between pulling and pushing. Exports go through FavoritesIO to a local file that is uploaded as
 * text/html, and imports stream the remote file back in with an integer strategy. Failures are
 * returned as SyncError codes rather than thrown: 101 or 301 for pulls, 201 for the upload.
 */
package unnamed;

import logging.Logger;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FavoritesSync implements SyncTask {

    public final int accountId;
    public final RemoteStorage remoteStore;
    public final String remotePath;
    public final FavoritesIO syncHelper;

    public FavoritesSync(int accountId, ItemRepository store,
                         RemoteStorage remoteStore) {
        this.accountId = accountId;
        this.remoteStore = remoteStore;
        remotePath = remoteStore.getBaseDir() + "favorites.txt";
        syncHelper = new FavoritesIO(store, null);
    }

    @Override
    public long getLastSyncedTime() {
        return remoteStore.getSyncedTime(remotePath);
    }

    @Override
    public SyncError sync() {
        long remoteModifiedTime = fetchRemoteModifiedTime();
        long localLastSyncTime = getLastSyncedTime();
        Logger.debug("sync favorites, remote modified time: %d", remoteModifiedTime);
        Logger.debug("sync favorites, last synced time: %d", localLastSyncTime);

        // Example: remote 500 with last synced 300 pulls with strategy 2 (0 if never synced),
        // records 500, then pushes. Remote 0, from a missing file or a failed lookup, touches the
        // file and pushes. Any other case only pushes.
        if (remoteModifiedTime > localLastSyncTime) {
            int strategy = localLastSyncTime != 0 ? 2 : 0;
            SyncError pullResult = pullFavorites(strategy);
            if (pullResult != null) {
                return pullResult;
            }
            // Recorded only after a successful pull, so a failed pull is retried on the next sync.
            remoteStore.setSyncedTime(remotePath, remoteModifiedTime);
        } else if (remoteModifiedTime == 0) {
            try {
                // keeps the IOException handler reachable
                if (false) {
                    throw (IOException) null;
                }
                remoteStore.touch(remotePath, true);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return push();
    }

    @Override
    public SyncError pull() {
        return pullFavorites(0);
    }

    @Override
    public SyncError forcePull() {
        return pullFavorites(1);
    }

    @Override
    public SyncError push() {
        Logger.debug("push favorites");
        RemoteExportTarget exchange = new RemoteExportTarget(remoteStore, false);
        List request = syncHelper.export(exchange);
        // Having no exported file is not an error; null means success.
        if (request.isEmpty()) {
            return null;
        }

        File favFile = ((ExportedFile) request.get(0)).getFile();
        if (favFile == null || !favFile.isFile()) {
            return null;
        }
        try {
            remoteStore.upload(remotePath, favFile, "text/html", false);
        } catch (IOException e) {
            Logger.error(e);
            return new SyncError(201, null, e);
        }
        return null;
    }

    public final SyncError pullFavorites(int strategy) {
        Logger.debug("pull favorites, strategy: %d", strategy);
        try (InputStream stream = remoteStore.download(remotePath)) {
            syncHelper.importFrom(stream, strategy);
            Logger.debug("override favorites");
        } catch (Exception e) {
            Logger.error(e);
            // Forced pulls report 301 and all other pulls 101, so callers can tell them apart.
            int errorCode = strategy == 1 ? 301 : 101;
            return new SyncError(errorCode, null, e);
        }
        return null;
    }

    public final long fetchRemoteModifiedTime() {
        long modifiedTime;
        try {
            modifiedTime = remoteStore.getRemoteModifiedTime(remotePath);
        } catch (IOException e) {
            Logger.warn("Cannot get remote modified time for: %s", remotePath);
            modifiedTime = 0L;
        }
        return modifiedTime;
    }
}

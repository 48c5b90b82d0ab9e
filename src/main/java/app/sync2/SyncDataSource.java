/*
 * Serves backup code as read-only storage whose files, for the three sync file names, come from
 * RemoteStorage.getLocalFile under the storage path.
 */
package app.sync2;

import app.backup.BackupStorage;
import java.io.File;
import java.io.IOException;
import logging.Logger;
import sync.webdav.RemoteStorage;

public class SyncDataSource implements BackupStorage {
    public final RemoteStorage storage;
    public final boolean overrideLocal;
    /**
     * Returned by getLastModified for every name; 0 when built with the two-argument constructor.
     */
    public final long modifiedTime;

    public SyncDataSource(RemoteStorage storage, boolean overrideLocal) {
        this(storage, overrideLocal, 0);
    }

    public SyncDataSource(RemoteStorage storage, boolean overrideLocal, long modifiedTime) {
        this.storage = storage;
        this.overrideLocal = overrideLocal;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public File resolveFile(String name) {
        // Names are matched by prefix, so any name beginning with one of these three resolves.
        // Other names, or an IOException from getLocalFile, give null.
        if (name.startsWith("bookmarks.html")
                || name.startsWith("settings.txt")
                || name.startsWith("favorites.txt")) {
            try {
                return storage.getLocalFile(storage.getPath() + name, overrideLocal);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        return null;
    }

    @Override
    public long getLastModified(String name) {
        return modifiedTime;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}

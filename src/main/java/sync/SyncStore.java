package sync;

import java.util.List;

import sync.webdav.SyncingConfig;

/**
 * Syncing of the app's data with the remote storage the user configured (WebDAV), as the app
 * component hands it out. Each run returns the errors it met, an empty list when all went well.
 */
public interface SyncStore {
    /**
     * The saved syncing configuration, or null before one is saved.
     */
    SyncingConfig getConfig();

    void saveConfig(SyncingConfig config);

    /**
     * When the last successful run ended, in milliseconds since the epoch; 0 before any.
     */
    long getLastSyncTime();

    /**
     * Merges local and remote data both ways.
     */
    List sync(boolean manual);

    /**
     * Replaces the local data with the remote copy.
     */
    List download(boolean manual);

    /**
     * Replaces the remote copy with the local data.
     */
    List upload(boolean manual);

    /**
     * Drops the sync state, so that the next run starts afresh.
     */
    List reset(boolean manual);
}

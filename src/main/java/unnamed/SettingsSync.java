/*
 * Syncs one settings file, settings.txt under the remote base path, between settingsStore and
 * remoteStorage. sync compares the remote modified time with the recorded synced time. A newer
 * remote copy is pulled and its time recorded; a remote time of 0 clears local state for the file;
 * then local settings are pushed. Every operation returns null on success, or a SyncResult holding
 * the exception and a code: 101 for pull, 301 for override pull, 201 for push.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SettingsSync implements SyncTarget {

    public final int accountId;
    public final RemoteStorage remoteStorage;
    public final String settingsFileName;
    public final SettingsStore settingsStore;

    public SettingsSync(final int accountId, final RemoteStorage remoteStorage,
                        final SettingsStore settingsStore) {
        this.accountId = accountId;
        this.remoteStorage = remoteStorage;
        settingsFileName = remoteStorage.getBasePath() + "settings.txt";
        this.settingsStore = settingsStore;
    }

    /**
     * Returns 0 on IOException, which sync treats as an unavailable remote time.
     */
    private long getRemoteModifiedTime() {
        try {
            return remoteStorage.getRemoteModified(settingsFileName);
        } catch (IOException e) {
            AppLog.warnf("Cannot get remote modified time for: %s", settingsFileName);
            return 0;
        }
    }

    @Override
    public long getLocalSyncedTime() {
        return remoteStorage.getSyncedTime(settingsFileName);
    }

    @Override
    public SyncResult sync() {
        final long remoteModifiedTime = getRemoteModifiedTime();
        final long lastSyncedTime = getLocalSyncedTime();

        AppLog.info("sync settings, remote modified time: %d", remoteModifiedTime);
        AppLog.info("sync settings, last synced time: %d", lastSyncedTime);
        // Only sync with newer version
        if (remoteModifiedTime > lastSyncedTime) {
            // A failed pull returns at once, so neither the synced time is recorded nor the push
            // happens.
            final SyncResult result = pullSettings(false);
            if (result != null) {
                return result;
            }
            // Records the remote time so later syncs skip the pull until it changes. For example,
            // remote 500 and synced 400 pulls, then stores 500.
            remoteStorage.setSyncedTime(settingsFileName, remoteModifiedTime);
        } else if (remoteModifiedTime == 0) {
            // Remote modified time unavailable
            try {
                remoteStorage.clearLocal(settingsFileName, true);
            } catch (IOException ex) {
                AppLog.error(ex);
            }
        }
        // Push local settings
        return push();
    }

    @Override
    public SyncResult pull() {
        return pullSettings(false);
    }

    @Override
    public SyncResult pullOverride() {
        return pullSettings(true);
    }

    @Override
    public SyncResult push() {
        AppLog.info("push settings");

        // 1. Get settings
        final SettingsSource source = new SettingsSource(remoteStorage, false);
        final List<SettingsFile> settingsFiles = settingsStore.read(source);
        if (settingsFiles.isEmpty()) {
            return null;
        }

        // Only the first file is uploaded, and only if it is an existing regular file; having
        // nothing to upload returns null, the same as success.
        final File settingsFile = settingsFiles.get(0).getFile();
        if (settingsFile == null || !settingsFile.isFile()) {
            return null;
        }
        // 2. Upload
        try {
            AppLog.info("upload settings.txt");
            remoteStorage.upload(settingsFileName, settingsFile, "text/plain", false);
        } catch (IOException e) {
            AppLog.error(e);
            return new SyncResult(201, null, e);
        }
        return null;
    }

    /**
     * override only picks the error code; the download and override calls are the same either way.
     */
    public final SyncResult pullSettings(boolean override) {
        AppLog.info("pull settings, ignore local data: %s", override);
        try (InputStream is = remoteStorage.download(settingsFileName)) {
            settingsStore.override(is, new SettingsSource(remoteStorage, true));
            AppLog.info("override settings");
        } catch (Exception ex) {
            AppLog.error(ex);
            final int errorCode = override ? 301 : 101;
            return new SyncResult(errorCode, null, ex);
        }
        return null;
    }
}

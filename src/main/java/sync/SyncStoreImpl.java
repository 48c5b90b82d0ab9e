package sync;

import android.content.Context;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.di.AppAccessor;
import app.sync2.BookmarkSyncer;
import app.sync2.FavoriteSyncer;
import app.sync2.SettingsSyncer;
import app.sync2.Syncer;
import app.sync2.SyncingError;
import app.util.FileUtils;
import backup.SettingsBackup;
import logging.Logger;
import mark.via.browser.SharedHolder;
import sync.webdav.RemoteStorage;
import sync.webdav.SyncingConfig;
import sync.webdav.WebDavConfig;
import sync.webdav.WebDavRemoteStorage;

/**
 * The sync store over the user's WebDAV server. The config is one JSON line in the storages file
 * (with the time of the last successful run beside it); user and password in it are encrypted with
 * an AES key and IV made at random for this install and kept in keys.txt next to that file. The
 * content bits of the config's sync mode choose the data: 64 bookmarks (bookmarks.html), 16
 * favorites (favorites.txt), 32 settings (settings.txt). Each config id keeps its cached copies
 * and their index in its own folder under the temp directory.
 */
public class SyncStoreImpl implements SyncStore {
    public static final int BOOKMARKS = 64;
    public static final int FAVORITES = 16;
    public static final int SETTINGS = 32;

    public final Context context;
    /**
     * The settings' sync mode when the store was built: 0 means the account server does the
     * syncing, so runs that are not manual do nothing.
     */
    public final int syncMode;
    /**
     * The settings' sync policy when the store was built; nothing in the runs depends on it yet.
     */
    public final int syncPolicy;
    public final String configPath;
    public final String tempDirectory;
    public SyncingConfig config;
    public long lastSyncTime;
    public boolean loaded;
    public String key;
    public String iv;

    public SyncStoreImpl(Context context, int syncMode, int syncPolicy, String configPath, String tempDirectory) {
        this.context = context;
        this.syncMode = syncMode;
        this.syncPolicy = syncPolicy;
        this.configPath = configPath;
        this.tempDirectory = tempDirectory;
    }

    @Override
    public synchronized SyncingConfig getConfig() {
        load();
        return config;
    }

    /**
     * A config with another id than the saved one is a new account: its last sync time starts at
     * 0. A null config removes the saved one.
     */
    @Override
    public synchronized void saveConfig(SyncingConfig config) {
        load();
        if (config == null || this.config == null || !config.getId().equals(this.config.getId())) {
            lastSyncTime = 0;
        }
        this.config = config;
        write();
    }

    @Override
    public synchronized long getLastSyncTime() {
        load();
        return lastSyncTime;
    }

    @Override
    public List sync(boolean manual) {
        return run(1, manual);
    }

    @Override
    public List download(boolean manual) {
        return run(2, manual);
    }

    @Override
    public List upload(boolean manual) {
        return run(3, manual);
    }

    /**
     * Drops the cached copies and the index of the saved config, so that the next sync treats
     * every remote file as never pulled.
     */
    @Override
    public List reset(boolean manual) {
        SyncingConfig config = getConfig();
        if (config != null) {
            FileUtils.deleteRecursively(new File(tempDirectory, config.getId()));
        }
        return new ArrayList();
    }

    /**
     * action: 1 sync, 2 download (pull over local data), 3 upload (push local data). Runs that are
     * not manual need an enabled config and WebDAV sync switched on.
     */
    public final List run(int action, boolean manual) {
        List<SyncingError> errors = new ArrayList<>();
        SyncingConfig config = getConfig();
        if (config == null || !(config.getStorageConfig() instanceof WebDavConfig) || config.getStorageConfig().isIncomplete()) {
            errors.add(new SyncingError(0, "No WebDAV account", null));
            return errors;
        }
        if (!manual && (!config.isEnabled() || syncMode == 0)) {
            return errors;
        }
        File folder = new File(tempDirectory, config.getId());
        WebDavRemoteStorage storage = new WebDavRemoteStorage(config.getId(), (WebDavConfig) config.getStorageConfig(), new File(folder, "files").getPath());
        for (Syncer syncer : createSyncers(config.getSyncMode(), storage)) {
            SyncingError error = action == 1 ? syncer.sync() : action == 2 ? syncer.pullOverwrite() : syncer.pushLocal();
            if (error != null) {
                Logger.warn("sync: %s", error);
                errors.add(error);
            }
        }
        storage.saveIndex();
        if (errors.isEmpty()) {
            synchronized (this) {
                lastSyncTime = System.currentTimeMillis();
                write();
            }
        }
        return errors;
    }

    /**
     * The syncers of the content bits in mode, over the app's stores.
     */
    public List<Syncer> createSyncers(int mode, RemoteStorage storage) {
        List<Syncer> syncers = new ArrayList<>();
        if ((mode & BOOKMARKS) == BOOKMARKS) {
            syncers.add(new BookmarkSyncer(BOOKMARKS, AppAccessor.getSearchEngine(), storage));
        }
        if ((mode & FAVORITES) == FAVORITES) {
            syncers.add(new FavoriteSyncer(FAVORITES, AppAccessor.getRepository(), storage));
        }
        if ((mode & SETTINGS) == SETTINGS) {
            syncers.add(new SettingsSyncer(SETTINGS, storage, new SettingsBackup(context, AppAccessor.getPreferences(),
                    AppAccessor.getRepository(), AppAccessor.getDataStore(), SharedHolder.getInstance().getDataManager(),
                    AppAccessor.getProfileRepository())));
        }
        return syncers;
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        loadSecrets();
        String text = FileUtils.readTextFile(new File(configPath));
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text.split("\n")[0]);
            config = SyncingConfig.fromJson(json, key, iv);
            lastSyncTime = json.optLong("lastSync");
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    private void write() {
        File file = new File(configPath);
        FileUtils.prepareDirectory(file.getParentFile());
        if (config == null) {
            file.delete();
            return;
        }
        try {
            JSONObject json = config.toJson(key, iv);
            json.put("lastSync", lastSyncTime);
            FileUtils.writeTextFile(file, json.toString());
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /**
     * The AES key and IV (16 characters each) come from keys.txt beside the config file; the first
     * load makes them at random and writes them there.
     */
    private void loadSecrets() {
        File file = new File(new File(configPath).getParentFile(), "keys.txt");
        String text = FileUtils.readTextFile(file);
        String[] lines = text == null ? new String[0] : text.split("\n");
        if (lines.length >= 2 && lines[0].length() == 16 && lines[1].length() == 16) {
            key = lines[0];
            iv = lines[1];
            return;
        }
        key = randomSecret();
        iv = randomSecret();
        FileUtils.prepareDirectory(file.getParentFile());
        FileUtils.writeTextFile(file, key + "\n" + iv);
    }

    private static String randomSecret() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

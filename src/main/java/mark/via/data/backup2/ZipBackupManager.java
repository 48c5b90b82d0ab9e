/*
 * Packs selected app data into one ZIP archive and unpacks such an archive back into the stores.
 * Each call works in its own random subdirectory of the cache "backup" directory. Handler objects
 * write or read files there through a FileBackupStorage, and the directory is deleted in finally
 * whether the call succeeds or fails. On export, bit flags choose the handlers, and an optional
 * password adds an encrypted password section whose key salt goes into info.enc. On restore, the
 * salt is read back to re-derive that key.
 */
package mark.via.data.backup2;

import android.content.Context;

import app.backup.BackupFile;
import app.backup.BackupHandler;
import app.backup.BackupStorage;
import app.backup.BookmarkBackup;
import app.backup.FavoritesBackup;
import app.backup.FileBackupStorage;
import app.backup.HistoryBackup;
import app.backup.LegacyDataBackup;
import app.backup.PasswordBackup;
import backup.SettingsBackup;
import app.backup.TabFileBackup;
import app.bookmark3.BookmarkRepository;
import app.store.DataStore;
import app.store2.ItemStore;
import app.pass.PassService;
import app.storage.WebViewSettings;
import app.script.SyncManager;
import app.restore.TabStore;
import app.util.CryptoUtils;
import app.util.FileUtils;
import app.util.IconCache;
import app.util.ZipCompressor;
import app.util.ZipExtractor;

import com.valmeno.support.utils.IoUtils;

import contentfilter.ContentFilter;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ZIP格式备份导出/导入管理器
 */
public class ZipBackupManager {

    public final Context context;
    public final String tempDirectory;
    public final WebViewSettings settings;
    public final DataStore dataStore;
    public final ContentFilter contentFilter;
    public final SyncManager syncManager;
    public final ItemStore itemStore;
    public final BookmarkRepository bookmarkRepository;
    public final TabStore tabStore;
    public final PassService passService;

    public ZipBackupManager(Context context, WebViewSettings settings, DataStore dataStore, ContentFilter contentFilter, SyncManager syncManager, ItemStore itemStore, BookmarkRepository bookmarkRepository, TabStore tabStore, PassService passService) {
        this.context = context;
        // Temporary work directories are created under this cache subdirectory; createTempDir
        // refuses a null or empty path.
        String git = FileUtils.getCacheSubdir(context, "backup");
        tempDirectory = git;
        this.settings = settings;
        this.dataStore = dataStore;
        this.contentFilter = contentFilter;
        this.syncManager = syncManager;
        this.itemStore = itemStore;
        this.bookmarkRepository = bookmarkRepository;
        this.tabStore = tabStore;
        this.passService = passService;
    }

    /**
     * Opens the target file, delegates to writeBackup and closes the stream afterwards; a failure
     * to open the file is logged and reported as false rather than thrown.
     */
    public boolean backupToFile(File zipFile, int backupFlags, String password) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(zipFile);
            return writeBackup(fos, backupFlags, password);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public boolean writeBackup(OutputStream outputStream, int backupFlags, String password) {
        // Zero flags means nothing was selected, so this returns false before touching the stream.
        if (backupFlags == 0) return false;

        List<BackupHandler> handlers = new ArrayList<>();
        UUID uuid = null;
        File backupTempDir = null;
        ZipCompressor zipCompressor = null;

        try {
            uuid = UUID.randomUUID();
            backupTempDir = createTempDir(uuid.toString());

            List<BackupFile> backupFiles = new ArrayList<>();
            zipCompressor = new ZipCompressor(outputStream);
            zipCompressor.openStreams();

            // Flag bits: 2 bookmarks, 4 favorites, 8 history, 0x10 tabs, 1 settings, 0x20
            // passwords. Example: 0x0e adds the bookmark, favorites and history handlers in that
            // order.
            if ((backupFlags & 2) == 2) {
                handlers.add(new BookmarkBackup(bookmarkRepository));
            }
            if ((backupFlags & 4) == 4) {
                handlers.add(new FavoritesBackup(dataStore, IconCache.iconDirectory(context)));
            }
            if ((backupFlags & 8) == 8) {
                handlers.add(new HistoryBackup(dataStore));
            }
            if ((backupFlags & 0x10) == 0x10) {
                handlers.add(new TabFileBackup(tabStore));
            }
            if ((backupFlags & 1) == 1) {
                handlers.add(new SettingsBackup(context, settings, dataStore, contentFilter, syncManager, itemStore));
            }

            // 密码加密
            byte[] aesKey = null;
            String hashRandomString = null;
            // A fresh 32-character salt, a random UUID with its dashes removed, is combined with
            // the password to derive the key; without a password the 0x20 bit is ignored.
            if (password != null && (backupFlags & 0x20) != 0) {
                hashRandomString = UUID.randomUUID().toString().replace("-", "");
                aesKey = CryptoUtils.deriveKey(password, hashRandomString);

                if ((backupFlags & 0x20) == 0x20
                        && aesKey != null) {
                    handlers.add(new PasswordBackup(passService, aesKey));
                }
            }

            // 选择全部数据时附带旧版格式
            if ((backupFlags & 0x1f) == 0x1f) {
                handlers.add(new LegacyDataBackup(settings, dataStore, itemStore, contentFilter, syncManager, bookmarkRepository, false));
            }

            // Example: flags 0x20 with a null password select no handler, so this returns true
            // with no files added.
            if (handlers.isEmpty()) return true;

            BackupStorage storage = new FileBackupStorage(backupTempDir);

            // 处理信息文件
            File infoBackupFile = null;
            // The salt is stored beside the encrypted data so restoreBackup can re-derive the same
            // key from the password; if writing it fails, the file is left out.
            if (hashRandomString != null) {
                infoBackupFile = storage.resolveFile("info.enc");
                if (infoBackupFile != null && writeEncodedFile(hashRandomString, infoBackupFile)) {
                    backupFiles.add(new BackupFile(infoBackupFile));
                }
            }

            for (BackupHandler handler : handlers) {
                List<BackupFile> files = handler.backup(storage);
                backupFiles.addAll(files);
            }

            if (backupFiles.isEmpty()) return true;

            // A file that cannot be added is logged and skipped, so the archive can be partial
            // while the method still returns true.
            for (BackupFile file : backupFiles) {
                try {
                    zipCompressor.addFile(file.getFile(), file.getName());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            IoUtils.closeQuietly(zipCompressor);
            FileUtils.deleteRecursively(backupTempDir);
        }

        return true;
    }

    /**
     * Each backup id gets its own directory, so concurrent or leftover runs do not share files. A
     * plain file occupying the name is deleted first; an existing directory is reused as is.
     */
    public final File createTempDir(String backupId) throws IOException {
        String tempDirectory = this.tempDirectory;

        if (tempDirectory == null || tempDirectory.isEmpty()) {
            throw new NullPointerException("tempDirectory == null || tempDirectory.isEmpty()");
        }

        File backupTempDir = new File(this.tempDirectory, backupId);
        if (backupTempDir.isFile()) {
            if (!backupTempDir.delete()) {
                throw new IOException("Cannot delete file " + backupTempDir.getAbsolutePath());
            }
        }

        if (!backupTempDir.exists()) {
            if (!backupTempDir.mkdirs()) {
                throw new IOException("Cannot make directories for " + backupTempDir.getAbsolutePath());
            }
        }

        return backupTempDir;
    }

    /**
     * Writes the salt's UTF-8 bytes XORed with a repeating four-byte key, which readEncodedFile
     * reverses byte for byte; any write error returns false.
     */
    public final boolean writeEncodedFile(String hashRandomString, File f) {
        try (FileOutputStream fs = new FileOutputStream(f)) {
            // XOR 混淆密钥
            byte[] src = new byte[]{ 0x00, 0x00, 0x00, 0x00 };
            byte[] data = hashRandomString.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) {
                data[i] ^= src[i % 4];
            }
            fs.write(data);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    public final String readEncodedFile(File f) {
        try (FileInputStream fs = new FileInputStream(f);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // XOR 混淆密钥
            byte[] src = new byte[]{ 0x00, 0x00, 0x00, 0x00 };
            byte[] buffer = new byte[128];
            int len;
            // t counts the bytes already processed so the key position carries across reads: after
            // a full 128-byte buffer t is 128, and the next byte uses key index 128 % 4 = 0.
            int t = 0;
            while ((len = fs.read(buffer)) != -1) {
                for (int i = 0; i < len; i++) {
                    buffer[i] ^= src[(t + i) % 4];
                }
                t += len;
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Extracts the whole archive into a fresh temp directory before any handler runs. Only
     * IOException becomes FAILED; other exceptions propagate after the temp directory is removed.
     */
    public RestoreResult restoreBackup(InputStream inputStream, String password) {
        UUID uuid = null;
        File backupTempDir = null;
        ZipExtractor zipExtractor = null;

        try {
            uuid = UUID.randomUUID();
            backupTempDir = createTempDir(uuid.toString());
            zipExtractor = new ZipExtractor(inputStream);

            zipExtractor.extractTo(backupTempDir);

            List<BackupHandler> handlers = new ArrayList<>();
            // Every data handler runs restore(storage, 0) whatever the archive holds; the legacy
            // and password handlers are not in this list.
            handlers.add(new BookmarkBackup(bookmarkRepository));
            handlers.add(new FavoritesBackup(dataStore, IconCache.iconDirectory(context)));
            handlers.add(new HistoryBackup(dataStore));
            handlers.add(new TabFileBackup(tabStore));
            handlers.add(new SettingsBackup(context, settings, dataStore, contentFilter, syncManager, itemStore));

            BackupStorage storage = new FileBackupStorage(backupTempDir);
            for (BackupHandler handler : handlers) {
                handler.restore(storage, 0);
            }

            File passFiles = storage.resolveFile("pass.enc");
            // Passwords are imported only when a password was given and pass.enc was extracted;
            // otherwise they are left out and the result is still SUCCESS. Data restored above
            // stays even when FAILED or ENCRYPTED_DATA_SKIPPED is returned.
            if (password != null && passFiles != null && passFiles.exists()) {
                File infoFile = storage.resolveFile("info.enc");
                byte[] hashRandom = CryptoUtils.deriveKey(password, readEncodedFile(infoFile));

                if (hashRandom == null) {
                    return RestoreResult.FAILED;
                }

                PasswordBackup passBackup = new PasswordBackup(passService, hashRandom);
                if (!passBackup.decryptAndImport(storage)) {
                    return RestoreResult.ENCRYPTED_DATA_SKIPPED;
                }
            }
        } catch (IOException e) {
            Logger.error(e);
            return RestoreResult.FAILED;
        } finally {
            IoUtils.closeQuietly(zipExtractor);
            FileUtils.deleteRecursively(backupTempDir);
        }

        return RestoreResult.SUCCESS;
    }

    public enum RestoreResult {
        SUCCESS,
        ENCRYPTED_DATA_SKIPPED,
        FAILED
    }
}

/*
 * A BackupStorage rooted at one directory, which resolves names as direct children and is always
 * writable.
 */
package app.backup;

import java.io.File;

import app.bookmarks2.LinkCodec;

public class FileBackupStorage implements BackupStorage {

    public final File rootDirectory;

    public FileBackupStorage(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public File resolveFile(String fileName) {
        // Null names, or names the codec's isSafeName rejects, resolve to null, and every handler
        // treats that as nothing to do.
        if (fileName == null || !LinkCodec.INSTANCE.isSafeName(fileName)) {
            return null;
        }
        return new File(rootDirectory, fileName);
    }

    @Override
    public long getLastModified(String fileName) {
        File file = resolveFile(fileName);
        // A rejected name and a missing file both give 0L.
        return file != null && file.exists() ? file.lastModified() : 0L;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}

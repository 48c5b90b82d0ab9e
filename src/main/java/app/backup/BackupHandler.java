/*
 * The contract each backup section implements: write its files into storage, or read them back.
 */
package app.backup;

import java.util.List;

public interface BackupHandler {
    List<BackupFile> backup(BackupStorage backupStorage);
    void restore(BackupStorage backupStorage, int restoreType);
}

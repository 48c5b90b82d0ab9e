/*
 * Maps backup file names to files and reports their modification times.
 */
package app.backup;

import java.io.File;

public interface BackupStorage {
    File resolveFile(String fileName);
    long getLastModified(String fileName);
    boolean isReadOnly();
}

/*
 * Declares a sync backend's per-name file operations: local cache files chosen by a boolean flag,
 * upload, download stream, remote and last-synced times, and index saving. WebDavRemoteStorage
 * implements it over WebDAV.
 */
package sync.webdav;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface RemoteStorage {
    void delete(String path, boolean remote) throws IOException;

    long getLastSynced(String path);

    void upload(String path, File file, String mime, boolean remote) throws IOException;

    File getLocalFile(String path, boolean remote) throws IOException;

    long fetchModified(String path) throws IOException;

    boolean isStorageAvailable();

    String getPath();

    InputStream openInputStream(String path) throws IOException;

    void saveIndex();
}

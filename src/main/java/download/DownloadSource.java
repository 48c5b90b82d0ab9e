/*
 * A storage backend that lists all offline pages and deletes single ones.
 */
package download;

import java.util.List;

import app.model.OfflinePage;

public interface DownloadSource {
    List listAll();
    boolean delete(OfflinePage file);
}

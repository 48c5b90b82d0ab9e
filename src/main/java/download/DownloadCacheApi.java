/*
 * Contract for listing, deleting and name-searching offline pages held in memory.
 */
package download;

import java.util.List;

import app.model.OfflinePage;

public interface DownloadCacheApi {
    List reload(boolean reuse);
    boolean remove(OfflinePage file);
    List search(String name);
}

/*
 * Declares listener registration, record lookup and update, and queue control over DownloadInfo
 * tasks identified by long ids.
 */
package app.location.store;

import listener.DownloadProgressListener;
import listener.DownloadStateListener;
import model.DownloadInfo;

import java.util.List;

public interface LocationStore {

    void addListener(DownloadProgressListener config);

    void addFilter(DownloadStateListener config);

    void removeListener(DownloadProgressListener config);

    void removeFilter(DownloadStateListener config);

    /**
     * Returns a raw List, so element types are not checked at compile time.
     */
    List getLocations();
    DownloadInfo getLocation(long id);

    boolean isWatching(DownloadInfo info);
    long getId(DownloadInfo info);

    boolean isReady();
    boolean isActive(long id);
    boolean isEnabled();
    boolean isExpired(long id);

    boolean isPresent(long id);

    boolean isPaused();
    boolean isStale(long id);
    boolean isLoaded();
}

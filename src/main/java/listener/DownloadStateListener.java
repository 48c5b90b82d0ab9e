package listener;

import model.DownloadInfo;

/**
 * Hears, on the main thread, each change of a download's state (see DownloadStatus).
 */
public interface DownloadStateListener {
    void onStatusChanged(DownloadInfo info, int previousStatus, int status);
}

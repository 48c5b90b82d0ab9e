package listener;

import model.DownloadInfo;

/**
 * Hears, on the main thread, the bytes a running download has written out of its total.
 */
public interface DownloadProgressListener {
    void onProgressChanged(DownloadInfo info, long downloaded, long total);
}

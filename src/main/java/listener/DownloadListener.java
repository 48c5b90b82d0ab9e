package listener;

import model.DownloadChunk;
import model.DownloadInfo;

/**
 * Hears a running download: each change of its state (see DownloadStatus) with the previous and
 * new values, and the bytes written so far in one of its chunks.
 */
public interface DownloadListener {
    void onStateChanged(DownloadInfo info, int previousState, int state);

    void onProgress(DownloadInfo info, DownloadChunk chunk, long downloaded, long length);
}

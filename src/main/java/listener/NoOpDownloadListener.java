package listener;

import model.DownloadChunk;
import model.DownloadInfo;

/**
 * For a download whose state nobody follows (a copy made outside the queue).
 */
public class NoOpDownloadListener implements DownloadListener {
    @Override
    public void onStateChanged(DownloadInfo info, int previousState, int state) {
    }

    @Override
    public void onProgress(DownloadInfo info, DownloadChunk chunk, long downloaded, long length) {
    }
}

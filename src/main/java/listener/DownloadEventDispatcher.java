package listener;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import download.db.TaskStore;
import model.DownloadChunk;
import model.DownloadInfo;

/**
 * The downloader's one listener: it writes each state change and each chunk's progress to the
 * task store (on the download's thread), then hands the change to the registered state and
 * progress listeners on the main thread.
 */
public class DownloadEventDispatcher implements DownloadListener {
    private final TaskStore store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<DownloadProgressListener> progressListeners = new CopyOnWriteArrayList<>();

    public DownloadEventDispatcher(TaskStore store) {
        this.store = store;
    }

    public void addStateListener(DownloadStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(DownloadStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addProgressListener(DownloadProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(DownloadProgressListener listener) {
        progressListeners.remove(listener);
    }

    @Override
    public void onStateChanged(final DownloadInfo info, final int previousState, final int state) {
        synchronized (store) {
            store.updateTask(info);
        }
        mainHandler.post(() -> {
            for (DownloadStateListener listener : stateListeners) {
                listener.onStatusChanged(info, previousState, state);
            }
        });
    }

    /**
     * The task's downloaded bytes are the sum of its stored chunks, which the running chunks share.
     */
    @Override
    public void onProgress(final DownloadInfo info, DownloadChunk chunk, long downloaded, long length) {
        synchronized (store) {
            store.updateChunk(chunk);
            List<DownloadChunk> chunks = store.getChunks(info.getId());
            long total = 0;
            if (chunks != null && chunks.contains(chunk)) {
                for (DownloadChunk stored : chunks) {
                    total += stored.getDownloaded();
                }
            } else {
                total = downloaded;
            }
            info.setDownloadedBytes(total);
            store.updateTask(info);
        }
        final long written = info.getDownloadedBytes();
        final long total = info.getTotalLength();
        mainHandler.post(() -> {
            for (DownloadProgressListener listener : progressListeners) {
                listener.onProgressChanged(info, written, total);
            }
        });
    }
}

package downloads;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import download.db.DownloadDatabase;
import logging.Logger;
import model.DownloadInfo;
import model.DownloadStatus;
import net.UrlUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The downloads left waiting in the store (queued, or waiting for the network) when the app last
 * stopped. Shell loads one off the main thread (the oldest whose URL has not been probed, else
 * the oldest); an unprobed URL is probed (a HEAD request with the page it came from as Referer)
 * and the answer decides whether it stays queued, waits for the network or has failed.
 */
public final class DownloadTasks {
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * The oldest waiting task, or none, with the store it was read from.
     */
    public static final class PendingTask {
        public final DownloadDatabase store;
        public final DownloadInfo task;

        public PendingTask(DownloadDatabase store, DownloadInfo task) {
            this.store = store;
            this.task = task;
        }

        public DownloadInfo getTask() {
            return task;
        }

        /**
         * An http(s) task whose URL has not been probed needs its info.
         */
        public boolean needsInfo() {
            return task != null && !task.isResolved() && UrlUtils.isHttpUrl(task.getUrl());
        }
    }

    /**
     * What the probe learned: the HTTP status, 0 when no answer came.
     */
    public static final class TaskInfo {
        public final int status;

        public TaskInfo(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    public static PendingTask loadPending(Context context) {
        DownloadDatabase store = new DownloadDatabase(context.getApplicationContext());
        List<DownloadInfo> waiting = store.getTasksByState(
                new int[]{DownloadStatus.QUEUED, DownloadStatus.WAITING_FOR_NETWORK});
        // The oldest task not probed yet comes first, else the oldest one.
        DownloadInfo oldest = null;
        for (DownloadInfo task : waiting) {
            if (oldest == null || (oldest.isResolved() && !task.isResolved())
                    || (oldest.isResolved() == task.isResolved() && task.getCreatedAt() < oldest.getCreatedAt())) {
                oldest = task;
            }
        }
        return new PendingTask(store, oldest);
    }

    /**
     * Runs on a background thread: the request blocks.
     */
    public static TaskInfo fetchInfo(Context context, PendingTask pending) {
        DownloadInfo task = pending.task;
        Request.Builder request = new Request.Builder().url(task.getUrl()).head();
        if (task.getReferrer() != null) {
            request.header("Referer", task.getReferrer());
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return new TaskInfo(response.code());
        } catch (IOException | IllegalArgumentException e) {
            Logger.logException(e);
            return new TaskInfo(0);
        }
    }

    /**
     * Nothing to probe: a waiting task keeps its place in the queue.
     */
    public static void handleMissingInfo(Context context, PendingTask pending) {
        pending.store.close();
    }

    /**
     * A 2xx answer marks the URL probed and the task stays queued; no answer leaves it waiting for
     * the network; any other status fails it.
     */
    public static void handleWithInfo(Context context, PendingTask pending, int status) {
        DownloadInfo task = pending.task;
        if (status >= 200 && status < 300) {
            task.setResolved(true);
            task.setStatus(DownloadStatus.QUEUED);
        } else if (status == 0) {
            task.setStatus(DownloadStatus.WAITING_FOR_NETWORK);
        } else {
            task.setStatus(DownloadStatus.FAILED);
        }
        pending.store.updateTask(task);
        pending.store.close();
    }
}

/*
 * Receives download task events: a task added, updated, canceled or removed; status changes with
 * the previous and new status codes; and transfer progress for each chunk.
 */
package unnamed;

import model.DownloadChunk;

public interface DownloadListener {
    void onTaskAdded(TaskInfo taskStatistic);

    void onTaskUpdated(TaskInfo taskStatistic);

    void onTaskCanceled(ItemMoveListener taskInfo);

    void onTaskRemoved(ItemMoveListener taskId);

    void onStatusChange(DownloadTask2 downloadTask, int previousStatus, int currentStatus);

    /**
     * @param task          DownloadTask
     * @param downloadChunk 下载更新的下载chunk
     * @param total         下载总大小
     * @param current       当前已经下载的大小
     */
    void onTransferProgress(DownloadTask2 task, DownloadChunk downloadChunk, long total, long current);
}

/*
 * Persistence operations for download tasks and their chunks; updateChunkDownloaded writes only
 * one chunk's progress count, looked up by chunk id.
 */
package download.db;

import model.DownloadInfo;

import java.util.List;

public interface TaskBackend {

    List getAllTasks();

    boolean updateTask(DownloadInfo task);


    boolean updateTasks(List tasks);


    List getTasksByState(int[] states);

    boolean deleteTask(long id);

    long insertTask(DownloadInfo task);

    List getChunks(long taskId);

    boolean hasTasksWithState(int[] states);

    boolean insertChunks(List chunks);

    DownloadInfo getTask(long taskId);

    boolean deleteChunks(long taskId);

    boolean updateChunkDownloaded(long chunkId, long downloaded);

    boolean resetChunks(long taskId);
}

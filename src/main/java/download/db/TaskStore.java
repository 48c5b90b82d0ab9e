/*
 * Task and chunk operations offered to callers. It matches TaskBackend except that updateChunk
 * takes a whole chunk instead of a chunk id and count.
 */
package download.db;

import model.DownloadChunk;
import model.DownloadInfo;

import java.util.List;

public interface TaskStore {
    List getAllTasks();

    boolean updateTask(DownloadInfo task);
    boolean updateTasks(List tasks);
    boolean updateChunk(DownloadChunk chunk);

    List getTasksByState(int[] states);

    boolean deleteTask(long id);

    long insertTask(DownloadInfo task);

    List getChunks(long taskId);

    boolean resetChunks(long taskId);

    boolean hasTasksWithState(int[] states);

    boolean insertChunks(List chunks);

    DownloadInfo getTask(long taskId);

    boolean deleteChunks(long taskId);
}

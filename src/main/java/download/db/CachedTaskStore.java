/*
 * Wraps a TaskBackend and keeps each task's chunk list in memory after the first getChunks call
 * loads it. Task calls pass straight through. Chunk writes go to the backend first and then patch
 * or drop the cached list, except insertChunks, which drops entries before writing. Callers get
 * the cached list itself, so its chunk objects are shared between calls.
 */
package download.db;

import model.DownloadChunk;
import model.DownloadInfo;

import java.util.HashMap;
import java.util.List;

public class CachedTaskStore implements TaskStore {

    public final TaskBackend backend;
    /**
     * Maps a task id to the chunk list the backend last returned for it; only getChunks adds
     * entries.
     */
    public final HashMap cache = new HashMap();

    public CachedTaskStore(TaskBackend backend) {
        this.backend = backend;
    }

    @Override
    public List getAllTasks() {
        return backend.getAllTasks();
    }

    @Override
    public boolean updateTask(DownloadInfo t) {
        return backend.updateTask(t);
    }

    @Override
    public boolean updateTasks(List tasks) {
        return this.backend.updateTasks(tasks);
    }

    @Override
    public boolean updateChunk(DownloadChunk chunk) {
        // Only the downloaded count is persisted; the cached chunk with the same id is then
        // swapped for the caller's object.
        boolean ok = backend.updateChunkDownloaded(chunk.getId(), chunk.getDownloaded());
        if (!ok) return false;
        List list = (List) cache.get(chunk.getTaskId());
        if (list == null) return true;
        int i = 0;
        while (i < list.size()) {
            DownloadChunk cached = (DownloadChunk) list.get(i);
            if (cached.getId() == chunk.getId()) {
                list.set(i, chunk);
                return true;
            }
            i++;
        }
        return true;
    }

    @Override
    public List getTasksByState(int[] states) {
        return this.backend.getTasksByState(states);
    }

    @Override
    public boolean deleteTask(long id) {
        return this.backend.deleteTask(id);
    }

    @Override
    public long insertTask(DownloadInfo task) {
        return this.backend.insertTask(task);
    }

    @Override
    public List getChunks(long taskId) {
        List list = (List) cache.get(taskId);
        if (list == null) {
            list = this.backend.getChunks(taskId);
            // A null result is not cached, so a task without chunk rows is queried again on every
            // call.
            if (list != null) cache.put(taskId, list);
        }
        return list;
    }

    @Override
    public boolean resetChunks(long taskId) {
        boolean ok = this.backend.resetChunks(taskId);
        if (!ok) return false;
        List list = (List) cache.get(taskId);
        if (list != null) {
            // Changes the cached objects in place, so callers already holding this list see the
            // zeroed counts.
            for (DownloadChunk chunk : (List<DownloadChunk>) list) {
                chunk.setDownloaded(0L);
            }
        }
        return true;
    }

    @Override
    public boolean hasTasksWithState(int[] states) {
        return this.backend.hasTasksWithState(states);
    }


    @Override
    public boolean insertChunks(List chunks) {
        for (Object o : chunks) {
            DownloadChunk chunk = (DownloadChunk) o;
            // Dropping the entry makes the next getChunks reload the list with the new rows and
            // their ids.
            cache.remove(chunk.getTaskId());
        }
        return this.backend.insertChunks(chunks);
    }

    @Override
    public DownloadInfo getTask(long taskId) {
        return this.backend.getTask(taskId);
    }

    @Override
    public boolean deleteChunks(long taskId) {
        boolean ok = this.backend.deleteChunks(taskId);
        if (ok) cache.remove(taskId);
        return ok;
    }
}

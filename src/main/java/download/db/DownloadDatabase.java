/*
 * Stores download tasks and their chunks in an SQLite database named "downloader", schema version
 * 3, through SQLiteOpenHelper. Each operation opens the writable database and converts rows with
 * taskFromCursor and chunkFromCursor, and objects with taskToValues and chunkToValues. HTTP
 * headers live in one JSON text column. Read methods print exceptions and return whatever they
 * collected. Timestamps are whole seconds since the epoch.
 */
package download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import model.DownloadChunk;
import model.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DownloadDatabase extends SQLiteOpenHelper implements TaskBackend {
    public DownloadDatabase(Context context) {
        super(context, "downloader", null, 3);
    }

    // 获取所有任务
    @Override
    public List getAllTasks() {
        List tasks = new ArrayList();
        SQLiteDatabase db = getDatabase();
        // AUTOINCREMENT ids only grow, so descending id order lists the most recently inserted
        // tasks first.
        try (Cursor cursor = db.query("tasks", null, null, null, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                tasks.add(taskFromCursor(cursor));
            }
        } catch (Exception e) {
            // A failure mid-read still returns the tasks read before it.
            e.printStackTrace();
        }
        return tasks;
    }

    @Override
    public boolean updateTask(DownloadInfo task) {
        SQLiteDatabase db = getDatabase();
        // Stamping the object before writing keeps the caller's object equal to the stored row.
        task.setUpdatedAt(System.currentTimeMillis() / 1000);
        int rows = db.update("tasks", taskToValues(task), "id = ?", new String[]{String.valueOf(task.getId())});
        return rows > 0;
    }

    @Override
    public boolean updateTasks(List tasks) {
        SQLiteDatabase db = getDatabase();
        int n = 0;
        try {
            db.beginTransaction();
            for (Object o : tasks) {
                DownloadInfo task = (DownloadInfo) o;
                // Tasks with an id of 0 or below have no row, but they still count in the total.
                // Three tasks with one id of 0 give n = 2 and a result of false, while the other
                // two updates stay committed. Unlike updateTask, updated_at is written as the
                // object holds it.
                if (task.getId() <= 0) continue;
                int rows = db.update("tasks", taskToValues(task), "id = ?", new String[]{String.valueOf(task.getId())});
                if (rows > 0) n++;
            }
            // Reached only without an exception; otherwise endTransaction rolls back every update
            // in the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return n == tasks.size();
    }

    @Override
    public List getTasksByState(int[] states) {
        List tasks = new ArrayList();
        // With no states there is no query, and the result is an empty list.
        if (states == null || states.length <= 0) return tasks;
        SQLiteDatabase db = getDatabase();
        // Oldest tasks come first, ordered by creation second.
        try (Cursor cursor = db.query("tasks", null, stateSelection(states), null, null, null, "created_at ASC")) {
            while (cursor.moveToNext()) {
                tasks.add(taskFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    @Override
    public boolean deleteTask(long id) {
        SQLiteDatabase db = getDatabase();
        return db.delete("tasks", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public long insertTask(DownloadInfo task) {
        SQLiteDatabase db = getDatabase();
        long now = System.currentTimeMillis() / 1000;
        // Both stamps get the same second. The returned value is the new row id from
        // SQLiteDatabase.insert, or -1 if the insert failed.
        task.setCreatedAt(now);
        task.setUpdatedAt(now);
        return db.insert("tasks", null, taskToValues(task));
    }

    @Override
    public List getChunks(long taskId) {
        List list = new ArrayList();
        SQLiteDatabase db = getDatabase();
        try (Cursor cursor = db.query("chunks", null, "task_id= ?", new String[]{String.valueOf(taskId)}, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(chunkFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No rows yields null, not an empty list, so callers must check for null.
        return list.isEmpty() ? null : list;
    }

    @Override
    public boolean hasTasksWithState(int[] states) {
        if (states == null || states.length <= 0) return false;
        SQLiteDatabase db = getDatabase();
        // Only the id column is fetched because the answer depends only on whether any row exists.
        try (Cursor cursor = db.query("tasks", new String[]{"id"}, stateSelection(states), null, null, null, null)) {
            return cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean insertChunks(List chunks) {
        int n = 0;
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            for (Object o : chunks) {
                DownloadChunk chunk = (DownloadChunk) o;
                long id = db.insert("chunks", null, chunkToValues(chunk));
                // insert returns -1 on failure. With four chunks and one failed insert, n = 3 and
                // the result is false, while the three inserted rows are still committed.
                if (id > 0) n++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return n == chunks.size();
    }

    @Override
    public DownloadInfo getTask(long taskId) {
        SQLiteDatabase db = getDatabase();
        try (Cursor cursor = db.query("tasks", null, "id = ?", new String[]{String.valueOf(taskId)}, null, null, null)) {
            if (cursor.moveToNext()) {
                return taskFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean deleteChunks(long taskId) {
        SQLiteDatabase db = getDatabase();
        try {
            // The result is true whatever number of rows is removed, so CachedTaskStore drops its
            // entry even for a task without chunks.
            db.delete("chunks", "task_id = ?", new String[]{String.valueOf(taskId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean updateChunkDownloaded(long chunkId, long downloaded) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        // Only the progress column changes; false means no chunk has that id.
        return db.update("chunks", values, "id = ?", new String[]{String.valueOf(chunkId)}) > 0;
    }

    @Override
    public boolean resetChunks(long taskId) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("downloaded", 0);
        // False when the task has no chunk rows, in which case CachedTaskStore leaves its cached
        // list untouched.
        return db.update("chunks", values, "task_id = ?", new String[]{String.valueOf(taskId)}) > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tasks table holds one row per download. Chunks refer to it only through
        // chunks.task_id, with no foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS tasks (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT, " +
                "header TEXT, " +
                "mimetype TEXT, path TEXT, file_uri TEXT, downloaded_size INTEGER, " +
                "total_size INTEGER, chunks INTEGER, priority INTEGER, " +
                "state INTEGER, error_message TEXT, flags INTEGER, updated_at INTEGER DEFAULT 0, created_at INTEGER DEFAULT 0 ); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS chunks (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, " +
                "start INTEGER, length INTEGER, " +
                "downloaded INTEGER, flags INTEGER ); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For oldVersion 1, both branches run: the rows are cleared first, then the version-2
        // steps are applied.
        if (oldVersion == 1) {
            db.execSQL("DELETE FROM tasks");
        }
        if (oldVersion <= 2) {
            // Versions 1 and 2 get the error_message column and the chunks table used by version 3.
            db.execSQL("ALTER TABLE tasks ADD COLUMN error_message Text;");
            db.execSQL("CREATE TABLE IF NOT EXISTS chunks (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, " +
                    "start INTEGER, length INTEGER, " +
                    "downloaded INTEGER, flags INTEGER ); ");
        }
    }

    // 转换数据库行到任务对象
    public final DownloadInfo taskFromCursor(Cursor cursor) {
        DownloadInfo task = new DownloadInfo();
        // Columns are looked up by name, so their order in the table does not matter.
        task.setId(cursor.getLong(cursor.getColumnIndex("id")));
        task.setName(cursor.getString(cursor.getColumnIndex("name")));
        task.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloaded_size")));
        task.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
        task.setState(cursor.getInt(cursor.getColumnIndex("state")));
        task.setErrorMessage(cursor.getString(cursor.getColumnIndex("error_message")));
        task.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        // The header column holds JSON text, or NULL when the task has no headers.
        task.setHeaders(parseHeaders(cursor.getString(cursor.getColumnIndex("header"))));
        task.setChunks(cursor.getInt(cursor.getColumnIndex("chunks")));
        task.setPath(cursor.getString(cursor.getColumnIndex("path")));
        String fileUri = cursor.getString(cursor.getColumnIndex("file_uri"));
        // The value is kept both parsed and as raw text, so taskToValues can write it back even
        // without a Uri.
        task.setFileUri(fileUri == null ? null : Uri.parse(fileUri));
        task.setFileUriString(fileUri);
        task.setMimeType(cursor.getString(cursor.getColumnIndex("mimetype")));
        task.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        task.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
        task.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
        task.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
        return task;
    }

    // 转换任务对象到数据库行
    public final ContentValues taskToValues(DownloadInfo task) {
        ContentValues values = new ContentValues();
        // Leaving out id 0 lets insertTask get a new AUTOINCREMENT id. A nonzero id is written
        // too, which in an update just rewrites the same key.
        if (task.getId() != 0) {
            values.put("id", task.getId());
        }

        values.put("name", task.getName());
        values.put("downloaded_size", task.getDownloadedSize());
        values.put("total_size", task.getTotalSize());
        values.put("state", task.getState());
        values.put("error_message", task.getErrorMessage());
        values.put("url", task.getUrl());
        values.put("header", encodeHeaders(task.getHeaders()));
        values.put("chunks", task.getChunks());
        values.put("path", task.getPath());
        // The Uri's string form is used when present; otherwise the raw string read earlier.
        values.put("file_uri", task.getFileUri() == null ? task.getFileUriString() : task.getFileUri().toString());
        values.put("mimetype", task.getMimeType());
        values.put("priority", task.getPriority());
        values.put("flags", task.getFlags());
        values.put("created_at", task.getCreatedAt());
        values.put("updated_at", task.getUpdatedAt());

        return values;
    }

    // 解析 HTTP 头部
    public final Map parseHeaders(String headersJson) {
        // Null or empty text means no headers, and the result is null rather than an empty map.
        if (headersJson == null || headersJson.isEmpty()) {
            return null;
        }
        Map headers = new HashMap();
        try {
            JSONObject json = new JSONObject(headersJson);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Entries with an empty key are dropped.
                if (key.isEmpty()) continue;
                String value;
                // An explicit JSON null becomes a null map value instead of going through
                // optString.
                if (json.isNull(key)) {
                    value = null;
                } else {
                    value = json.optString(key);
                }
                headers.put(key, value);
            }
        } catch (Exception e) {
            // Malformed JSON stops parsing, and the headers read before the error are kept.
            e.printStackTrace();
        }
        // For example, {"":"x"} yields an empty map and so returns null.
        return headers.isEmpty() ? null : headers;
    }

    // 将 Map<String, String> 编码为 JSON 字符串
    public final String encodeHeaders(Map headers) {
        // An empty map is stored as NULL, so a round trip through parseHeaders gives null, not an
        // empty map.
        if (headers == null || headers.size() <= 0) {
            return null;
        }
        JSONObject json = new JSONObject(headers);
        return json.toString();
    }

    // 转换数据库行到 DownloadChunk 对象
    public final DownloadChunk chunkFromCursor(Cursor cursor) {
        DownloadChunk chunk = new DownloadChunk();
        chunk.setId(cursor.getLong(cursor.getColumnIndex("id")));
        chunk.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
        chunk.setStart(cursor.getLong(cursor.getColumnIndex("start")));
        chunk.setLength(cursor.getLong(cursor.getColumnIndex("length")));
        chunk.setDownloaded(cursor.getLong(cursor.getColumnIndex("downloaded")));
        return chunk;
    }

    // 转换 DownloadChunk 对象到数据库行
    public final ContentValues chunkToValues(DownloadChunk chunk) {
        ContentValues values = new ContentValues();
        // As in taskToValues, id 0 is left out so the insert assigns a new id.
        if (chunk.getId() != 0) {
            values.put("id", chunk.getId());
        }

        values.put("task_id", chunk.getTaskId());
        values.put("start", chunk.getStart());
        values.put("length", chunk.getLength());
        values.put("downloaded", chunk.getDownloaded());
        // Flags are always stored as 0; chunkFromCursor does not read them back.
        values.put("flags", 0);
        return values;
    }

    // 获取数据库访问接口
    public final SQLiteDatabase getDatabase() {
        // getWritableDatabase runs onCreate or onUpgrade on first open when needed.
        return getWritableDatabase();
    }

    // 构建状态选择条件
    public final String stateSelection(int[] set) {
        // A null result means no WHERE clause, which would match every row; both callers return
        // early before reaching this case.
        if (set == null || set.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        if (set.length == 1) {
            // The values are ints and are appended directly. {3} gives "state = 3", and {1,2,5}
            // gives "state in (1,2,5)".
            sb.append("state").append(" = ").append(set[0]);
            return sb.toString();
        }
        sb.append("state");
        sb.append(" in (");
        for (int i = 0; i < set.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(set[i]);
        }
        sb.append(')');
        return sb.toString();
    }
}

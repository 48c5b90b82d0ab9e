/*
 * Stores chat backends, threads, messages and suggestions in a local SQLite database, one table
 * each. Each entity has a converter pair: a *ToValues method maps object fields to table columns
 * and a read* method maps a cursor row back. The public interface methods open the database
 * through writableDb, convert, then run a single insert, update, delete or query. Inserts keep the
 * object's own id, while updates drop it and target the id argument instead. Lookups return null
 * or an empty list when no row matches or the query throws, logging the exception instead of
 * rethrowing.
 */
package app.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmeno.support.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Every interface method below goes through writableDb, so reads and writes share one
 * helper-managed connection.
 */
public class ChatDatabase extends SQLiteOpenHelper implements CopilotReader {
  public ChatDatabase(Context context) {
    // Opens the database file named "copilot" at schema version 4 with the default cursor factory.
    // Raising the version makes the helper run onUpgrade with the old number.
    super(context, "copilot", null, 4);
  }


  /**
   * Expects the cursor to be on a row already, and leaves it open for the caller. The
   * column-to-field pairs here (url to title, token to description, flags to count, updated_at to
   * expiresAt) must mirror backendToValues, or a saved backend reads back with fields swapped.
   */
  public final ChatSessionInfo readBackend(Cursor cursor) {
    ChatSessionInfo mp = new ChatSessionInfo();
    mp.setId(cursor.getString(cursor.getColumnIndex("id")));
    mp.setName(cursor.getString(cursor.getColumnIndex("name")));
    mp.setTitle(cursor.getString(cursor.getColumnIndex("url")));
    mp.setDescription(cursor.getString(cursor.getColumnIndex("token")));
    // The models column holds one comma-separated string, produced by joinIterable in
    // backendToValues.
    mp.setModels(StringUtils.splitTrim(cursor.getString(cursor.getColumnIndex("models")), ','));
    mp.setCount(cursor.getInt(cursor.getColumnIndex("flags")));
    mp.setExpiresAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
    mp.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
    return mp;
  }

  /**
   * The id is only put when non-null. On insert, leaving it out makes the NOT NULL primary key
   * reject the row.
   */
  public final ContentValues backendToValues(ChatSessionInfo mp) {
    ContentValues cv = new ContentValues();
    if (mp.getId() != null) {
      cv.put("id", mp.getId());
    }
    cv.put("name", mp.getName());
    cv.put("url", mp.getTitle());
    cv.put("token", mp.getDescription());
    cv.put("models", StringUtils.joinIterable(',', mp.getModels()));
    cv.put("flags", mp.getCount());
    cv.put("updated_at", mp.getExpiresAt());
    cv.put("created_at", mp.getCreatedAt());
    return cv;
  }

  @Override
  public boolean saveMessage(CopilotMessage message) {
    SQLiteDatabase db = writableDb();
    // insert reports failure as -1, for example on a duplicate id, so any positive row id means
    // one row was added.
    return db.insert("messages", null, messageToValues(message)) > 0;
  }

  @Override
  public boolean saveProvider(String id, ChatSessionInfo copilotProvider) {
    SQLiteDatabase db = writableDb();
    ContentValues cv = backendToValues(copilotProvider);
    // The id is dropped so the update never rewrites the primary key. The row is chosen by the id
    // argument, and the result is true only if one matched.
    cv.remove("id");
    return db.update("backends", cv, "id=?", new String[]{id}) > 0;
  }

  public final ContentValues messageToValues(CopilotMessage message) {
    ContentValues cv = new ContentValues();
    if (message.getId() != null) {
      cv.put("id", message.getId());
    }
    cv.put("thread_id", message.getThreadId());
    // The content column is declared NOT NULL, so the value goes through defaultEmptyString before
    // storage.
    cv.put("content", StringUtils.defaultEmptyString(message.getContent()));
    cv.put("reasoning", message.getReasoningContent());
    cv.put("role", message.getRole());
    cv.put("flags", message.getFlags());
    cv.put("updated_at", message.getUpdatedAt());
    return cv;
  }

  @Override
  public boolean saveSuggestion(CopilotSuggestion suggestion) {
    SQLiteDatabase db = writableDb();
    return db.insert("suggestions", null, suggestionToValues(suggestion)) > 0;
  }

  public final ContentValues suggestionToValues(CopilotSuggestion suggestion) {
    ContentValues cv = new ContentValues();
    if (suggestion.getId() != null) {
      cv.put("id", suggestion.getId());
    }
    cv.put("name", suggestion.getName());
    cv.put("content", suggestion.getContent());
    // The list is stored as one comma-joined string, and readSuggestion splits it back on the same
    // separator.
    cv.put("required", StringUtils.joinIterable(',', suggestion.getRequired()));
    cv.put("type", suggestion.getType());
    cv.put("flags", suggestion.getFlags());
    cv.put("updated_at", suggestion.getUpdatedAt());
    cv.put("created_at", suggestion.getCreatedAt());
    return cv;
  }


  public final ContentValues threadToValues(CopilotThread thread) {
    ContentValues cv = new ContentValues();
    if (thread.getId() != null) {
      cv.put("id", thread.getId());
    }
    cv.put("name", thread.getName());
    cv.put("preview", thread.getPreview());
    cv.put("flags", thread.getFlags());
    cv.put("updated_at", thread.getUpdatedAt());
    cv.put("created_at", thread.getCreatedAt());
    return cv;
  }

  @Override
  public boolean updateProvider(ChatSessionInfo copilotProvider) {
    SQLiteDatabase db = writableDb();
    // Inserts the full row, id included. An id already in backends fails the primary key and
    // returns false.
    return db.insert("backends", null, backendToValues(copilotProvider)) > 0;
  }

  public final SQLiteDatabase writableDb() {
    // The first call opens or creates the file, running onCreate or onUpgrade as needed. Queries
    // use this handle too.
    return getWritableDatabase();
  }

  @Override
  public boolean deleteMessage(String threadId) {
    SQLiteDatabase db = writableDb();
    // Removes every message in the thread except those with role "system", so a thread's system
    // entries survive a clear.
    return db.delete("messages", "thread_id = ? and role != ?", new String[]{threadId, "system"}) > 0;
  }

  /**
   * The cursor must already be on a row. Columns here must match messageToValues.
   */
  public final CopilotMessage readMessage(Cursor cursor) {
    CopilotMessage cm = new CopilotMessage();
    cm.setId(cursor.getString(cursor.getColumnIndex("id")));
    cm.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
    cm.setContent(cursor.getString(cursor.getColumnIndex("content")));
    cm.setReasoningContent(cursor.getString(cursor.getColumnIndex("reasoning")));
    cm.setRole(cursor.getString(cursor.getColumnIndex("role")));
    cm.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
    cm.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
    return cm;
  }

  @Override
  public boolean updateMessage(String id, CopilotMessage copilotMessage) {
    SQLiteDatabase db = writableDb();
    ContentValues cv = messageToValues(copilotMessage);
    cv.remove("id");
    return db.update("messages", cv, "id=?", new String[]{id}) > 0;
  }

  public final CopilotSuggestion readSuggestion(Cursor cursor) {
    CopilotSuggestion cs = new CopilotSuggestion();
    cs.setId(cursor.getString(cursor.getColumnIndex("id")));
    cs.setName(cursor.getString(cursor.getColumnIndex("name")));
    cs.setContent(cursor.getString(cursor.getColumnIndex("content")));
    cs.setRequired(StringUtils.splitTrim(cursor.getString(cursor.getColumnIndex("required")), ','));
    cs.setType(cursor.getInt(cursor.getColumnIndex("type")));
    cs.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
    cs.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
    cs.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
    return cs;
  }

  @Override
  public ChatSessionInfo getProvider(String id) {
    SQLiteDatabase db = writableDb();
    ChatSessionInfo cp = null;
    // Only the first matching row is read. A missing row or any exception leaves the result null.
    try (Cursor cursor = db.query("backends", null, "id = ?", new String[]{id}, null, null, null)) {
      if (cursor.moveToNext()) {
        cp = readBackend(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cp;
  }

  public final CopilotThread readThread(Cursor cursor) {
    CopilotThread ct = new CopilotThread();
    ct.setId(cursor.getString(cursor.getColumnIndex("id")));
    ct.setName(cursor.getString(cursor.getColumnIndex("name")));
    ct.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
    ct.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
    ct.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
    ct.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
    return ct;
  }

  @Override
  public boolean saveThread(CopilotThread copilotThread) {
    return writableDb().insert("threads", null, threadToValues(copilotThread)) > 0;
  }

  @Override
  public List<CopilotSuggestion> listRecentThreads(int type) {
    List<CopilotSuggestion> srt = new ArrayList<>();
    SQLiteDatabase db = writableDb();
    // The int type is bound as text, and rows come back oldest created first.
    try (Cursor cursor = db.query("suggestions", null, "type = ?", new String[]{String.valueOf(type)}, null, null, "created_at ASC")) {
      while (cursor.moveToNext()) {
        srt.add(readSuggestion(cursor));
      }
    } catch (Exception e) {
      Logger.printError(e);
    }
    return srt;
  }

  @Override
  public boolean deleteThreads(String[] threadIds) {
    SQLiteDatabase db = writableDb();
    try {
      // The loop runs inside one transaction, so deletes across both tables commit or roll back
      // together.
      db.beginTransaction();
      int count = 0;
      for (String id : threadIds) {
        // count sums rows from both tables. For example, two ids where only the first exists and
        // has three messages gives 1 + 3 = 4.
        count +=db.delete("threads", "id=?", new String[]{id});
        count +=db.delete("messages", "thread_id=?", new String[]{id});
      }
      // The transaction is only marked successful when something was deleted. An empty array or
      // unknown ids give 0 and return false.
      if (count>0){
        db.setTransactionSuccessful();
        return true;
      }else {
        return false;
      }
    } catch (Exception e) {
      Logger.printError(e);
      return false;
    } finally {
      // Runs on every path, including the early returns. Without setTransactionSuccessful it rolls
      // the deletes back.
      db.endTransaction();
    }
  }

  @Override
  public boolean deleteSuggestion(String id) {
    return writableDb().delete("messages", "id=?", new String[]{id}) > 0;
  }


  @Override
  public boolean deleteProvider(String id) {
    // Returns true when a backend row with this id was removed.
    return writableDb().delete("backends", "id=?", new String[]{id}) > 0;
  }

  @Override
  public boolean updateThread(String id, CopilotThread copilotThread) {
    SQLiteDatabase db = writableDb();
    ContentValues cv = threadToValues(copilotThread);
    cv.remove("id");
    // As in the other update methods, the id column is dropped so the primary key stays unchanged.
    return db.update("threads", cv, "id=?", new String[]{id}) > 0;
  }


  @Override
  public void onCreate(SQLiteDatabase db) {
    // A fresh install runs only this, so it must already hold the full latest schema. Any later
    // migration has to be added both here and in onUpgrade.
    db.execSQL("CREATE TABLE IF NOT EXISTS backends (" +
      "id TEXT PRIMARY KEY NOT NULL, " +
      "name TEXT NOT NULL, " +
      "url TEXT NOT NULL, " +
      "token TEXT NOT NULL, " +
      "models TEXT, " +
      "flags INTEGER DEFAULT 0, " +
      "updated_at INTEGER DEFAULT 0, " +
      "created_at INTEGER DEFAULT 0" +
      ");");

    db.execSQL("CREATE TABLE IF NOT EXISTS threads (" +
      "id TEXT PRIMARY KEY NOT NULL, " +
      "name TEXT, " +
      "preview TEXT, " +
      "flags INTEGER DEFAULT 0, " +
      "updated_at INTEGER DEFAULT 0, " +
      "created_at INTEGER DEFAULT 0" +
      ");");

    db.execSQL("CREATE TABLE IF NOT EXISTS messages (" +
      "id TEXT PRIMARY KEY NOT NULL, " +
      "thread_id TEXT NOT NULL, " +
      "content TEXT NOT NULL, " +
      "reasoning TEXT, " +
      "role TEXT NOT NULL, " +
      "flags INTEGER DEFAULT 0, " +
      "updated_at INTEGER DEFAULT 0" +
      ");");
    
    db.execSQL("CREATE TABLE IF NOT EXISTS suggestions (" +
      "id TEXT PRIMARY KEY NOT NULL, " +
      "name TEXT, " +
      "content TEXT, " +
      "vendors TEXT, " +
      "required TEXT, " +
      "type INTEGER DEFAULT 0, " +
      "flags INTEGER DEFAULT 0, " +
      "updated_at INTEGER DEFAULT 0, " +
      "created_at INTEGER DEFAULT 0" +
      ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Steps are cumulative and ordered by version. An old version of 2 skips the reasoning column,
    // renames model1, then creates suggestions. Version 1 runs all three.
    if (oldVersion <= 1) {
      String updateMessagesTableSQL = "ALTER TABLE messages ADD COLUMN reasoning TEXT;";
      db.execSQL(updateMessagesTableSQL);
    }
    if (oldVersion <= 2) {
      // Renames the column in place, so stored model lists keep their values under the new models
      // name.
      String updateMessagesTableSQL = "ALTER TABLE backends RENAME model1 TO models;";
      db.execSQL(updateMessagesTableSQL);
    }
    if (oldVersion <= 3) {
      // Matches the suggestions definition in onCreate. IF NOT EXISTS keeps the step harmless if
      // the table is already there.
      db.execSQL("CREATE TABLE IF NOT EXISTS suggestions (" +
        "id TEXT PRIMARY KEY NOT NULL, " +
        "name TEXT, " +
        "content TEXT, " +
        "vendors TEXT, " +
        "required TEXT, " +
        "type INTEGER DEFAULT 0, " +
        "flags INTEGER DEFAULT 0, " +
        "updated_at INTEGER DEFAULT 0, " +
        "created_at INTEGER DEFAULT 0" +
        ");");
    }
  }

  @Override
  public List<CopilotThread> listProviders() {
    List<CopilotThread> mps = new ArrayList<>();
    SQLiteDatabase db = writableDb();
    // Threads come back most recently updated first.
    try (Cursor cursor = db.query("threads", null, null, null, null, null, "updated_at DESC")) {
      while (cursor.moveToNext()) {
        mps.add(readThread(cursor));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mps;
  }

  @Override
  public CopilotMessage getMessage(String id) {
    SQLiteDatabase db = writableDb();
    CopilotMessage cp = null;
    try (Cursor cursor = db.query("messages", null, "id = ?", new String[]{id}, null, null, null)) {
      if (cursor.moveToNext()) {
        cp = readMessage(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cp;
  }

  @Override
  public boolean updateSuggestion(String id, CopilotSuggestion copilotSuggestion) {
    SQLiteDatabase db = writableDb();
    ContentValues cv = suggestionToValues(copilotSuggestion);
    cv.remove("id");
    return db.update("suggestions", cv, "id=?", new String[]{id}) > 0;
  }

  @Override
  public CopilotThread getThread(String id) {
    SQLiteDatabase db = writableDb();
    CopilotThread cp = null;
    try (Cursor cursor = db.query("threads", null, "id = ?", new String[]{id}, null, null, null)) {
      if (cursor.moveToNext()) {
        cp = readThread(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cp;
  }

  @Override
  public List<ChatSessionInfo> listAllThreads() {
    List<ChatSessionInfo> mps = new ArrayList<>();
    SQLiteDatabase db = writableDb();
    // Backends come back in creation order, oldest first.
    try (Cursor cursor = db.query("backends", null, null, null, null, null, "created_at ASC")) {
      while (cursor.moveToNext()) {
        mps.add(readBackend(cursor));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mps;
  }

  @Override
  public List<CopilotSuggestion> listSuggestions() {
    List<CopilotSuggestion> mps = new ArrayList<>();
    SQLiteDatabase db = writableDb();
    // Unlike listRecentThreads, this query has no type filter, so suggestions of every type are
    // returned oldest first.
    try (Cursor cursor = db.query("suggestions", null, null, null, null, null, "created_at ASC")) {
      while (cursor.moveToNext()) {
        mps.add(readSuggestion(cursor));
      }
    } catch (Exception e) {
      Logger.printError(e);
    }
    return mps;
  }

  @Override
  public boolean hasThread(String id) {
    return writableDb().delete("suggestions", "id= ?", new String[]{id}) > 0;
  }
  
  @Override
  public CopilotSuggestion getSuggestion(String id) {
    SQLiteDatabase db = writableDb();
    CopilotSuggestion cp = null;
    try (Cursor cursor = db.query("suggestions", null, "id = ?", new String[]{id}, null, null, null)) {
      if (cursor.moveToNext()) {
        cp = readSuggestion(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cp;
  }

  @Override
  public List<CopilotMessage> listMessages(String threadId) {
    List<CopilotMessage> mps = new ArrayList<>();
    SQLiteDatabase db = writableDb();

    // A thread's messages are ordered by updated_at ascending, so an edited message moves after
    // ones updated earlier.
    try (Cursor cursor = db.query("messages", null, "thread_id = ?", new String[]{threadId}, null, null, "updated_at ASC")) {
      while (cursor.moveToNext()) {
        mps.add(readMessage(cursor));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mps;
  }

}

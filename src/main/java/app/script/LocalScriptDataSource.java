/*
 * Stores userscripts and their per-script key/value variables in a SQLite database named "monkey"
 * at schema version 3, and keeps downloaded resources as files in a resources directory. The
 * scripts table holds both metadata and code columns. The variables table holds (script_id, name,
 * value) rows linked by the script's text script_id rather than by scripts._id. The to*Values
 * methods turn model objects into ContentValues for writes, and readInfo, readCode and
 * readVariableValue turn cursor rows back into objects. Resource files are named by the MD5 hex of
 * the resource name. Most read paths catch and print exceptions and return null, an empty result
 * or false.
 */
package app.script;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.hash.Md5Hasher;
import app.hash.ScriptHasher;
import logging.Logger;
import app.script2.Script;
import app.script2.ScriptContent;
import app.script2.ScriptMeta;
import app.script2.ScriptPattern;
import app.script2.UserscriptRules;

/**
 * Implements SyncEntryStore on top of SQLiteOpenHelper, so the database is created or upgraded
 * lazily on the first getReadableDatabase or getWritableDatabase call.
 */
public class LocalScriptDataSource extends SQLiteOpenHelper implements SyncEntryStore {
  /**
   * Projection of the scripts metadata columns used with readInfo; content is not in it, so
   * metadata queries do not pull script code into the cursor.
   */
  public static final String[] COLUMNS =
          new String[]{
                  "_id",
                  "name",
                  "version",
                  "enabled",
                  "icon_url",
                  "homepage_url",
                  "support_url",
                  "download_url",
                  "last_updated_at",
                  "created_at"
          };
  /**
   * Stays null when the resources directory cannot be created; getResourceFile then returns null
   * and deleteAll returns false.
   */
  public String resourceDir = null;

  public LocalScriptDataSource(Context context) {
    // Raising the version number makes SQLiteOpenHelper call onUpgrade with the stored older
    // version.
    super(context, "monkey", null, 3);

    // getExternalFilesDir returns null when external storage is unavailable, so internal storage
    // is used as a fallback.
    File baseDir = context.getExternalFilesDir("gm");
    if (baseDir == null) {
      baseDir = new File(context.getFilesDir(), "gm");
    }

    File resourceDirFile = new File(baseDir, "resources");
    // mkdirs returns false for an existing directory, so exists() is checked first to accept a
    // directory created on an earlier run.
    if (resourceDirFile.exists() || resourceDirFile.mkdirs()) {
      resourceDir = resourceDirFile.getAbsolutePath();
      Logger.log("resource directory: " + resourceDir);
    }
    Logger.log("local script data source construct");
  }

  /**
   * Depth-first delete that stops at the first child that fails and returns false, leaving the
   * remaining entries in place; a null or missing file counts as success.
   */
  public static boolean deleteRecursively(File file) {
    if (file == null || !file.exists()) {
      return true;
    }
    if (file.isDirectory()) {
      // listFiles returns null on an I/O error; the directory delete below is still attempted and
      // fails if the directory is not empty.
      File[] files = file.listFiles();
      if (files != null && files.length > 0) {
        for (File child : files) {
          if (!deleteRecursively(child)) {
            return false;
          }
        }
      }
    }
    return file.delete();
  }

  /**
   * The third slot is supplied by the caller so queryScripts can request a size expression instead
   * of the content itself; readCode tolerates a missing content column for this reason.
   */
  public static String[] scriptColumns(String contentSizeExpression) {
    return new String[]{
            "_id",
            "script_id",
            contentSizeExpression,
            "matches",
            "exclude_matches",
            "includes",
            "excludes",
            "run_at",
            "requires",
            "resources",
            "grant",
            "flags",
            "enabled",
            "user_overrides"
    };
  }

  @Override
  public List listAll() {
    // A null selection returns every scripts row.
    return queryScripts(null);
  }

  @Override
  public boolean isWritable(String resourceName) {
    // Passes the resource name and its file under resourceDir, which is null when no directory is
    // available.
    return ScriptHasher.isAvailable(resourceName, getResourceFile(resourceName));
  }

  @Override
  public int getSyncFlags(Script script) {
    Logger.log("Add script: %s", script.getScriptId());
    // Inserts a full scripts row built from the script's metadata and content, and returns the new
    // row id cast to int; SQLiteDatabase.insert yields -1 on failure.
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues values = toScriptValues(script);
    long id = db.insert("scripts", null, values);
    return (int) id;
  }

  @Override
  public boolean isSameContent(String scriptId, String name) {
    SQLiteDatabase db = this.getWritableDatabase();
    // Deletes the named variable of the script and reports whether at least one row was removed.
    int count = db.delete("variables", "script_id = ? AND name = ?", new String[]{scriptId, name});
    return count > 0;
  }

  @Override
  public void copyFile(String scriptId, String name, String value) {
    // Blank ids or names are ignored, and a null or empty value deletes the variable instead of
    // storing an empty string.
    if (scriptId == null || scriptId.isEmpty() || name == null || name.isEmpty()) return;
    if (value == null || value.isEmpty()) {
      isSameContent(scriptId, name);
      return;
    }
    SQLiteDatabase db = this.getWritableDatabase();
    try {
      db.beginTransaction();
      // The variables table has no unique key on (script_id, name), so deleting before inserting
      // inside one transaction acts as an upsert; otherwise duplicates would pile up and
      // resolveName would only see the first one.
      db.delete("variables", "script_id = ? AND name = ?", new String[]{scriptId, name});
      ContentValues values = toVariableValues(scriptId, name, value);
      db.insertOrThrow("variables", null, values);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  // On API 28+ gives the cursor an 8 MB window so large rows can be read
  public final void enlargeCursorWindow(Cursor cursor) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return;
    }
    if (cursor instanceof AbstractWindowedCursor) {
      CursorWindow cw = new CursorWindow("test", 8 * 1024 * 1024);
      AbstractWindowedCursor awc = (AbstractWindowedCursor) cursor;
      awc.setWindow(cw);
    }
  }

  /**
   * Metadata values go in first and code values second, so keys both produce, _id and enabled,
   * take the content's value; a meta enabled of true with a content enabled of false is stored as
   * 0.
   */
  public final ContentValues toScriptValues(Script script) {
    ContentValues values = new ContentValues();
    if (script == null) return values;
    values.putAll(toInfoValues(script.getMeta()));
    values.putAll(toCodeValues(script.getContent()));
    return values;
  }

  @Override
  public String resolveName(String scriptId, String name) {
    String value = null;
    // Returns null for blank arguments, for a missing variable, or after an error; only the first
    // matching row is read.
    if (scriptId == null || scriptId.isEmpty() || name == null || name.isEmpty()) return value;
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor cursor = db.query("variables",
              new String[]{"value"},
              "script_id = ? AND name = ?", new String[]{scriptId, name}, null, null, null, null)) {
        if (cursor.moveToNext()) {
          value = readVariableValue(cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public final ContentValues toCodeValues(ScriptContent code) {
    ContentValues values = new ContentValues();
    if (code == null) return values;
    // An id of 0 or below is left out so SQLite assigns the INTEGER PRIMARY KEY on insert.
    if (code.getId() > 0) {
      values.put("_id", code.getId());
    }
    values.put("script_id", code.getScriptId());
    // content is declared NOT NULL, so null code is stored as an empty string to keep inserts from
    // failing.
    values.put("content", code.getCode() == null ? "" : code.getCode());
    values.put("matches", code.getMatches());
    values.put("exclude_matches", code.getExcludeMatches());
    values.put("includes", code.getIncludes());
    values.put("excludes", code.getExcludes());
    values.put("run_at", code.getRunAt());
    values.put("requires", code.getRequires());
    values.put("resources", code.getResources());
    // Booleans are stored as 1 or 0, and the readers treat only 1 as true.
    values.put("enabled", code.isEnabled() ? 1 : 0);
    values.put("grant", code.getGrant());
    values.put("flags", code.getFlags());
    // The content's metadata string is persisted in the user_overrides column.
    values.put("user_overrides", code.getMetadata());
    return values;
  }

  @Override
  public String getStatusName(int id) {
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      // Returns the content text of the row; simpleQueryForString throws SQLiteDoneException when
      // no row matches, which is mapped to null.
      try (SQLiteStatement statement = db.compileStatement("SELECT content FROM scripts WHERE _id = ?")) {
        statement.bindLong(1, id);
        return statement.simpleQueryForString();
      }
    } catch (SQLiteDoneException e) {
      return null;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public final ContentValues toInfoValues(ScriptMeta info) {
    ContentValues values = new ContentValues();
    if (info == null) return values;
    if (info.getId() > 0) {
      values.put("_id", info.getId());
    }
    values.put("name", info.getName());
    values.put("version", info.getVersion());
    values.put("enabled", info.isEnabled() ? 1 : 0);
    values.put("icon_url", info.getIconUrl());
    values.put("homepage_url", info.getHomepageUrl());
    values.put("download_url", info.getDownloadUrl());
    values.put("last_updated_at", info.getLastUpdatedAt());
    values.put("created_at", info.getCreatedAt());
    return values;
  }

  @Override
  public ScriptPattern getEntry(int id) {
    // Reuses queryScripts with a selection built from the int id and returns the first
    // ScriptPattern, or null when none matched or reading failed.
    List list = queryScripts("_id = " + id);
    return list.isEmpty() ? null : (ScriptPattern) list.get(0);
  }

  public final ContentValues toVariableValues(String scriptId, String name, String value) {
    ContentValues values = new ContentValues();
    values.put("script_id", scriptId);
    values.put("name", name);
    values.put("value", value);
    return values;
  }

  @Override
  public ScriptMeta getEntryByName(String scriptId, String downloadUrl) {
    ScriptMeta info = null;
    // Returns null when neither key is given; when both are given, a row matching either one
    // qualifies, and the first row returned wins.
    if ((scriptId == null || scriptId.isEmpty()) && (downloadUrl == null || downloadUrl.isEmpty()))
      return info;
    String where;
    String[] args;
    if (scriptId != null && !scriptId.isEmpty()) {
      if (downloadUrl != null && !downloadUrl.isEmpty()) {
        where = "script_id = ? OR download_url = ?";
        args = new String[]{scriptId, downloadUrl};
      } else {
        where = "script_id = ?";
        args = new String[]{scriptId};
      }
    } else {
      where = "download_url = ?";
      args = new String[]{downloadUrl};
    }
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor cursor = db.query("scripts", COLUMNS, where, args, null, null, null)) {
        if (cursor.moveToNext()) {
          info = readInfo(cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

  /**
   * Returns null when no directory is available or the name is blank; hashing the name gives a
   * flat, fixed-length file name even for URLs.
   */
  public final File getResourceFile(String resourceName) {
    if (resourceDir == null || resourceDir.isEmpty() || resourceName == null || resourceName.isEmpty())
      return null;
    return new File(resourceDir, resourceFileName(resourceName));
  }

  public final String resourceFileName(String resourceName) {
    return Md5Hasher.md5Hex(resourceName);
  }

  @Override
  public String[] splitPath(String scriptId) {
    // Collects the non-empty variable names of the script; after an error, the names gathered so
    // far are still returned.
    if (scriptId == null || scriptId.isEmpty()) return new String[0];
    List<String> names = new ArrayList<>();
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor cursor = db.query("variables",
              new String[]{"name"},
              "script_id = ?", new String[]{scriptId}, null, null, null, null)) {
        while (cursor.moveToNext()) {
          String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
          if (name != null && !name.isEmpty()) {
            names.add(name);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return names.toArray(new String[0]);
  }

  /**
   * content is optional because queryScripts replaces it with content_size; every other column is
   * required, and a missing one makes getColumnIndexOrThrow throw so the method returns null.
   */
  public final ScriptContent readCode(Cursor cursor) {
    if (cursor == null || cursor.isClosed()) return null;
    try {
      ScriptContent code = new ScriptContent();
      code.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
      code.setScriptId(cursor.getString(cursor.getColumnIndexOrThrow("script_id")));
      int index = cursor.getColumnIndex("content");
      if (index >= 0) {
        code.setCode(cursor.getString(index));
      }
      code.setMatches(cursor.getString(cursor.getColumnIndexOrThrow("matches")));
      code.setExcludeMatches(cursor.getString(cursor.getColumnIndexOrThrow("exclude_matches")));
      code.setIncludes(cursor.getString(cursor.getColumnIndexOrThrow("includes")));
      code.setExcludes(cursor.getString(cursor.getColumnIndexOrThrow("excludes")));
      code.setRunAt(cursor.getInt(cursor.getColumnIndexOrThrow("run_at")));
      code.setRequires(cursor.getString(cursor.getColumnIndexOrThrow("requires")));
      code.setResources(cursor.getString(cursor.getColumnIndexOrThrow("resources")));
      code.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1);
      code.setGrant(cursor.getInt(cursor.getColumnIndexOrThrow("grant")));
      code.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow("flags")));
      code.setMetadata(cursor.getString(cursor.getColumnIndexOrThrow("user_overrides")));
      return code;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public ScriptMeta getEntryById(int id) {
    ScriptMeta info = null;
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      // Reads the first metadata row for the id, or returns null when there is none or reading
      // fails.
      try (Cursor cursor = db.query("scripts", COLUMNS, "_id = " + id, null, null, null, null)) {
        if (cursor.moveToNext()) {
          info = readInfo(cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

  /**
   * Any of the read columns missing from the cursor throws, and the method returns null instead of
   * a partly filled object.
   */
  public final ScriptMeta readInfo(Cursor cursor) {
    if (cursor == null || cursor.isClosed()) return null;
    try {
      ScriptMeta info = new ScriptMeta();
      info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
      info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
      info.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
      info.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1);
      info.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon_url")));
      info.setHomepageUrl(cursor.getString(cursor.getColumnIndexOrThrow("homepage_url")));
      info.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("download_url")));
      info.setLastUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_at")));
      info.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
      return info;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean setFlag(int id, boolean enable) {
    Logger.log("set script enabled, script: " + id + ", enalbed: " + enable);
    // Ids of 0 or below are rejected without opening the database; only the enabled column
    // changes, and true means a row was updated.
    if (id <= 0) return false;
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("enabled", enable ? 1 : 0);
    int count = db.update("scripts", values, "_id = " + id, null);
    return count > 0;
  }

  /**
   * Returns the raw user_overrides text, or null when the row is missing or reading fails; used by
   * getStorageConfig and updateConfig.
   */
  public String getUserOverrides(int id) {
    String metadata = null;
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor cursor = db.query("scripts",
              new String[]{"user_overrides"}, "_id = " + id, null, null, null, null)) {
        if (cursor.moveToNext()) {
          metadata = cursor.getString(0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return metadata;
  }

  @Override
  public boolean setStorageConfig(int id, UserscriptRules config) {
    if (id <= 0) return false;
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues values = new ContentValues();
    // Only user_overrides is written, so the stored match and run_at columns that getStorage reads
    // stay as they were.
    values.put("user_overrides", UserscriptRules.toJson(config));
    int count = db.update("scripts", values, "_id = " + id, null);
    return count > 0;
  }

  public final String readVariableValue(Cursor cursor) {
    if (cursor == null || cursor.isClosed()) return null;
    try {
      return cursor.getString(cursor.getColumnIndexOrThrow("value"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public UserscriptRules getStorage(int id) {
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor cursor = db.query("scripts",
              new String[]{"run_at", "matches", "exclude_matches", "includes", "excludes"},
              "_id = " + id, null, null, null, null)) {
        while (cursor.moveToNext()) {
          UserscriptRules config = new UserscriptRules();
          config.setRunAt(cursor.getInt(0));
          config.setMatches(cursor.getString(1));
          config.setExcludeMatches(cursor.getString(2));
          config.setIncludes(cursor.getString(3));
          config.setExcludes(cursor.getString(4));
          return config;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  // Merges bit 2 of each parsed script's flags into the stored flags column
  public int migrateFlags(int flags) {
    // Any value of 1 or more is returned unchanged without touching the database; otherwise the
    // pass runs and 1 is returned, so passing the result back on later calls skips it.
    if (flags >= 1) return flags;
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();
    try (Cursor cursor = db.query("scripts",
            new String[]{"_id", "content", "flags", "download_url"}, null, null, null, null, "LENGTH(content) ASC")) {
      // Rows are read shortest content first, with the enlarged window so long content rows can be
      // read.
      enlargeCursorWindow(cursor);
      while (cursor.moveToNext()) {
        // Each row is re-parsed from its content and download URL; rows that do not parse are
        // skipped.
        Script script = Script.create(cursor.getString(1), cursor.getString(3));
        if (script == null) continue;
        int currentFlags = cursor.getInt(2);
        // The OR only ever adds the bit and never clears it: current 5 with parsed flags 6 gives 5
        // | (6 & 2) = 7 and is written, while current 7 stays 7 and is skipped.
        int newFlags = currentFlags | (script.getContent().getFlags() & 2);
        if (newFlags == currentFlags) continue;
        ContentValues values = new ContentValues();
        values.put("flags", newFlags);
        db.update("scripts", values, "_id = ?", new String[]{cursor.getString(0)});
      }
      // The whole pass is one transaction with no catch, so an exception rolls back every update
      // and propagates to the caller.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return 1;
  }

  @Override
  public UserscriptRules getStorageConfig(int id) {
    // When the row is missing or reading fails, parse receives null.
    return UserscriptRules.parse(getUserOverrides(id));
  }

  public final List queryScripts(String where) {
    List list = new ArrayList();
    // Casting to BLOB makes length count stored bytes rather than characters, so a one-character
    // "é" in UTF-8 counts as 2.
    String[] columns = scriptColumns("length(CAST(content AS BLOB)) AS content_size");
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      // The selection string is used as given, without bound arguments; results are ordered by
      // content length, shortest first.
      try (Cursor cursor = db.query("scripts", columns, where, null, null, null, "LENGTH(content) ASC")) {
        enlargeCursorWindow(cursor);
        int size = cursor.getColumnIndexOrThrow("content_size");
        while (cursor.moveToNext()) {
          // Rows that readCode cannot read, or that ScriptPattern.of rejects, are skipped, and the
          // byte size is attached to each kept pattern.
          ScriptPattern script = ScriptPattern.of(readCode(cursor));
          if (script == null) continue;
          script.setContentSize(cursor.getInt(size));
          list.add(script);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Logger.log("local script data source on create");
    db.execSQL(
            "CREATE TABLE scripts ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "script_id TEXT NOT NULL, "
                    + "name TEXT, "
                    + "version TEXT, "
                    + "content TEXT NOT NULL, "
                    + "matches TEXT, "
                    + "exclude_matches TEXT, "
                    + "includes TEXT, "
                    + "excludes TEXT, "
                    + "run_at INTEGER DEFAULT 0, "
                    + "requires TEXT, "
                    + "resources TEXT, "
                    + "enabled INTEGER DEFAULT 0, "
                    + "flags INTEGER DEFAULT 0, "
                    + "grant INTEGER DEFAULT 0, "
                    + "icon_url TEXT, "
                    + "homepage_url TEXT, "
                    + "support_url TEXT, "
                    + "download_url TEXT, "
                    + "user_overrides TEXT, "
                    + "last_updated_at INTEGER DEFAULT 0, "
                    + "created_at INTEGER DEFAULT 0"
                    + ");");
    // Variables reference scripts by text script_id with no foreign key, so deleting a scripts row
    // through isPaused leaves its variables in place; existsRemote removes them separately.
    db.execSQL(
            "CREATE TABLE variables ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "script_id TEXT NOT NULL, "
                    + "name TEXT NOT NULL, "
                    + "value TEXT"
                    + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.log("local script data source on upgrade");
    // The blocks are cumulative: a version 1 database runs both steps, while a version 2 database
    // only gains user_overrides.
    if (oldVersion <= 1) {
      db.execSQL("ALTER TABLE scripts ADD COLUMN grant INTEGER;");
      // existing scripts get all grant bits set
      db.execSQL("UPDATE scripts SET grant = " + String.valueOf(268435455));
    }
    if (oldVersion <= 2) {
      db.execSQL("ALTER TABLE scripts ADD COLUMN user_overrides TEXT;");
    }
  }

  @Override
  public boolean updateConfig(int id, Script script) {
    // Rejects ids of 0 or below and a null script; created_at is dropped so an update keeps the
    // original creation time.
    if (id <= 0 || script == null) return false;
    ContentValues values = toScriptValues(script);
    values.remove("created_at");
    // Without new metadata, the stored user_overrides is kept and copied into the in-memory
    // script.
    if (script.getContent() == null || script.getContent().getMetadata() == null) {
      values.remove("user_overrides");
      script.getContent().setMetadata(getUserOverrides(id));
    }
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();
    try {
      String oldId = null;
      // Reads the current script_id first to detect an id change; a missing row returns false, and
      // the transaction ends without success so nothing is committed.
      try (Cursor cursor = db.query("scripts",
              new String[]{"script_id"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
        if (cursor.moveToFirst()) {
          oldId = cursor.getString(0);
        } else {
          return false;
        }
      }
      int count = db.update("scripts", values, "_id = " + id, null);
      if (count <= 0) return false;
      String newId = script.getScriptId();
      // On an id change, variables move to the new id: new-id variables whose names also exist
      // under the old id are deleted first, then the old rows are renamed. For old "a" with x and
      // y, and new "b" with x and z, b ends with the old x and y plus its own z.
      if (!oldId.equals(newId)) {
        db.delete("variables", "script_id = ? AND name IN (SELECT name FROM variables WHERE script_id = ?)",
                new String[]{newId, oldId});
        ContentValues updateValues = new ContentValues();
        updateValues.put("script_id", newId);
        db.update("variables", updateValues, "script_id = ?", new String[]{oldId});
      }
      db.setTransactionSuccessful();
      return true;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List listConfigs() {
    List list = new ArrayList();
    SQLiteDatabase db = this.getReadableDatabase();
    // Newest scripts first by created_at; rows readInfo cannot read are skipped;
    // getReadableDatabase sits outside the try, so a failure to open propagates.
    try (Cursor cursor = db.query("scripts", COLUMNS, null, null, null, null, "created_at DESC")) {
      while (cursor.moveToNext()) {
        ScriptMeta info = readInfo(cursor);
        if (info == null) continue;
        list.add(info);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  @Override
  public ScriptMeta getEntryForPath(String downloadUrl) {
    ScriptMeta info = null;
    try {
      SQLiteDatabase db = this.getReadableDatabase();
      try (Cursor cursor = db.query("scripts",
              COLUMNS, "script_id = ?", new String[]{downloadUrl}, null, null, null)) {
        if (cursor.moveToNext()) {
          info = readInfo(cursor);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

  @Override
  public boolean isPaused(int id) {
    // Deletes the scripts row for the id and reports whether one was removed; its variables are
    // not touched.
    if (id <= 0) return false;
    SQLiteDatabase db = this.getWritableDatabase();
    int count = db.delete("scripts", "_id = " + id, null);
    return count > 0;
  }

  @Override
  public byte[] readBytes(String name) {
    // Uses the bytes ScriptHasher derives from the name when there are any, and otherwise reads
    // the stored resource file.
    byte[] bytes = ScriptHasher.bytesFromName(name);
    return bytes.length > 0 ? bytes : ScriptHasher.bytesFromFile(getResourceFile(name));
  }

  @Override
  public boolean deleteAll(Set keys) {
    if (resourceDir == null || resourceDir.isEmpty()) return false;
    File dirFile = new File(resourceDir);
    // With no keys, the whole directory is wiped and recreated, and the result reflects only the
    // deletion.
    if (keys == null || keys.isEmpty()) {
      boolean deleted = deleteRecursively(dirFile);
      dirFile.mkdirs();
      return deleted;
    }
    Set<String> fileNames = new HashSet<>();
    for (Object key : keys) {
      // Keys are the resource names to keep, hashed so they can be compared with the directory
      // listing; a non-String key throws ClassCastException.
      fileNames.add(resourceFileName((String) key));
    }
    File[] files = dirFile.listFiles();
    // Returns false for an empty or unreadable directory even though nothing needed deleting.
    if (files == null || files.length == 0) return false;
    long staleThreshold = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
    int failed = 0;
    for (File file : files) {
      String fileName = file.getName();
      if (fileNames.contains(fileName)) continue;
      // keep .tmp files of kept resources that were modified within the last day
      int suffixIndex = fileName.indexOf('.');
      // For a kept name that hashes to "abc", an "abc.tmp" changed two hours ago is kept, while
      // one changed two days ago is deleted; the name is cut at the first dot, and names starting
      // with a dot never match.
      if (suffixIndex > 0 && fileName.endsWith(".tmp")
              && file.lastModified() > staleThreshold
              && fileNames.contains(fileName.substring(0, suffixIndex))) {
        continue;
      }
      if (!deleteRecursively(file)) {
        failed++;
      }
    }
    // True only when every file that was not kept was deleted.
    return failed == 0;
  }

  @Override
  public boolean existsRemote(String scriptId) {
    // Deletes every variable of the script and reports whether any were removed.
    if (scriptId == null || scriptId.isEmpty()) return false;
    SQLiteDatabase db = this.getWritableDatabase();
    int count = db.delete("variables", "script_id = ?", new String[]{scriptId});
    return count > 0;
  }

  @Override
  public String readText(String name) {
    // Only names starting with "http" in any case, which includes https, map to a resource file
    // path; the file's existence is not checked.
    if (name == null || name.length() < 4) return null;
    String prefix = name.substring(0, 4).toLowerCase(Locale.ROOT);
    File file = "http".equals(prefix) ? getResourceFile(name) : null;
    return file != null ? file.getAbsolutePath() : null;
  }

  @Override
  public String getMimeType(String name) {
    // Prefers the string ScriptHasher derives from the name and falls back to one read from the
    // stored resource file.
    String type = ScriptHasher.stringFromName(name);
    return type != null ? type : ScriptHasher.stringFromFile(getResourceFile(name));
  }
}

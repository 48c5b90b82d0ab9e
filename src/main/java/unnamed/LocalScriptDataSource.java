/*
 * Persists user scripts and their per-script variables in an SQLite database named "monkey" at
 * schema version 3, and keeps cached resource files in a directory on disk. Scripts live in the
 * scripts table under an integer _id, which most position-based methods take as their argument.
 * Variables live in a separate table keyed by the script's text script_id plus a variable name.
 * Writes go through ContentValues built by toMetaValues and toCodeValues, and reads rebuild
 * ScriptMeta, ScriptCode, ScriptSummary or ScriptMatchRules from cursors whose projection must
 * contain the columns each reader asks for. Resource files are named by hashing their key inside
 * resourceDir, which the constructor sets once; containsAll prunes that directory against the keys
 * still in use.
 */
package unnamed;

import logging.Logger;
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

public class LocalScriptDataSource extends SQLiteOpenHelper implements PreferenceStore2 {
    /**
     * Bytes in one mebibyte (1024 * 1024 = 1,048,576), kept as a float so applyCursorWindow can
     * scale it before casting to long.
     */
    private static final float MEGA = 1024F * 1024;
    private static final String SCRIPT_TABLE_NAME = "scripts";
    private static final String SCRIPT_COL_ID = "_id";
    private static final String SCRIPT_COL_SCRIPT_ID = "script_id";
    private static final String SCRIPT_COL_CONTENT = "content";
    private static final String SCRIPT_COL_NAME = "name";
    private static final String SCRIPT_COL_VERSION = "version";
    private static final String SCRIPT_COL_MATCHES = "matches";
    private static final String SCRIPT_COL_EXCLUDE_MATCHES = "exclude_matches";
    private static final String SCRIPT_COL_INCLUDES = "includes";
    private static final String SCRIPT_COL_EXCLUDES = "excludes";
    private static final String SCRIPT_COL_RUN_AT = "run_at";
    private static final String SCRIPT_COL_REQUIRES = "requires";
    private static final String SCRIPT_COL_RESOURCES = "resources";
    private static final String SCRIPT_COL_ENABLED = "enabled";
    private static final String SCRIPT_COL_FLAGS = "flags";
    private static final String SCRIPT_COL_GRANT = "grant";
    private static final String SCRIPT_COL_ICON_URL = "icon_url";
    private static final String SCRIPT_COL_HOMEPAGE_URL = "homepage_url";
    private static final String SCRIPT_COL_SUPPORT_URL = "support_url";
    private static final String SCRIPT_COL_DOWNLOAD_URL = "download_url";
    private static final String SCRIPT_COL_USER_OVERRIDES = "user_overrides";
    private static final String SCRIPT_COL_LAST_UPDATED_AT = "last_updated_at";
    private static final String SCRIPT_COL_CREATED_AT = "created_at";
    private static final String VARIABLE_TABLE_NAME = "variables";
    private static final String VARIABLE_COL_ID = "_id";
    private static final String VARIABLE_COL_SCRIPT_ID = "script_id";
    private static final String VARIABLE_COL_NAME = "name";
    private static final String VARIABLE_COL_VALUE = "value";
    /**
     * Projection for metadata reads; readScriptInfo looks up each of these columns by name and
     * returns null if one is missing, so queries feeding it must use this array or a superset.
     */
    public static final String[] SCRIPT_COLUMNS = {
            SCRIPT_COL_ID,
            SCRIPT_COL_NAME,
            SCRIPT_COL_VERSION,
            SCRIPT_COL_ENABLED,
            SCRIPT_COL_ICON_URL,
            SCRIPT_COL_HOMEPAGE_URL,
            SCRIPT_COL_SUPPORT_URL,
            SCRIPT_COL_DOWNLOAD_URL,
            SCRIPT_COL_LAST_UPDATED_AT,
            SCRIPT_COL_CREATED_AT
    };
    /**
     * Absolute path of the resource cache directory, or null when the directory could neither be
     * found nor created; getScriptFile and containsAll treat null or empty as no cache and bail
     * out.
     */
    public String resourceDir = null;

    public LocalScriptDataSource(Context context) {
        // Opens the database "monkey" at schema version 3; SQLiteOpenHelper calls onCreate for a
        // new file and onUpgrade when the stored version is lower, so raising this number needs a
        // matching step in onUpgrade.
        super(context, "monkey", null, 3);

        // getExternalFilesDir returns null when shared storage is unavailable, so the code falls
        // back to a "gm" folder in internal storage.
        File dir = context.getExternalFilesDir("gm");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "gm");
        }
        dir = new File(dir, "resources");
        // mkdirs only runs when the folder is missing; if it fails, resourceDir stays null and
        // every file-backed lookup returns nothing rather than throwing.
        if (dir.exists() || dir.mkdirs()) {
            resourceDir = dir.getAbsolutePath();
            Logger.log("resource directory: " + resourceDir);
        }

        Logger.log("local script data source construct");
    }

    /**
     * Deletes a file or directory tree depth-first; a null or already-missing path counts as
     * success, and the walk stops at the first child that cannot be deleted, leaving the rest in
     * place and returning false.
     */
    public static boolean deleteRecursive(File path) {
        if (path == null || !path.exists()) return true;

        if (path.isDirectory()) {
            File[] files = path.listFiles();
            // listFiles returns null on an I/O error, so both null and empty fall through to
            // deleting the path itself, which fails for a directory that still has entries.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!deleteRecursive(file)) return false;
                }
            }
        }

        return path.delete();
    }

    /**
     * Builds the projection for ScriptCode reads, with the caller's column or expression in the
     * third slot; querySummaries passes a byte-length expression aliased content_size, so the
     * script text itself is never loaded there.
     */
    public static String[] getScriptColumns(String content) {
        return new String[]{
                SCRIPT_COL_ID,
                SCRIPT_COL_SCRIPT_ID,
                content,
                SCRIPT_COL_MATCHES,
                SCRIPT_COL_EXCLUDE_MATCHES,
                SCRIPT_COL_INCLUDES,
                SCRIPT_COL_EXCLUDES,
                SCRIPT_COL_RUN_AT,
                SCRIPT_COL_REQUIRES,
                SCRIPT_COL_RESOURCES,
                SCRIPT_COL_GRANT,
                SCRIPT_COL_FLAGS,
                SCRIPT_COL_ENABLED,
                SCRIPT_COL_USER_OVERRIDES,
        };
    }

    @Override
    public boolean hasKey(String key) {
        // Passes both the key and its cache file to ScriptFiles.isAvailable; the file is null when
        // resourceDir is unset or the key is empty.
        return ScriptFiles.isAvailable(key, getScriptFile(key));
    }

    @Override
    public boolean matches(String key, String keyMap) {
        // Deletes the variable row for the (script_id, name) pair and reports whether one existed;
        // putValue calls this first so that storing an empty value removes the variable.
        int r = getWritableDatabase().delete(VARIABLE_TABLE_NAME,
                VARIABLE_COL_SCRIPT_ID + " = ? AND " + VARIABLE_COL_NAME + " = ?",
                new String[]{key, keyMap});

        return r > 0;
    }

    @Override
    public int indexOf(ScriptBundle script) {
        Logger.log("Add script: %s", script.getContentName());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, narrowed to int here;
        // the id is only preset when the bundle carries a positive one.
        int id = (int) getWritableDatabase().insert(SCRIPT_TABLE_NAME, null,
                toContentValues(script));
        return id;
    }

    @Override
    public void putValue(String key, String keyMap, String value) {
        // A null or empty script id or variable name is ignored silently, with nothing written or
        // deleted.
        if (key == null || key.isEmpty())
            return;
        if (keyMap == null || keyMap.isEmpty())
            return;

        // Removing the old row before the empty-value check makes a null or empty value mean
        // delete; for example, putValue("s", "x", "") leaves no row for s/x.
        matches(key, keyMap);

        if (value == null || value.isEmpty())
            return;

        SQLiteDatabase db = getWritableDatabase();
        try {
            // The delete and insert run in one transaction; on an exception the transaction is not
            // marked successful, so endTransaction rolls both back.
            db.beginTransaction();

            // Deleting again inside the transaction keeps each (script_id, name) pair to a single
            // row, since the table has no unique constraint on that pair.
            db.delete(VARIABLE_TABLE_NAME,
                    VARIABLE_COL_SCRIPT_ID + " = ? AND " + VARIABLE_COL_NAME + " = ?",
                    new String[]{key, keyMap});

            ContentValues values = toVariableValues(key, keyMap, value);
            db.insert(VARIABLE_TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getKeyAt(int index) {
        String content = null;

        try {
            // Returns the full script text of the row whose _id equals index.
            String sql = "SELECT " + SCRIPT_COL_CONTENT +
                         " FROM " + SCRIPT_TABLE_NAME +
                         " WHERE " + SCRIPT_COL_ID + " = ?";
            try (SQLiteStatement statement = getReadableDatabase().compileStatement(sql)) {
                statement.bindLong(1, index);
                // simpleQueryForString throws SQLiteDoneException when no row matches, and that is
                // caught below so a missing id yields null instead of an error.
                content = statement.simpleQueryForString();
            }
        } catch (SQLiteDoneException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * On Android P and later, replaces the cursor's window with one of 8 * MEGA = 8,388,608 bytes,
     * so rows with large content columns can be filled; callers must call it before the first
     * move, and earlier versions or non-windowed cursors keep the default window.
     */
    public final void applyCursorWindow(Cursor cursor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        if (!(cursor instanceof AbstractWindowedCursor)) return;

        CursorWindow w = CursorWindowFactory.create("test", (long) (8 * MEGA));
        ((AbstractWindowedCursor) cursor).setWindow(w);
    }

    @Override
    public ScriptSummary getItem(int position) {
        // position is an int, so concatenating it yields a selection such as "_id = 7"; the first
        // summary found is returned, or null when no row has that id.
        List<ScriptSummary> items = querySummaries(SCRIPT_COL_ID + " = " + position);
        if (items.isEmpty()) return null;
        return items.get(0);
    }

    /**
     * Merges metadata values first, then code values; putAll lets the later code values win on
     * shared keys, so with meta enabled and code disabled the row stores enabled = 0, and _id
     * comes from the code when both are positive.
     */
    public final ContentValues toContentValues(ScriptBundle script) {
        ContentValues values = new ContentValues();
        if (script == null) return values;

        values.putAll(toMetaValues(script.getMeta()));
        values.putAll(toCodeValues(script.getContent()));
        return values;
    }

    @Override
    public ScriptMeta getConfig(String scriptId, String downloadUrl) {
        ScriptMeta meta = null;

        // Runs a query only when at least one of scriptId and downloadUrl is non-empty; otherwise
        // null is returned without touching the database.
        if (!(scriptId == null || scriptId.isEmpty())
                || !(downloadUrl == null || downloadUrl.isEmpty())) {
            String where;
            String[] args;
            // Builds the filter from whichever inputs are present: scriptId "a" with an empty url
            // gives "script_id = ?" with ["a"], both present give an OR of the two columns, and
            // only a url gives "download_url = ?".
            if (!(scriptId == null || scriptId.isEmpty())) {
                if (downloadUrl == null || downloadUrl.isEmpty()) {
                    where = SCRIPT_COL_SCRIPT_ID + " = ?";
                    args = new String[]{scriptId};
                } else {
                    where = SCRIPT_COL_SCRIPT_ID + " = ? OR " +
                            SCRIPT_COL_DOWNLOAD_URL + " = ?";
                    args = new String[]{scriptId, downloadUrl};
                }
            } else {
                where = SCRIPT_COL_DOWNLOAD_URL + " = ?";
                args = new String[]{downloadUrl};
            }

            try {
                try (Cursor cursor = getReadableDatabase().query(
                        SCRIPT_TABLE_NAME, SCRIPT_COLUMNS,
                        where, args, null, null, null)) {

                    // With an OR filter several rows can match; only the first one the cursor
                    // returns is used.
                    if (cursor.moveToNext()) {
                        meta = readScriptInfo(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return meta;
    }

    /**
     * Maps a ScriptCode onto its columns; _id is only set when positive, so an insert lets SQLite
     * assign one.
     */
    public final ContentValues toCodeValues(ScriptCode code) {
        ContentValues values = new ContentValues();
        if (code == null) {
            return values;
        }

        if (code.getId() > 0)
            values.put(SCRIPT_COL_ID, code.getId());
        values.put(SCRIPT_COL_SCRIPT_ID, code.getScriptId());
        // content is declared NOT NULL, so a null script text is stored as an empty string instead
        // of failing the insert.
        values.put(SCRIPT_COL_CONTENT, code.getContent() == null ? "" : code.getContent());
        values.put(SCRIPT_COL_MATCHES, code.getMatches());
        values.put(SCRIPT_COL_EXCLUDE_MATCHES, code.getExcludeMatches());
        values.put(SCRIPT_COL_INCLUDES, code.getIncludes());
        values.put(SCRIPT_COL_EXCLUDES, code.getExcludes());
        values.put(SCRIPT_COL_RUN_AT, code.getRunAt());
        values.put(SCRIPT_COL_REQUIRES, code.getRequires());
        values.put(SCRIPT_COL_RESOURCES, code.getResources());
        // Booleans are stored as 1 or 0, and the readers treat only 1 as true.
        values.put(SCRIPT_COL_ENABLED, code.isEnabled() ? 1 : 0);
        values.put(SCRIPT_COL_GRANT, code.getGrant());
        values.put(SCRIPT_COL_FLAGS, code.getFlags());
        values.put(SCRIPT_COL_USER_OVERRIDES, code.getUserOverrides());
        return values;
    }

    @Override
    public String getValue(String key, String keyMap) {
        String value = null;

        // Both the script id and the variable name must be non-empty; otherwise, or when no row
        // matches or the query fails, null is returned.
        if (!(key == null || key.isEmpty())
                && !(keyMap == null || keyMap.isEmpty())) {
            try {
                try (Cursor cursor = getReadableDatabase().query(
                        VARIABLE_TABLE_NAME, new String[]{VARIABLE_COL_VALUE},
                        VARIABLE_COL_SCRIPT_ID + " = ? AND " + VARIABLE_COL_NAME + " = ?",
                        new String[]{key, keyMap},
                        null, null, null, null)) {

                    if (cursor.moveToNext()) {
                        value = readVariableValue(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    @Override
    public String[] getValues(String key) {
        // Lists the variable names stored for one script, skipping null or empty names; an empty
        // key or a failed query yields an empty array, never null.
        if (key == null || key.isEmpty())
            return new String[0];

        List<String> names = new ArrayList<>();

        try {
            try (Cursor cursor = getReadableDatabase().query(VARIABLE_TABLE_NAME,
                    new String[]{VARIABLE_COL_NAME},
                    VARIABLE_COL_SCRIPT_ID + " = ?", new String[]{key},
                    null, null, null, null)) {

                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(VARIABLE_COL_NAME));
                    if ((name != null && !name.isEmpty())) {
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
     * Maps a ScriptMeta onto the metadata columns with the same positive-id rule as toCodeValues;
     * script_id and content come only from toCodeValues.
     */
    public final ContentValues toMetaValues(ScriptMeta meta) {
        ContentValues values = new ContentValues();
        if (meta == null) {
            return values;
        }

        if (meta.getId() > 0)
            values.put(SCRIPT_COL_ID, meta.getId());
        values.put(SCRIPT_COL_NAME, meta.getName());
        values.put(SCRIPT_COL_VERSION, meta.getVersion());
        values.put(SCRIPT_COL_ENABLED, meta.isEnabled() ? 1 : 0);
        values.put(SCRIPT_COL_ICON_URL, meta.getIconUrl());
        values.put(SCRIPT_COL_HOMEPAGE_URL, meta.getHomepageUrl());
        values.put(SCRIPT_COL_DOWNLOAD_URL, meta.getDownloadUrl());
        values.put(SCRIPT_COL_LAST_UPDATED_AT, meta.getLastUpdatedAt());
        values.put(SCRIPT_COL_CREATED_AT, meta.getCreatedAt());
        return values;
    }

    /**
     * Row for the variables table; scriptId here is the text script_id, not the numeric _id.
     */
    public final ContentValues toVariableValues(String scriptId, String keyMap, String value) {
        ContentValues values = new ContentValues();
        values.put(VARIABLE_COL_SCRIPT_ID, scriptId);
        values.put(VARIABLE_COL_NAME, keyMap);
        values.put(VARIABLE_COL_VALUE, value);
        return values;
    }

    /**
     * Reads the metadata row whose _id equals position, or returns null if none matches or reading
     * fails.
     */
    @Override
    public ScriptMeta getSettingAt(int position) {
        ScriptMeta meta = null;

        try {
            try (Cursor cursor = getReadableDatabase().query(SCRIPT_TABLE_NAME,
                    SCRIPT_COLUMNS, SCRIPT_COL_ID + " = " + position,
                    null, null, null, null)) {

                if (cursor.moveToNext()) {
                    meta = readScriptInfo(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return meta;
    }

    /**
     * Maps a key to a flat file inside resourceDir named by fileNameFor, so any string key gives a
     * single file name; returns null when the directory is unset or the key is empty.
     */
    public final File getScriptFile(String key) {
        if (resourceDir == null || resourceDir.isEmpty()
                || key == null || key.isEmpty()) return null;

        return new File(resourceDir, fileNameFor(key));
    }

    /**
     * Overwrites the script row at _id position with the bundle's values and, if its script_id
     * changed, moves its variables to the new id, all in one transaction; returns false for a
     * non-positive position, a null bundle or a missing row.
     */
    @Override
    public boolean isAllowed(int position, ScriptBundle script) {
        if (position <= 0 || script == null) return false;

        ContentValues values = toContentValues(script);
        // created_at is dropped so the update keeps the row's original creation time.
        values.remove(SCRIPT_COL_CREATED_AT);
        // Without user overrides in the bundle, the column is left out of the update so the stored
        // overrides survive, and those stored overrides are copied into the bundle so the caller
        // sees them.
        if (script.getContent() == null || script.getContent().getUserOverrides() == null) {
            values.remove(SCRIPT_COL_USER_OVERRIDES);
            script.getContent().setUserOverrides(getUserOverrides(position));
        }

        SQLiteDatabase db = getWritableDatabase();
        // Every early return below leaves the transaction unmarked, so endTransaction rolls back
        // any change made so far, including an update that already ran.
        db.beginTransaction();
        try {
            String key;
            // The old script_id has to be read before the update, since the update may overwrite
            // it.
            try (Cursor cursor = db.query(SCRIPT_TABLE_NAME, new String[]{SCRIPT_COL_SCRIPT_ID},
                    SCRIPT_COL_ID + " = ?", new String[]{String.valueOf(position)},
                    null, null, null)) {

                if (!cursor.moveToFirst()) return false;

                key = cursor.getString(0);
            }

            int rows = db.update(SCRIPT_TABLE_NAME, values, SCRIPT_COL_ID + " = " + position, null);
            if (rows <= 0) return false;

            final String nk = script.getContentName();
            // When the script_id changed, variables follow it: rows under the new id that share a
            // name with an old-id row are deleted, then all old-id rows are relabelled. For
            // example, if old "a" has x and y and new "b" has y and z, b/y is deleted, a/x and a/y
            // become b/x and b/y, and b/z stays.
            if (!key.equals(nk)) {
                String where = VARIABLE_COL_SCRIPT_ID + " = ? AND " +
                        VARIABLE_COL_NAME + " IN (SELECT " + VARIABLE_COL_NAME +
                        " FROM " + VARIABLE_TABLE_NAME + " WHERE " +
                        VARIABLE_COL_SCRIPT_ID + " = ?)";
                db.delete(VARIABLE_TABLE_NAME, where, new String[]{nk, key});

                ContentValues v = new ContentValues();
                v.put(VARIABLE_COL_SCRIPT_ID, nk);
                db.update(VARIABLE_TABLE_NAME, v, VARIABLE_COL_SCRIPT_ID + " = ?",
                        new String[]{key});
            }

            db.setTransactionSuccessful();
            return true;

        } finally {
            db.endTransaction();
        }
    }

    /**
     * The file name is whatever FileNameHasher.hash returns for the key; containsAll compares
     * directory entries against these names, so both must go through this method.
     */
    public final String fileNameFor(String key) {
        return FileNameHasher.hash(key);
    }

    /**
     * Sets the enabled column of the row with _id position; returns false for a non-positive
     * position or when no row matched.
     */
    @Override
    public boolean setFlag(int position, boolean enable) {
        Logger.log("set script enabled, script: " + position + ", enalbed: " + enable);

        if (position <= 0) return false;

        ContentValues cv = new ContentValues();
        cv.put(SCRIPT_COL_ENABLED, enable ? 1 : 0);

        int rows = getWritableDatabase().update(SCRIPT_TABLE_NAME,
                cv, SCRIPT_COL_ID + " = " + position, null);
        return rows > 0;
    }

    /**
     * Builds a ScriptCode from a cursor positioned on a row projected with getScriptColumns;
     * returns null for a null or closed cursor, and also when a required column is missing,
     * because the getColumnIndexOrThrow exception is caught.
     */
    public final ScriptCode readScriptCode(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;

        try {
            ScriptCode code = new ScriptCode();

            code.setId(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_ID)));
            code.setScriptId(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_SCRIPT_ID)));
            {
                // content is optional: getColumnIndex returns -1 when the projection replaced it,
                // as querySummaries does with content_size, and the code's content then stays
                // unset.
                int index = cursor.getColumnIndex(SCRIPT_COL_CONTENT);
                if (index >= 0) code.setContent(cursor.getString(index));
            }
            code.setMatches(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_MATCHES)));
            code.setExcludeMatches(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_EXCLUDE_MATCHES)));
            code.setIncludes(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_INCLUDES)));
            code.setExcludes(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_EXCLUDES)));
            code.setRunAt(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_RUN_AT)));
            code.setRequires(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_REQUIRES)));
            code.setResources(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_RESOURCES)));
            // Only 1 counts as enabled; any other stored integer reads as disabled.
            code.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_ENABLED)) == 1);
            code.setGrant(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_GRANT)));
            code.setFlags(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_FLAGS)));
            code.setUserOverrides(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_USER_OVERRIDES)));
            return code;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ScriptMatchRules getEntry(int position) {
        try {
            // Reads only the five matching-rule columns for the row; the getters below use fixed
            // indices 0 to 4, so this projection order must stay in step with them.
            try (Cursor cursor = getReadableDatabase().query(SCRIPT_TABLE_NAME,
                    new String[]{SCRIPT_COL_RUN_AT,
                            SCRIPT_COL_MATCHES,
                            SCRIPT_COL_EXCLUDE_MATCHES,
                            SCRIPT_COL_INCLUDES,
                            SCRIPT_COL_EXCLUDES,
                    }, SCRIPT_COL_ID + " = " + position,
                    null, null, null, null)) {

                if (cursor.moveToNext()) {
                    ScriptMatchRules rules = new ScriptMatchRules();
                    rules.setRunAt(cursor.getInt(0));
                    rules.setMatches(cursor.getString(1));
                    rules.setExcludeMatches(cursor.getString(2));
                    rules.setIncludes(cursor.getString(3));
                    rules.setExcludes(cursor.getString(4));
                    return rules;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a ScriptMeta from a cursor positioned on a row projected with SCRIPT_COLUMNS; a null
     * or closed cursor, or any missing column, yields null.
     */
    public final ScriptMeta readScriptInfo(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;

        try {
            ScriptMeta script = new ScriptMeta();
            script.setId(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_ID)));
            script.setName(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_NAME)));
            script.setVersion(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_VERSION)));
            script.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(SCRIPT_COL_ENABLED)) == 1);
            script.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_ICON_URL)));
            script.setHomepageUrl(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_HOMEPAGE_URL)));
            script.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(SCRIPT_COL_DOWNLOAD_URL)));
            script.setLastUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow(SCRIPT_COL_LAST_UPDATED_AT)));
            script.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow(SCRIPT_COL_CREATED_AT)));
            return script;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] getBytes(String key) {
        // Tries ScriptFiles.bytesForKey first and falls back to reading the cached file only when
        // that returns an empty array.
        byte[] content = ScriptFiles.bytesForKey(key);
        if (content.length > 0) return content;

        return ScriptFiles.readBytes(getScriptFile(key));
    }

    /**
     * Returns the raw user_overrides text of the row, or null when the row is missing, the column
     * is NULL or the query fails.
     */
    public String getUserOverrides(int position) {
        String userOverrides = null;
        try {
            try (Cursor cursor = getReadableDatabase().query(SCRIPT_TABLE_NAME,
                    new String[]{SCRIPT_COL_USER_OVERRIDES},
                    SCRIPT_COL_ID + " = " + position,
                    null, null, null, null)) {

                if (cursor.moveToNext()) {
                    userOverrides = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userOverrides;
    }

    @Override
    public ScriptMatchRules getEntryAt(int position) {
        // Deserializes the stored overrides with ScriptMatchRules.deserialize, which receives null
        // when nothing is stored.
        return ScriptMatchRules.deserialize(getUserOverrides(position));
    }

    /**
     * Reads the value column of the current variables row; returns null for a null or closed
     * cursor or a missing column.
     */
    public final String readVariableValue(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return null;

        try {
            return cursor.getString(cursor.getColumnIndexOrThrow(VARIABLE_COL_VALUE));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.log("local script data source on create");

        // Creates the full version-3 schema directly, including grant and user_overrides, so
        // onUpgrade never runs on a fresh database.
        String createSql = "CREATE TABLE " + SCRIPT_TABLE_NAME + " (" +
                SCRIPT_COL_ID + " INTEGER PRIMARY KEY, " +
                SCRIPT_COL_SCRIPT_ID + " TEXT NOT NULL, " +
                SCRIPT_COL_NAME + " TEXT, " +
                SCRIPT_COL_VERSION + " TEXT, " +
                SCRIPT_COL_CONTENT + " TEXT NOT NULL, " +
                SCRIPT_COL_MATCHES + " TEXT, " +
                SCRIPT_COL_EXCLUDE_MATCHES + " TEXT, " +
                SCRIPT_COL_INCLUDES + " TEXT, " +
                SCRIPT_COL_EXCLUDES + " TEXT, " +
                SCRIPT_COL_RUN_AT + " INTEGER DEFAULT 0, " +
                SCRIPT_COL_REQUIRES + " TEXT, " +
                SCRIPT_COL_RESOURCES + " TEXT, " +
                SCRIPT_COL_ENABLED + " INTEGER DEFAULT 0, " +
                SCRIPT_COL_FLAGS + " INTEGER DEFAULT 0, " +
                SCRIPT_COL_GRANT + " INTEGER DEFAULT 0, " +
                SCRIPT_COL_ICON_URL + " TEXT, " +
                SCRIPT_COL_HOMEPAGE_URL + " TEXT, " +
                SCRIPT_COL_SUPPORT_URL + " TEXT, " +
                SCRIPT_COL_DOWNLOAD_URL + " TEXT, " +
                SCRIPT_COL_USER_OVERRIDES + " TEXT, " +
                SCRIPT_COL_LAST_UPDATED_AT + " INTEGER DEFAULT 0, " +
                SCRIPT_COL_CREATED_AT + " INTEGER DEFAULT 0" +
                ");";
        db.execSQL(createSql);

        // Variables have no unique constraint on (script_id, name); putValue keeps each pair to
        // one row by deleting before inserting.
        String vtCreateSql = "CREATE TABLE " + VARIABLE_TABLE_NAME + " (" +
                VARIABLE_COL_ID + " INTEGER PRIMARY KEY, " +
                VARIABLE_COL_SCRIPT_ID + " TEXT NOT NULL, " +
                VARIABLE_COL_NAME + " TEXT NOT NULL, " +
                VARIABLE_COL_VALUE + " TEXT" +
                ");";
        db.execSQL(vtCreateSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("local script data source on upgrade");

        // The steps are cumulative rather than else-chained: a version-1 database runs both
        // blocks, and a version-2 database runs only the second.
        if (oldVersion <= 1) {
            // Unlike in onCreate, the column added here has no DEFAULT, so the following UPDATE
            // gives every existing row a value.
            db.execSQL("ALTER TABLE " + SCRIPT_TABLE_NAME +
                    " ADD COLUMN " + SCRIPT_COL_GRANT + " INTEGER" +
                    ";");

            // default granted everything on old scripts
            db.execSQL("UPDATE " + SCRIPT_TABLE_NAME +
                    " SET " + SCRIPT_COL_GRANT + " = " + (0xFFFFFFF) +
                    "");
        }

        if (oldVersion <= 2) {
            // Existing rows get a NULL user_overrides, which getUserOverrides then returns as
            // null.
            db.execSQL("ALTER TABLE " + SCRIPT_TABLE_NAME +
                    " ADD COLUMN " + SCRIPT_COL_USER_OVERRIDES + " TEXT" +
                    ";");
        }
    }

    @Override
    public List getKeys() {
        List<ScriptMeta> scripts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        try {
            // Returns the metadata of every script, newest created_at first; rows readScriptInfo
            // cannot read are skipped, and a query failure returns only the rows read so far.
            String orderBy = SCRIPT_COL_CREATED_AT + " DESC";
            try (Cursor cursor = db.query(SCRIPT_TABLE_NAME, SCRIPT_COLUMNS,
                    null, null, null, null, orderBy)) {

                while (cursor.moveToNext()) {
                    ScriptMeta meta = readScriptInfo(cursor);
                    if (meta == null) continue;
                    scripts.add(meta);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scripts;
    }

    /**
     * A one-off data migration guarded by a version the caller holds: a version of 1 or more is
     * returned unchanged; otherwise all rows are scanned in one transaction and 1 is returned so
     * the caller can record that it ran.
     */
    public int upgradeFlags(int version) {
        if (version >= 1) return version;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String orderBy = "LENGTH(" + SCRIPT_COL_CONTENT + ") ASC";
            try (Cursor cursor = db.query(SCRIPT_TABLE_NAME,
                    new String[]{SCRIPT_COL_ID, SCRIPT_COL_CONTENT, SCRIPT_COL_FLAGS,
                            SCRIPT_COL_DOWNLOAD_URL},
                    null, null, null, null, orderBy)) {

                // Rows are read shortest content first, and the cursor gets the larger window
                // before the first move.
                applyCursorWindow(cursor);
                while (cursor.moveToNext()) {
                    // Each row's text is parsed again together with its download URL; rows that
                    // fail to parse keep their stored flags.
                    ScriptBundle bundle = ScriptBundle.parse(cursor.getString(1),
                            cursor.getString(3));
                    if (bundle == null) continue;

                    // carry bit 2 of the parsed script's flags into the stored flags
                    int stored = cursor.getInt(2);
                    // & binds tighter than |, so this is (parsed flags & 2) | stored and bits are
                    // only ever added: stored 5 with parsed 6 gives 2 | 5 = 7, so the row is
                    // updated to 7, while stored 7 gives 7 again and is skipped.
                    int all = bundle.getContent().getFlags() & 2 | stored;
                    if (all == stored) continue;

                    ContentValues cv = new ContentValues();
                    cv.put(SCRIPT_COL_FLAGS, all);

                    String where = SCRIPT_COL_ID + " = ?";
                    String[] args = new String[]{cursor.getString(0)};
                    db.update(SCRIPT_TABLE_NAME, cv, where, args);
                }
            }

            // There is no catch here, so an exception rolls back every update made so far and
            // propagates, and the caller gets no version back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return 1;
    }

    @Override
    public boolean setEntry(int position, ScriptMatchRules rules) {
        // Serializes the rules into user_overrides of the row with _id position; returns false for
        // a non-positive position or when no row matched.
        if (position <= 0) return false;

        ContentValues cv = new ContentValues();
        cv.put(SCRIPT_COL_USER_OVERRIDES, ScriptMatchRules.serialize(rules));

        int rows = getWritableDatabase().update(SCRIPT_TABLE_NAME,
                cv, SCRIPT_COL_ID + " = " + position, null);
        return rows > 0;
    }

    /**
     * Loads a ScriptSummary for each row matching a raw SQL selection, where null means all rows,
     * ordered shortest content first.
     */
    public final List<ScriptSummary> querySummaries(String selection) {
        List<ScriptSummary> scripts = new ArrayList<>();

        // Casting to BLOB makes length count bytes rather than characters, so a text of three
        // two-byte UTF-8 characters reports 6; the alias content_size is read back below.
        String content = "length(CAST(" + SCRIPT_COL_CONTENT + " AS BLOB))";
        String[] columns = getScriptColumns(content + " AS content_size");
        try {
            String orderBy = "LENGTH(" + SCRIPT_COL_CONTENT + ") ASC";
            try (Cursor cursor = getReadableDatabase().query(SCRIPT_TABLE_NAME, columns,
                    selection, null, null, null, orderBy)) {

                applyCursorWindow(cursor);
                int size = cursor.getColumnIndexOrThrow("content_size");
                while (cursor.moveToNext()) {
                    // ScriptSummary.from gets null when readScriptCode fails, and any null summary
                    // is skipped.
                    ScriptSummary summary = ScriptSummary.from(readScriptCode(cursor));
                    if (summary == null) continue;
                    summary.setContentSize(cursor.getInt(size));
                    scripts.add(summary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return scripts;
    }

    @Override
    public ScriptMeta getSetting(String key) {
        // Looks up metadata by text script_id; when several rows share it, the first one the
        // cursor returns wins, and null means none matched.
        ScriptMeta meta = null;

        try {
            try (Cursor cursor = getReadableDatabase().query(SCRIPT_TABLE_NAME,
                    SCRIPT_COLUMNS, SCRIPT_COL_SCRIPT_ID + " = ?",
                    new String[]{key}, null, null, null)) {

                if (cursor.moveToNext()) {
                    meta = readScriptInfo(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return meta;
    }

    @Override
    public boolean isValid(int position) {
        // Deletes the script row with _id position and reports whether a row went; its variables,
        // keyed by script_id, stay until hasValue removes them.
        if (position <= 0) return false;

        int rows = getWritableDatabase().delete(SCRIPT_TABLE_NAME,
                SCRIPT_COL_ID + " = " + position, null);

        return rows > 0;
    }

    @Override
    public boolean containsAll(Set keys) {
        // Prunes the resource directory to the given keys: every entry whose name is not the
        // hashed file name of a key is deleted, except recent temp files of a kept key; returns
        // true only when every deletion succeeded.
        if (resourceDir == null || resourceDir.isEmpty())
            return false;

        File resDir = new File(resourceDir);
        // A null or empty set keeps no resource: the whole directory is deleted and recreated, and
        // the result reflects only the deletion.
        if (keys == null || keys.isEmpty()) {
            boolean del = deleteRecursive(resDir);
            resDir.mkdirs();
            return del;
        }

        Set<String> filenames = new HashSet<>();
        for (Object k : keys) {
            String key = (String) k;
            filenames.add(fileNameFor(key));
        }

        File[] files = resDir.listFiles();
        // A directory that is empty or cannot be listed returns false even though nothing needed
        // deleting.
        if (files == null || files.length == 0)
            return false;

        // temp files younger than one day are kept
        final long mit = 24 * 60 * 60 * 1000;
        // mt is the cutoff: one day is 86,400,000 ms, so a file counts as recent when its
        // lastModified is later than now minus that.
        long mt = System.currentTimeMillis() - mit;

        int cf = 0;
        for (File file : files) {
            String name = file.getName();

            if (filenames.contains(name))
                continue;

            // keep a recent temp file that belongs to a known resource
            int dp = name.indexOf('.');
            // The part before the first dot must match a kept name: with a kept name "abc", the
            // files "abc.tmp" and "abc.1.tmp" touched an hour ago are kept, while a two-day-old
            // "abc.tmp" or any "xyz.tmp" is deleted.
            if (dp > 0 && name.endsWith(".tmp")
                    && file.lastModified() > mt
                    && filenames.contains(name.substring(0, dp)))
                continue;

            // Failures are counted instead of stopping the loop, so the remaining files are still
            // tried.
            if (!deleteRecursive(file))
                ++cf;
        }

        return cf == 0;
    }

    @Override
    public boolean hasValue(String key) {
        // Deletes every variable of the script with this script_id and reports whether any
        // existed; an empty key deletes nothing.
        if (key == null || key.isEmpty())
            return false;

        int r = getWritableDatabase().delete(VARIABLE_TABLE_NAME, VARIABLE_COL_SCRIPT_ID + " = ?",
                new String[]{key});
        return r > 0;
    }

    @Override
    public String getStringValue(String key) {
        // Only keys at least four characters long whose first four characters are "http" in any
        // case get a path, so both http and https keys qualify; anything else yields null.
        if (key == null || key.length() < 4)
            return null;

        String proto = key.substring(0, 4).toLowerCase(Locale.ROOT);
        if (!"http".equals(proto))
            return null;

        // The path is computed without checking that the file exists.
        return getScriptFile(key).getAbsolutePath();
    }

    @Override
    public String getDefault(String key) {
        // Prefers ScriptFiles.textForKey and reads the cached file only when that returns null.
        String content = ScriptFiles.textForKey(key);
        if (content != null) return content;

        return ScriptFiles.readText(getScriptFile(key));
    }

    @Override
    public List getAll() {
        // Same as querySummaries with no filter: every script, shortest content first.
        return querySummaries(null);
    }
}

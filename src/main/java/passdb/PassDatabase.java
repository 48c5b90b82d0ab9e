package passdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.pass.Pass;
import app.pass.PassDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved passwords, one row per pass in the passes table of their own database. Passwords come
 * in already encrypted by PassManager and are stored as given. A pass's name is the site (host or
 * registrable domain) it belongs to.
 */
public class PassDatabase extends SQLiteOpenHelper implements PassDao {
    public static final String NAME = "pass.db";
    public static final int VERSION = 1;
    public static final String TABLE = "passes";
    /**
     * The columns, in the order read back.
     */
    public static final String[] COLUMNS = {"id", "name", "url", "username", "password", "note", "updated_at", "created_at"};

    public PassDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE passes(id TEXT PRIMARY KEY,name TEXT,url TEXT,username TEXT,password TEXT,note TEXT,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes the pass with this id (the delete of FileListFragment, through PassManager.hasEntry);
     * true when one was deleted.
     */
    @Override
    public boolean exists(String id) {
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public boolean insert(Pass model) {
        return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(model), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    @Override
    public int count() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM passes", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    @Override
    public List<Pass> queryByNames(String... names) {
        if (names == null || names.length == 0) {
            return new ArrayList<>();
        }
        String placeholders = String.join(",", Collections.nCopies(names.length, "?"));
        return query("name IN (" + placeholders + ")", names);
    }

    @Override
    public List<Pass> getAll() {
        return query(null, null);
    }

    @Override
    public Pass getById(String id) {
        if (id == null) {
            return null;
        }
        List<Pass> passes = query("id = ?", new String[]{id});
        return passes.isEmpty() ? null : passes.get(0);
    }

    /**
     * Passes whose name, url or username contain the query; all of them for an empty query.
     */
    @Override
    public List<Pass> searchByName(String q) {
        if (q == null || q.isEmpty()) {
            return getAll();
        }
        String like = "%" + q + "%";
        return query("name LIKE ? OR url LIKE ? OR username LIKE ?", new String[]{like, like, like});
    }

    @Override
    public boolean update(String id, Pass pass) {
        ContentValues values = toValues(pass);
        values.put("id", id);
        return getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id}) > 0;
    }

    /**
     * The id of the pass saved under this site name and username (AccountEditFragment's duplicate
     * check, through PassManager.getValue), or null.
     */
    @Override
    public String getValue(String name, String username) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "name = ? AND username = ?",
                new String[]{String.valueOf(name), String.valueOf(username)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * All or nothing: one failed insert rolls the batch back.
     */
    @Override
    public boolean insertAll(List<Pass> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Pass pass : items) {
                if (db.insertWithOnConflict(TABLE, null, toValues(pass), SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A new, mutable list (PassManager sorts it in place), oldest first.
     */
    public final List<Pass> query(String selection, String[] args) {
        List<Pass> passes = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "created_at ASC")) {
            while (cursor.moveToNext()) {
                Pass pass = new Pass();
                pass.setId(cursor.getString(0));
                pass.setName(cursor.getString(1));
                pass.setUrl(cursor.getString(2));
                pass.setUsername(cursor.getString(3));
                pass.setPassword(cursor.getString(4));
                pass.setNote(cursor.getString(5));
                pass.setUpdatedAt(cursor.getLong(6));
                pass.setCreatedAt(cursor.getLong(7));
                passes.add(pass);
            }
        }
        return passes;
    }

    public static ContentValues toValues(Pass pass) {
        ContentValues values = new ContentValues();
        values.put("id", pass.getId());
        values.put("name", pass.getName());
        values.put("url", pass.getUrl());
        values.put("username", pass.getUsername());
        values.put("password", pass.getPassword());
        values.put("note", pass.getNote());
        values.put("updated_at", pass.getUpdatedAt());
        values.put("created_at", pass.getCreatedAt());
        return values;
    }
}

/*
 * Stores SettingsData records in the SQLite table settings, using the database obtained from
 * DatabaseHelper. toContentValues and readSettingsData map between records and rows; the key lives
 * in the title column and the timestamps in updated_at and created_at. Reads catch their errors
 * and return null or the rows read so far. insertAll works inside one transaction, skipping
 * duplicate typed content and replacing rows that share that content.
 */
package app.settings3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import logging.Logger;

public class SqliteSettingsDao implements SettingsDao {

    public final DatabaseHelper helper;

    public SqliteSettingsDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings(id INTEGER PRIMARY KEY,title TEXT,content TEXT,note TEXT,flag INTEGER DEFAULT 0,type INTEGER DEFAULT 0,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    public static void createTableOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases at version 8 or older lack the table, so it is created during their upgrade.
        if (oldVersion <= 8) {
            createTable(db);
        }
    }


    @Override
    public boolean deleteById(int id) {
        // The id is an int, so concatenation builds a clause such as id = 7. The result is true
        // when at least one row was removed.
        int result = helper.getDatabase().delete("settings",
                "id = " + id, null);
        return result > 0;
    }

    @Override
    public List listByType(int type) {
        List<SettingsData> list = new ArrayList<>();

        SQLiteDatabase db = helper.getDatabase();
        try (Cursor cursor = db.query("settings",
                null,
                "type = " + type,
                null, null, null, null)) {
            // Rows that fail to read are skipped, and a query error returns the rows collected so
            // far.
            while (cursor.moveToNext()) {
                SettingsData settings = readSettingsData(cursor);
                if (settings != null) {
                    list.add(settings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public SettingsData getById(int id) {
        SettingsData settings = null;
        // The query is limited to one row. The method returns null when no row has this id or the
        // query fails.
        try (Cursor cursor = helper.getDatabase().query("settings",
                null,
                "id = " + id,
                null, null, null, null, "1")) {
            if (cursor.moveToNext()) {
                settings = readSettingsData(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    @Override
    public int insert(SettingsData settings) {

        if (settings == null) {
            // Returns 0 for null input. Otherwise it returns the new row id narrowed to int, or -1
            // when SQLite reports an insert failure.
            return 0;
        }
        ContentValues cv = toContentValues(settings);
        SQLiteDatabase db = helper.getDatabase();
        long id = db.insert("settings", null, cv);
        return (int) id;
    }

    @Override
    public List listAll() {
        List<SettingsData> list = new ArrayList<>();

        SQLiteDatabase db = helper.getDatabase();
        try (Cursor cursor = db.query("settings",
                null,
                null,
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                SettingsData settings = readSettingsData(cursor);
                if (settings != null) {
                    list.add(settings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean updateById(int id, SettingsData settings) {
        // Every column is written, so null fields in settings clear the stored values. The result
        // is true when a row matched the id.
        ContentValues cv = toContentValues(settings);
        SQLiteDatabase db = helper.getDatabase();
        int result = db.update("settings",
                cv, "id = " + id, null);
        return result > 0;
    }


    @Override
    public SettingsData getByContentAndType(String content, int type) {
        // Null or empty content returns null without a query. Otherwise the content is bound as a
        // query argument rather than placed into the clause.
        if (content != null && !content.isEmpty()) {
            try (Cursor cursor = helper.getDatabase().query("settings",
                    null,
                    "type = ? and content = ?",
                    new String[]{String.valueOf(type), content},
                    null, null, null, "1")) {
                if (cursor.moveToFirst()) {
                    return readSettingsData(cursor);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }

    @Override
    public boolean insertAll(List apps) {
        // Null or empty input returns false and opens no transaction.
        if (apps == null || apps.isEmpty()) return false;

        SQLiteDatabase db = helper.getDatabase();
        int affected = 0;
        try {
            db.beginTransaction();

            for (Object obj : apps) {
                SettingsData app = (SettingsData) obj;
                if (app == null) {
                    continue;
                }
                // Resets the caller's own object to id 0, so toContentValues leaves the id out and
                // SQLite assigns a new one.
                app.setId(0);

                // Types 1 and 2 are kept unique by content. If a row of the same type and content
                // exists, this item is skipped; otherwise any rows with that content are deleted
                // before the insert.
                if (app.getType() == 1 || app.getType() == 2) {
                    try (Cursor cursor = db.query("settings",
                            new String[]{"content"},
                            "type = ? and content = ?",
                            new String[]{String.valueOf(app.getType()), app.getContent()},
                            null, null, null, "1")) {

                        // A skipped item does not count toward affected, so the method then
                        // returns false.
                        if (cursor.moveToFirst()) {
                            continue;
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // rows with the same content but another type are replaced
                    db.delete("settings", "content = ?", new String[]{app.getContent()});
                }
                long insertId = db.insert("settings",
                        null, toContentValues(app));
                if (insertId > 0) affected++;
            }
            // This is reached only when no exception was thrown. Otherwise endTransaction rolls
            // back every insert and delete made by this call.
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // True only when every item was inserted. For 3 items with one null or duplicate, 2 != 3
        // gives false.
        return affected == apps.size();
    }

    public final ContentValues toContentValues(SettingsData data) {
        ContentValues cv = new ContentValues();
        if (data == null) return cv;

        // Ids of 0 or less are left out, so SQLite assigns the primary key.
        if (data.getId() > 0) {
            cv.put("id", data.getId());
        }
        cv.put("title", data.getKey());
        cv.put("content", data.getContent());
        cv.put("note", data.getNote());
        cv.put("flag", data.getFlag());
        cv.put("type", data.getType());
        cv.put("updated_at", data.getUpdatedAt());
        cv.put("created_at", data.getCreatedAt());
        return cv;
    }

    public final SettingsData readSettingsData(Cursor cursor) {
        // Reads the cursor's current row. Returns null for a null or closed cursor, or when a
        // column is missing and getColumnIndexOrThrow throws.
        if (cursor == null || cursor.isClosed()) return null;

        try {
            SettingsData settings = new SettingsData();
            settings.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            settings.setKey(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            settings.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            settings.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
            settings.setFlag(cursor.getInt(cursor.getColumnIndexOrThrow("flag")));
            settings.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            settings.setUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("updated_at")));
            settings.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
            return settings;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
}

/*
 * Persists StoredItem tabs in the SQLite table tabs, keyed by the text _id, through a
 * DatabaseHelper. accept and acceptAll write items by deleting any row with the same id and
 * inserting a fresh one, acceptName and acceptAny delete by id, and getItems reads every row back.
 * The transactional methods end without marking success when an exception occurs, so SQLite rolls
 * back their changes.
 */
package unnamed;

import database.DatabaseHelper;

import logging.Logger;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TabRepository implements LogFilter {

    public final DatabaseHelper dbHelper;

    public TabRepository(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tabs(_id TEXT PRIMARY KEY,url TEXT,title TEXT,file_path TEXT,flags INTEGER DEFAULT 0,last_visited_at INTEGER DEFAULT 0)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database upgraded from version 10 or older gets the table created; later versions
        // are left as they are.
        if (oldVersion <= 10) {
            createTable(db);
        }
    }

    @Override
    public boolean accept(StoredItem item) {
        // Null items and items without an id are refused with false and touch nothing.
        if (item != null && !StringUtils.isEmpty(item.getId())) {
            boolean inserted = false;
            SQLiteDatabase db = dbHelper.getDatabase();
            try {
                db.beginTransaction();

                // Delete followed by insert acts as a replace, so the new row takes every column
                // from the item and the old row's values are never merged.
                db.delete("tabs", "_id = ?", new String[]{item.getId()});

                ContentValues values = new ContentValues();
                values.put("_id", item.getId());
                values.put("url", item.getUrl());
                values.put("title", item.getTitle());
                values.put("file_path", item.getFilePath());
                values.put("flags", item.getFlags());
                values.put("last_visited_at", item.getLastVisitedAt());
                long id = db.insert("tabs", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
                // success.
                inserted = id > 0;

                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The exception is logged, and because success was never marked, ending the
                // transaction in finally rolls back the changes.
                Logger.logWarning(e);
                return inserted;
            } finally {
                db.endTransaction();
            }
            return inserted;
        }
        return false;
    }

    @Override
    public boolean acceptName(String name) {
        // Deletes the single tab whose id equals name, outside any transaction; it returns true
        // only if a row was removed, and false for an empty name.
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getDatabase();
        return db.delete("tabs", "_id = ?", new String[]{name}) > 0;
    }

    @Override
    public boolean acceptAll(List items) {
        if (items == null || items.isEmpty()) {
            // An empty or null list counts as success, unlike acceptAny, where empty input returns
            // false.
            return true;
        }

        SQLiteDatabase db = dbHelper.getDatabase();
        int count = 0;
        try {
            db.beginTransaction();

            for (Object element : items) {
                // Every element must be a StoredItem; any other type, or a null element, throws
                // inside the try, so the whole batch is logged and rolled back.
                StoredItem item = (StoredItem) element;
                if (!StringUtils.isEmpty(item.getId())) {
                    db.delete("tabs", "_id = ?", new String[]{item.getId()});

                    ContentValues values = new ContentValues();
                    values.put("_id", item.getId());
                    values.put("url", item.getUrl());
                    values.put("title", item.getTitle());
                    values.put("file_path", item.getFilePath());
                    values.put("flags", item.getFlags());
                    values.put("last_visited_at", item.getLastVisitedAt());
                    db.insert("tabs", null, values);

                    // Counts items that have an id, not confirmed inserts, because the result of
                    // insert is not checked here.
                    count++;
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return count > 0;
    }

    @Override
    public boolean acceptAny(String[] names) {
        if (names == null || names.length == 0) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            // All ids are deleted in one transaction; empty names are skipped, and a repeated name
            // counts only once because the second delete finds no row.
            for (String name : names) {
                if (!StringUtils.isEmpty(name)) {
                    int deleted = db.delete("tabs", "_id = ?", new String[]{name});
                    if (deleted > 0) {
                        count++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError(e);
            // Any failure returns false and rolls back every delete made by this call.
            return false;
        } finally {
            db.endTransaction();
        }
        return count > 0;
    }

    @Override
    public List getItems() {
        List items = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            Cursor cursor = db.query("tabs",
                new String[]{"_id", "url", "title", "file_path", "flags", "last_visited_at"},
                null, null, null, null, null);
            // Closes the cursor even if building an item throws.
            try (cursor) {
                while (cursor.moveToNext()) {
                    StoredItem item = new StoredItem();
                    item.setId(cursor.getString(0));
                    item.setUrl(cursor.getString(1));
                    item.setTitle(cursor.getString(2));
                    item.setFilePath(StringUtils.normalize(cursor.getString(3)));
                    item.setFlags(cursor.getInt(4));
                    item.setLastVisitedAt(cursor.getLong(5));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Logger.logWarning(e);
            // On failure the partly filled list is cleared, so callers get either every tab or
            // none.
            items.clear();
        }
        return items;
    }
}

/*
 * Stores tab records in a SQLite table "tabs" reached through DatabaseHelper.getDatabase(). Writes
 * delete any row with the same _id and insert afresh in one transaction, so a record id stays
 * unique. Reads map the six columns back into TabRecord in projection order. createTable and
 * onUpgrade are static schema hooks. insert, the batch methods and the reads catch failures and
 * report them through return values.
 */
package app.restore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmeno.support.utils.StringUtils;

import database.DatabaseHelper;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class SqliteTabStore implements TabRepository {

    public final DatabaseHelper database;

    public SqliteTabStore(DatabaseHelper database) {
        this.database = database;
    }

    public static void createTable(SQLiteDatabase db) {
        // flags and last_visited_at default to 0, and _id as the text primary key rejects a second
        // row with the same id unless the first is deleted.
        db.execSQL("CREATE TABLE tabs" +
                   "(_id TEXT PRIMARY KEY," +
                   "url TEXT," +
                   "title TEXT," +
                   "file_path TEXT," +
                   "flags INTEGER DEFAULT 0," +
                   "last_visited_at INTEGER DEFAULT 0)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: upgrading from version 10 creates the table, while upgrading from 11 or later
        // leaves the schema unchanged.
        if (oldVersion <= 10) {
            createTable(db);
        }
    }

    @Override
    public boolean insert(TabRecord record) {
        if (record == null || StringUtils.isEmpty(record.getId())) {
            return false;
        }
        SQLiteDatabase db = database.getDatabase();
        boolean success = false;
        try {
            db.beginTransaction();
            // 移除已存在的相同id的标签
            db.delete("tabs", "_id = ?", new String[]{record.getId()});
            // 插入标签记录
            ContentValues values = new ContentValues();
            values.put("_id", record.getId());
            values.put("url", record.getUrl());
            values.put("title", record.getTitle());
            values.put("file_path", record.getFilePath());
            values.put("flags", record.getFlags());
            values.put("last_visited_at", record.getLastVisitedAt());
            // SQLiteDatabase.insert returns -1 on failure, so success reflects whether the row was
            // written; the transaction is still marked successful, so the delete above commits
            // even then.
            if (db.insert("tabs", null, values) > 0) {
                success = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // rolls back both the delete and the insert.
            db.endTransaction();
        }
        return success;
    }

    @Override
    public boolean delete(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = database.getDatabase();
        // True only when a row with that id existed.
        int count = db.delete("tabs", "_id = ?", new String[]{id});
        return count > 0;
    }

    @Override
    public List<TabRecord> find(String input, int limit) {
        List<TabRecord> records = new ArrayList<>();
        // Input is trimmed, and blank input returns an empty list without a query.
        if (input == null || (input = input.trim()).isEmpty()) {
            return records;
        }
        // "%_input%" needs at least one character before the match, so "news" matches url
        // "a.news.com" but not "news.com", while the two title patterns together match it
        // anywhere. % or _ in the input act as wildcards. Newest visits come first, and a limit of
        // 0 or less means no LIMIT.
        try (Cursor cursor = database.getDatabase().query("tabs",
                new String[]{"_id", "url", "title", "file_path", "flags", "last_visited_at"},
                "url like ? or title like ? or title like ?",
                new String[]{"%_" + input + "%", "%_" + input + "%", input + "%"}, null, null,
                "last_visited_at desc",
                limit <= 0 ? null : String.valueOf(limit))) {
            TabRecord tabRecord;
            while (cursor.moveToNext()) {
                tabRecord = new TabRecord();
                tabRecord.setId(cursor.getString(0));
                tabRecord.setUrl(cursor.getString(1));
                tabRecord.setTitle(cursor.getString(2));
                // A null file path becomes an empty string, so callers can test it with isEmpty.
                tabRecord.setFilePath(StringUtils.nullToEmpty(cursor.getString(3)));
                tabRecord.setFlags(cursor.getInt(4));
                tabRecord.setLastVisitedAt(cursor.getLong(5));
                records.add(tabRecord);
            }
        } catch (Exception e) {
            // On error the stack trace is printed and the rows read so far are returned.
            e.printStackTrace();
        }
        return records;
    }

    @Override
    public boolean insertAll(List<TabRecord> records) {
        if (records == null || records.isEmpty()) {
            // An empty batch counts as success, unlike deleteAll, which returns false for empty
            // input.
            return true;
        }
        SQLiteDatabase db = database.getDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            for (TabRecord record : records) {
                if (StringUtils.isEmpty(record.getId())) {
                    // Records without an id are skipped and not counted.
                    continue;
                }
                // 移除已存在的相同id的标签
                db.delete("tabs", "_id = ?", new String[]{record.getId()});
                // 插入标签记录
                ContentValues values = new ContentValues();
                values.put("_id", record.getId());
                values.put("url", record.getUrl());
                values.put("title", record.getTitle());
                values.put("file_path", record.getFilePath());
                values.put("flags", record.getFlags());
                values.put("last_visited_at", record.getLastVisitedAt());
                db.insert("tabs", null, values);
                // count tracks rows attempted, not the result of db.insert, so a batch whose
                // inserts all fail can still return true.
                count++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(e);
            // Any exception rolls back the whole batch, including earlier deletes, and false is
            // returned.
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count > 0;
    }

    @Override
    public List<TabRecord> getAll() {
        List<TabRecord> records = new ArrayList<>();
        // No selection or ordering, so every row comes back in whatever order SQLite scans them.
        try (Cursor cursor = database.getDatabase().query("tabs",
                new String[]{"_id", "url", "title", "file_path", "flags", "last_visited_at"},
                null, null, null, null, null)) {
            TabRecord tabRecord;
            while (cursor.moveToNext()) {
                tabRecord = new TabRecord();
                tabRecord.setId(cursor.getString(0));
                tabRecord.setUrl(cursor.getString(1));
                tabRecord.setTitle(cursor.getString(2));
                tabRecord.setFilePath(StringUtils.nullToEmpty(cursor.getString(3)));
                tabRecord.setFlags(cursor.getInt(4));
                tabRecord.setLastVisitedAt(cursor.getLong(5));
                records.add(tabRecord);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return records;
    }

    @Override
    public boolean deleteAll(String[] ids) {
        if (ids == null || ids.length == 0) {
            return false;
        }
        SQLiteDatabase db = database.getDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            for (String id : ids) {
                if (!StringUtils.isEmpty(id)) {
                    int c = db.delete("tabs", "_id = ?", new String[]{id});
                    // Only ids that matched a row are counted, so true means at least one row was
                    // deleted; an exception rolls back every deletion in the batch.
                    if (c > 0) {
                        count++;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(e);
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count > 0;
    }
}

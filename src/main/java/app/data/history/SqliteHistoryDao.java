/*
 * Stores browsing history in an SQLite table of id, url, title and updated_at, where updated_at is
 * held in seconds since the epoch. The static createTable and migrate methods shape the schema
 * when the database is created or upgraded, while instance methods fetch the database from the
 * shared DatabaseHelper on each call. Every list read requests the same four columns through
 * getColumns, maps rows through toEntry, and orders them newest first. The save and saveAll
 * methods run in a transaction that deletes any existing row for a URL before inserting, which
 * keeps one row per URL.
 */
package app.data.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.Pair2;

import app.util.DbUtils;

import database.DatabaseHelper;

import app.model.HistoryItem;

import logging.Logger;

public class SqliteHistoryDao implements HistoryDao {
    /**
     * Create history table SQL:
     * CREATE TABLE history(
     *     id INTEGER PRIMARY KEY,
     *     url TEXT,       // URL address
     *     title TEXT,     // Page title
     *     updated_at INTEGER DEFAULT 0 // Update timestamp in seconds for database version 8 and above
     * )
     */

    public final DatabaseHelper dbHelper;

    public SqliteHistoryDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY,url TEXT,title TEXT,updated_at INTEGER DEFAULT 0)");
    }

    /**
     * For databases older than version 8, this adds updated_at and stamps every existing row with
     * the current time in seconds, so old entries sort as just visited rather than at 0;
     * newVersion is not consulted.
     */
    public static void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE history ADD COLUMN updated_at INTEGER DEFAULT 0;");
            ContentValues values = new ContentValues();
            values.put("updated_at", System.currentTimeMillis() / 1000);
            db.update("history", values, null, null);
        }
    }

    /**
     * Reads columns by index, so the cursor must carry them in getColumns order: id, url, title,
     * updated_at.
     */
    public final HistoryItem toEntry(Cursor cursor) {
        return HistoryItem.createTimed(
                cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getLong(3)
        );
    }

    public final String[] getColumns() {
        return new String[]{"id", "url", "title", "updated_at"};
    }

    @Override
    public void deleteByUrl(String url) {
        dbHelper.get().delete("history", "url = ?", new String[]{url});
    }

    @Override
    public void deleteByIds(int... ids) {
        // Null or empty input returns early, so no IN clause is built without values.
        if (ids == null || ids.length == 0) return;
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = String.valueOf(ids[i]);
        }
        // The placeholder count follows ids.length and the ids are bound as string arguments
        // rather than spliced into the SQL.
        dbHelper.get().delete("history", "id in " + DbUtils.placeholders(ids.length), values);
    }

    @Override
    public List<Pair2<Long, Integer>> getVisitCounts() {
        // The result holds the last-hour count first, then one pair per local day; each pair is a
        // start time in seconds and a row count.
        List<Pair2<Long, Integer>> list = new ArrayList<>();
        // Raw offset in seconds, which excludes daylight saving; for UTC+2 this is 7200.
        int utcOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;

        // Entries of the last hour
        try (Cursor cursor = dbHelper.get().rawQuery("select count(id) from history where updated_at >= ?;", new String[]{String.valueOf(hourAgo)})) {
            // A count without GROUP BY yields one row, so this adds a single pair keyed by
            // hourAgo; a failure here is logged and the day buckets still run.
            while (cursor.moveToNext()) {
                list.add(new Pair2<>(hourAgo, cursor.getInt(0)));
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Entries per local day, keyed by the day's start in seconds
        try (Cursor cursor = dbHelper.get().rawQuery("select (updated_at+" + utcOffset + ")/86400 as range_id, count(id) from history group by range_id;", null)) {
            while (cursor.moveToNext()) {
                // Undoes the bucket shift: with utcOffset 3600, updated_at 82800 gives range_id
                // (82800+3600)/86400 = 1 and start 86400-3600 = 82800, which is local midnight
                // expressed in UTC seconds.
                long start = cursor.getLong(0) * 86400 - utcOffset;
                list.add(new Pair2<>(start, cursor.getInt(1)));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return list;
    }

    @Override
    public List<HistoryItem> getRecent(int limit) {
        List<HistoryItem> list = new ArrayList<>();
        // The limit is sent as text; any failure is printed, and the method returns whatever rows
        // were read before it.
        try (Cursor cursor = dbHelper.get().query("history", getColumns(), null, null, null, null, "updated_at DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                list.add(toEntry(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<HistoryItem> search(String keyword, int limit) {
        List<HistoryItem> list = new ArrayList<>();
        Pair2<String, String[]> query = DbUtils.buildLikeQuery(keyword, "title", "url");
        // A null query from buildLikeQuery returns an empty list without touching the database.
        if (query == null) return list;
        // A limit of zero or less passes null, meaning no LIMIT, so every match is returned.
        try (Cursor cursor = dbHelper.get().query(
                "history",
                getColumns(),
                query.first,
                query.second,
                null,
                null,
                "updated_at desc",
                limit <= 0 ? null : String.valueOf(limit)
        )) {
            while (cursor.moveToNext()) {
                list.add(toEntry(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int deleteSince(long timestamp) {
        SQLiteDatabase db = dbHelper.get();
        // Removes rows whose updated_at is at or after timestamp, which must be in seconds like
        // the stored values, and returns how many rows were deleted.
        return db.delete("history", "updated_at >= ?", new String[]{String.valueOf(timestamp)});
    }

    @Override
    public void deleteById(int id) {
        dbHelper.get().delete("history", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public List<HistoryItem> getPage(int offset, int limit) {
        List<HistoryItem> list = new ArrayList<>();
        // "offset,limit" is SQLite's LIMIT skip,count form: offset 20 and limit 10 return the 21st
        // to 30th newest rows.
        try (Cursor cursor = dbHelper.get().query(
                "history",
                getColumns(),
                null,
                null,
                null,
                null,
                "updated_at DESC",
                offset + "," + limit
        )) {
            while (cursor.moveToNext()) {
                list.add(toEntry(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<HistoryItem> getAll() {
        List<HistoryItem> list = new ArrayList<>();
        try (Cursor cursor = dbHelper.get().query(
                "history",
                getColumns(),
                null,
                null,
                null,
                null,
                "updated_at DESC",
                null
        )) {
            while (cursor.moveToNext()) {
                list.add(toEntry(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void save(String url, String title) {
        SQLiteDatabase db = dbHelper.get();
        try {
            // Deleting the URL and then inserting it keeps one row per URL and moves a revisited
            // page to the top with a fresh timestamp.
            db.beginTransaction();
            db.delete("history", "url = ?", new String[]{url});
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("url", url);
            values.put("updated_at", System.currentTimeMillis() / 1000);
            db.insert("history", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If setTransactionSuccessful did not run, endTransaction rolls back, so a failed save
            // leaves the earlier row in place.
            db.endTransaction();
        }
    }

    @Override
    public void clearAll() {
        dbHelper.get().delete("history", null, null);
    }

    @Override
    public int saveAll(List<HistoryItem> list) {
        int count = 0;
        if (list == null || list.isEmpty()) return count;
        SQLiteDatabase db = dbHelper.get();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Items without a time get consecutive seconds ending just before now: three such
            // items with now at 1000 receive 997, 998 and 999, so later list items rank as newer.
            long baseTime = System.currentTimeMillis() / 1000 - list.size();
            for (HistoryItem item : list) {
                db.delete("history", "url = ?", new String[]{item.getUrl()});
                values.clear();
                values.put("url", item.getUrl());
                values.put("title", item.getTitle());
                long rowId = item.getUpdatedAt() == 0 ? baseTime : item.getUpdatedAt();
                // Advanced for every item, including those that carry their own timestamp, so each
                // assigned time stays tied to list position.
                baseTime++;
                values.put("updated_at", rowId);
                // insert returns -1 on failure, so only rows actually inserted are counted.
                if (db.insert("history", null, values) > 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The transaction is rolled back in finally, so no rows remain and the count goes back
            // to 0.
            count = 0;
        } finally {
            db.endTransaction();
        }
        return count;
    }
}

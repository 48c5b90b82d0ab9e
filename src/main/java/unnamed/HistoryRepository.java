/*
 * Stores browsing history in SQLite as rows of url, title and an update time in epoch seconds.
 * Rows are read through getColumns and readEntry, whose column order must agree. Writes remove any
 * row with the same URL before inserting, so each URL appears once and gets a new id when
 * revisited. Query methods catch errors and return whatever was collected, possibly an empty list.
 * The plain delete methods let database exceptions reach the caller.
 */
package unnamed;

import database.DatabaseHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryRepository implements HistoryStore {
    public final DatabaseHelper dbProvider;

    public HistoryRepository(final DatabaseHelper dbProvider) {
        this.dbProvider = dbProvider;
    }

    /**
     * The order matters because readEntry reads by index: 0 id, 1 url, 2 title, 3 updated_at.
     */
    public final String[] getColumns() {
        return new String[]{"id", "url", "title", "updated_at"};
    }

    public final HistoryEntry readEntry(final Cursor cursor) {
        return HistoryEntry.createTimed(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3));
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY,url TEXT,title TEXT,updated_at INTEGER DEFAULT 0)");
    }

    /**
     * Databases older than version 8 gain updated_at, and every existing row is stamped with the
     * migration time in seconds.
     */
    public static void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 8) {
            //history table
            db.execSQL("ALTER TABLE history ADD COLUMN updated_at INTEGER DEFAULT 0;");
            ContentValues cv = new ContentValues();
            cv.put("updated_at", System.currentTimeMillis() / 1000);
            db.update("history", cv, null, null);
        }
    }

    @Override
    public List getVisitStats() {
        final List<BookmarkSnapshot> result = new ArrayList<>();
        // All history times are seconds, so the cutoff is now minus 3600.
        final long oneHourAgo = System.currentTimeMillis() / 1000 - 60 * 60;
        // A raw offset ignores daylight saving, so day boundaries can be an hour off during DST.
        final int timeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
        // The first snapshot is the count of rows touched in the last hour, labelled with the
        // cutoff time.
        try (Cursor cursor = dbProvider.getDatabase().rawQuery("select count(id) from history where updated_at >= ?;", new String[]{String.valueOf(oneHourAgo)})) {
            while (cursor.moveToNext()) {
                result.add(new BookmarkSnapshot(oneHourAgo, cursor.getInt(0)));
            }
        } catch (Exception e) {
            ErrorLog.logError(e);
        }
        try {
            // Buckets rows by local day: shift by the offset, then integer-divide by 86400. For
            // example, with offset 3600 and updated_at 86000, (86000+3600)/86400 = 1, and the
            // bucket start is 86400-3600 = 82800, which is local midnight.
            final String query = "select (updated_at+" + timeZoneOffset + ")/86400 as range_id, count(id) from history group by range_id;";
            try (Cursor cursor2 = dbProvider.getDatabase().rawQuery(query, null)) {
                while (cursor2.moveToNext()) {
                    result.add(new BookmarkSnapshot(cursor2.getLong(0) * 86400 - timeZoneOffset, cursor2.getInt(1)));
                }
            }
        } catch (Exception e) {
            ErrorLog.logError(e);
        }
        return result;
    }

    @Override
    public List search(String term, int limit) {
        final List<HistoryEntry> result = new ArrayList<>();
        // A null condition means there is nothing to match, so an empty list is returned without
        // querying.
        final BookmarkSnapshot condition = SqlQueryUtils.buildLikeClause(term, "title", "url");
        if (condition == null) {
            return result;
        }
        try {
            final SQLiteDatabase db = dbProvider.getDatabase();
            // A limit of zero or less means no LIMIT clause, so every match is returned.
            try (Cursor cursor = db.query("history", getColumns(), (String) condition.first, (String[]) condition.second, (String) null, (String) null, "updated_at desc", limit <= 0 ? null : String.valueOf(limit))) {
                while (cursor.moveToNext()) {
                    result.add(readEntry(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int deleteOlderThan(long oldTimestamp) {
        final SQLiteDatabase db = dbProvider.getDatabase();
        // Removes rows whose updated_at is at or after the given timestamp and returns how many
        // were deleted.
        return db.delete("history", "updated_at >= ?", new String[]{String.valueOf(oldTimestamp)});
    }

    @Override
    public void upsert(String url, String title) {
        final SQLiteDatabase db = dbProvider.getDatabase();
        try {
            db.beginTransaction();
            // Delete and insert share one transaction; if either throws, setTransactionSuccessful
            // is skipped and endTransaction rolls both back.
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
            db.endTransaction();
        }
    }

    @Override
    public void deleteById(int id) {
        dbProvider.getDatabase().delete("history", "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void deleteByIds(int... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        // The placeholder count must equal args.length or SQLite rejects the bind.
        dbProvider.getDatabase().delete("history", "id in " + SqlQueryUtils.buildPlaceholders(ids.length), args);
    }

    @Override
    public List getPage(int offset, int limit) {
        final List<HistoryEntry> result = new ArrayList<>();
        try {
            final SQLiteDatabase db = dbProvider.getDatabase();
            try (Cursor cursor = db.query("history",
                    getColumns(), null, null, null, null, "updated_at DESC", offset + "," + limit)) {
                while (cursor.moveToNext()) {
                    result.add(readEntry(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List getAll() {
        final List<HistoryEntry> result = new ArrayList<>();
        try {
            final SQLiteDatabase db = dbProvider.getDatabase();
            try (Cursor cursor = db.query("history", getColumns(), null, null, null, null, "updated_at DESC", null)) {
                while (cursor.moveToNext()) {
                    result.add(readEntry(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void clear() {
        final SQLiteDatabase database = dbProvider.getDatabase();
        database.delete("history", null, null);
    }

    @Override
    public int insertAll(List entries) {
        if (entries == null || entries.isEmpty()) {
            return 0;
        }
        final SQLiteDatabase db = dbProvider.getDatabase();
        int insertCount = 0;
        try {
            db.beginTransaction();
            final ContentValues values = new ContentValues();
            final long now = System.currentTimeMillis() / 1000;
            // Entries without a time get consecutive seconds ending just before now, following
            // list order. For example, three untimed entries at now=1000 get 997, 998 and 999, so
            // later items sort as newer.
            long offset = now - (long) entries.size();
            for (Object item : entries) {
                HistoryEntry entry = (HistoryEntry) item;
                db.delete("history", "url = ?", new String[]{entry.getUrl()});
                values.clear();
                values.put("url", entry.getUrl());
                values.put("title", entry.getTitle());
                values.put("updated_at", entry.getUpdatedAt() == 0L ? offset : entry.getUpdatedAt());
                offset++;
                // Only inserts that return a positive row id are counted.
                if (db.insert("history", null, values) > 0L) {
                    insertCount++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            insertCount = 0;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return insertCount;
    }
}

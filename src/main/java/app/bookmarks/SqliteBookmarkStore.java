/*
 * Keeps bookmarks in an SQLite table named bookmarks and reads them back as HistoryItem objects.
 * The static createTable and upgradeTable set up or migrate the schema on a given SQLiteDatabase,
 * while getBookmarks queries every row through the DatabaseHelper passed to the constructor. Each
 * row is turned into a HistoryItem by readBookmark, which reads columns by position, so the order
 * of the columns array and the indexes in readBookmark must stay in step.
 */
package app.bookmarks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import database.DatabaseHelper;
import app.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SqliteBookmarkStore implements BookmarkStore {
    /**
     * Order matters: readBookmark reads index 0 as id through index 6 as created_at, matching this
     * array.
     */
    public static final String[] columns = new String[] {
            "id", "url", "title", "folder", "clickTimes", "updated_at", "created_at"
    };
    public final DatabaseHelper dbProvider;

    public SqliteBookmarkStore(DatabaseHelper dbProvider) {
        this.dbProvider = dbProvider;
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY,url TEXT,title TEXT,folder TEXT,clickTimes INTEGER,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    /**
     * Chooses a path from oldVersion alone: 2 or lower creates the whole table, 3 to 7 adds the
     * two timestamp columns, and 8 or higher does nothing; newVersion is not read.
     */
    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion <= 2) {
            database.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY,url TEXT,title TEXT,folder TEXT,clickTimes INTEGER,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
        }
        // A table created above already has the timestamp columns.
        if (oldVersion > 2 && oldVersion < 8) {
            database.execSQL("ALTER TABLE bookmarks ADD COLUMN updated_at INTEGER DEFAULT 0;");
            database.execSQL("ALTER TABLE bookmarks ADD COLUMN created_at INTEGER DEFAULT 0;");
            ContentValues values = new ContentValues();
            // Seconds since the epoch, the same unit readBookmark loads through getLong for the
            // timestamp columns.
            long now = System.currentTimeMillis() / 1000L;
            values.put("updated_at", now);
            values.put("created_at", now);
            // A null where clause updates every row, so all existing bookmarks get the same
            // migration time as both created and updated stamps.
            database.update("bookmarks", values, null, null);
        }
    }

    public final HistoryItem readBookmark(Cursor cursor) {
        // A null cursor yields null, which getBookmarks skips rather than adding.
        if (cursor == null) {
            return null;
        }
        HistoryItem bookmark = new HistoryItem();
        bookmark.setId(cursor.getInt(0));
        bookmark.setUrl(cursor.getString(1));
        bookmark.setTitle(cursor.getString(2));
        bookmark.setFolder(cursor.getString(3));
        bookmark.setOrder(cursor.getInt(4));
        bookmark.setUpdatedAt(cursor.getLong(5));
        bookmark.setCreatedAt(cursor.getLong(6));
        return bookmark;
    }

    @Override
    public List getBookmarks() {
        List bookmarks = new ArrayList();
        try {
            // No selection, grouping or ordering: every row comes back, in whatever order SQLite
            // returns them.
            Cursor cursor = dbProvider.getDatabase().query("bookmarks", columns, null, null, null, null,
                    null);
            try {
                while (cursor.moveToNext()) {
                    HistoryItem bookmark = readBookmark(cursor);
                    if (bookmark != null) {
                        bookmarks.add(bookmark);
                    }
                }
            } catch (Throwable e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeException) {
                        e.addSuppressed(closeException);
                    }
                }
                throw e;
            }
            // Normal path: the cursor is closed only after all rows are read.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookmarks;
    }
}

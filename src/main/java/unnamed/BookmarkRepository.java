/*
 * Reads bookmarks from the SQLite table bookmarks through a DatabaseHelper and manages that
 * table's schema. createTable builds the table, upgradeTable adds the timestamp columns for older
 * databases, and getAllBookmarks turns each row into a HistoryItem via readBookmark.
 */
package unnamed;

import app.model.HistoryItem;
import database.DatabaseHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BookmarkRepository implements BookmarkStore {
    /**
     * Order matters because readBookmark reads these columns by index, so any reorder here must be
     * mirrored there.
     */
    public static final String[] COLUMNS = new String[]{"id", "url", "title", "folder", "clickTimes", "updated_at", "created_at"};

    public final DatabaseHelper dbHelper;

    public BookmarkRepository(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY,url TEXT,title TEXT,folder TEXT,clickTimes INTEGER,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 2) {
            db.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY,url TEXT,title TEXT,folder TEXT,clickTimes INTEGER)");
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE bookmarks ADD COLUMN updated_at INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE bookmarks ADD COLUMN created_at INTEGER DEFAULT 0;");
            ContentValues values = new ContentValues();
            // Timestamps are stored in seconds, and since the update has no where clause, every
            // existing row gets both timestamps set to the upgrade time.
            long now = System.currentTimeMillis() / 1000;
            values.put("updated_at", now);
            values.put("created_at", now);
            db.update("bookmarks", values, null, null);
        }
    }

    /**
     * Returns null only for a null cursor; otherwise it reads the row the cursor is on, and
     * clickTimes goes into the order field.
     */
    public final HistoryItem readBookmark(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        HistoryItem item = new HistoryItem();
        item.setId(cursor.getInt(0));
        item.setUrl(cursor.getString(1));
        item.setTitle(cursor.getString(2));
        item.setFolder(cursor.getString(3));
        item.setOrder(cursor.getInt(4));
        item.setUpdatedAt(cursor.getLong(5));
        item.setCreatedAt(cursor.getLong(6));
        return item;
    }

    @Override
    public List getAllBookmarks() {
        final List items = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // There is no selection or sort, so every row is returned in no guaranteed order.
            Cursor cursor = db.query("bookmarks", COLUMNS, null, null, null, null, null);
            // Closes the cursor even if reading a row throws.
            try (cursor) {
                while (cursor.moveToNext()) {
                    HistoryItem item = readBookmark(cursor);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

}

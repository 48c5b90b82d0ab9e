package mark.via.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mark.via.model.BlockEntry;

/**
 * The blocked elements list, one row per title, newest first.
 */
public class BlockDatabase extends SQLiteOpenHelper {
    public static BlockDatabase instance;

    public BlockDatabase(Context context) {
        super(context, "blocks.db", null, 1);
    }

    public static synchronized BlockDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BlockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE blocks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<BlockEntry> getAll() {
        List<BlockEntry> entries = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("blocks", new String[]{"title", "url"}, null, null, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                BlockEntry entry = new BlockEntry();
                entry.setTitle(cursor.getString(0));
                entry.setUrl(cursor.getString(1));
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Stores an entry. With replace, an entry of the same title gives way to it; without, the
     * old one is kept and false returned.
     */
    public boolean add(String title, String url, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        return getWritableDatabase().insertWithOnConflict("blocks", null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public void delete(String title) {
        getWritableDatabase().delete("blocks", "title = ?", new String[]{title});
    }

    public void clear() {
        getWritableDatabase().delete("blocks", null, null);
    }
}

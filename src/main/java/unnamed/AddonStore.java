/*
 * Keeps addons in a SQLite table named addons, reached through the helper's database. It creates
 * the schema for new installs and upgrades old ones step by step, moving flagged ids out of the
 * settings store into a flag column. Reads return every row newest id first. The cursor window is
 * enlarged before reading, since rows carry a code column, and a missing name is derived from the
 * decoded code.
 */
package unnamed;

import app.storage.WebViewSettings;
import database.DatabaseHelper;

import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddonStore implements AddonRepository {
    public final DatabaseHelper dbHelper;

    public AddonStore(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A fresh schema already has the flag column that upgradeTable reaches in two steps.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE addons(" +
                "id INTEGER PRIMARY KEY," +
                "oid INTEGER," +
                "name TEXT," +
                "author TEXT," +
                "url TEXT," +
                "info TEXT," +
                "code LONGTEXT," +
                "flag INTEGER DEFAULT 0)"
        );
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 runs both branches in order: the table is created without flag, then the next
        // block adds it.
        if (oldVersion <= 1) {
            db.execSQL(
                    "CREATE TABLE addons(" +
                            "id INTEGER PRIMARY KEY," +
                            "oid INTEGER," +
                            "name TEXT," +
                            "author TEXT," +
                            "url TEXT," +
                            "info TEXT," +
                            "code LONGTEXT)");
        }

        if (oldVersion <= 5) {
            db.execSQL(
                    "ALTER TABLE addons ADD COLUMN flag INTEGER DEFAULT 0");

            // Move the flagged addon ids kept in the settings into the new flag column
            WebViewSettings settings = AppServices.getSettingsStore();
            // A null settings store gives an empty array, so the migration and the clearing are
            // both skipped.
            int[] addonIds = settings == null ? new int[0] :
                    settings.getFlaggedAddonIds();
            if (addonIds.length > 0) {
                ContentValues values = new ContentValues();
                values.put("flag", 1);
                // One bound argument per id, e.g. ids {3, 7} give args {"3", "7"} for a
                // placeholder list built for two values.
                String[] args = new String[addonIds.length];
                for (int i = 0; i < addonIds.length; i++) {
                    args[i] = String.valueOf(addonIds[i]);
                }
                db.update("addons", values, "id in " + SqlQueryUtils.buildPlaceholders(addonIds.length), args);
                // Cleared only after the update, so the ids end up stored in the flag column
                // alone.
                settings.setFlaggedAddonIds(new int[0]);
            }
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase db = dbHelper.getDatabase();
        // A null where clause removes every row but keeps the table.
        db.delete("addons", null, null);
    }

    // Enlarges the cursor window so that rows with large code blobs can be read
    public final void applyLargeWindow(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;

        // On API 28+ the cursor gets its own 10 * 1024 * 1024 = 10485760-byte window. On older
        // versions a static CursorWindow field is set to 5 MiB instead, with any failure only
        // printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && cursor instanceof AbstractWindowedCursor) {
            ((AbstractWindowedCursor) cursor).setWindow(
                    new CursorWindow("largeWindow", 10L * 1024 * 1024));
            return;
        }

        try {
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 5 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public List getAddons() {
        List addons = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // Column indexes used below follow this array: id 0, oid 1, url 2, name 3, flag 4,
            // code 5.
            try (Cursor cursor = db.query(
                    "addons",
                    new String[]{"id", "oid", "url", "name", "flag", "code"},
                    null, null, null, null,
                    "id desc")) {

                // Runs before the first moveToNext, so rows are read with the enlarged window in
                // place.
                applyLargeWindow(cursor);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(3);
                    String code = cursor.getString(5);

                    Addon addon = new Addon();
                    addon.setUrl(cursor.getString(2));
                    addon.setCode(code);
                    // Null or empty names fall back to one parsed from the Base64-decoded code.
                    if (name == null || name.isEmpty()) {
                        name = ScriptNameParser.parseName(TextCodec.decodeBase64(code));
                    }
                    addon.setName(name);
                    addon.setId(cursor.getInt(0));
                    addon.setOid(cursor.getInt(1));
                    addon.setFlag(cursor.getInt(4));
                    addons.add(addon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addons;
    }
}

/*
 * Persists per-domain GalvoBex settings in the SQLite table conf, keyed by domain, with each
 * object stored as JSON through GalvoBexUtils. createTable sets up a new database and upgradeTable
 * adds the table when upgrading from schema 6 or earlier; the other methods assume the table
 * exists. Writes delete and then insert inside a transaction so that a domain never holds two
 * rows, and getAll parses the rows back into a map.
 */
package app.data.conf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import database.DatabaseHelper;
import logging.Logger;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexUtils;

/**
 * SQLite-backed store with one row per domain in table conf; each GalvoBex is saved as a JSON
 * string.
 */
public class DomainConfigStore implements ConfigStore {
    public final DatabaseHelper helper;

    public DomainConfigStore(DatabaseHelper dbHelper) {
        this.helper = dbHelper;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE conf(domain TEXT NOT NULL PRIMARY KEY,data TEXT)");
    }

    /**
     * Example: upgrading from version 5 or 6 creates the table, while an upgrade from 7 or later
     * runs nothing here.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The conf table does not exist in schema versions up to 6
        if (oldVersion <= 6) {
            db.execSQL("CREATE TABLE conf(domain TEXT NOT NULL PRIMARY KEY,data TEXT)");
        }
    }

    @Override // app.data.conf.ConfigStore
    public void putAll(Map<String, GalvoBex> data) {
        if (data.isEmpty()) {
            return;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        try {
            try {
                db.beginTransaction();
                ContentValues row = new ContentValues();
                for (Map.Entry<String, GalvoBex> entry : data.entrySet()) {
                    // The old row is deleted first; a null or blank value then leaves the domain
                    // without a row, so such entries act as removals.
                    db.delete("conf", "domain = ?", new String[]{entry.getKey()});
                    if (entry.getValue() != null && !entry.getValue().isBlank()) {
                        row.put("domain", entry.getKey());
                        row.put("data", GalvoBexUtils.toJsonString(entry.getValue()));
                        db.insert("conf", null, row);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override // app.data.conf.ConfigStore
    public void remove(String domain) {
        if (domain.isEmpty()) {
            return;
        }
        this.helper.getDatabase().delete("conf", "domain = ? ", new String[]{domain});
    }

    @Override // app.data.conf.ConfigStore
    public boolean rename(String oldDomain, String newDomain) {
        // Empty or identical names return false without opening a transaction.
        if (oldDomain.isEmpty() || newDomain.isEmpty() || oldDomain.equals(newDomain)) {
            return false;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        boolean changed = false;
        try {
            try {
                db.beginTransaction();
                // Domain is the primary key, so the target name must be free; if newDomain already
                // has a row the method returns false and nothing is committed.
                Cursor cursor = db.query("conf", new String[]{"domain"}, "domain = ?", new String[]{newDomain}, null, null, null);
                boolean exists;
                try {
                    exists = cursor.moveToFirst();
                } catch (Throwable e) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable suppressed) {
                            e.addSuppressed(suppressed);
                        }
                    }
                    throw e;
                }
                if (exists) {
                    cursor.close();
                    return false;
                }
                cursor.close();
                ContentValues row = new ContentValues();
                row.put("domain", newDomain);
                // update returns the number of rows changed, which is 1 only when oldDomain
                // existed; renaming a missing domain commits an empty transaction and returns
                // false.
                if (db.update("conf", row, "domain = ?", new String[]{oldDomain}) == 1) {
                    changed = true;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException(e);
                return changed;
            }
        } finally {
            db.endTransaction();
        }
        return changed;
    }

    @Override // app.data.conf.ConfigStore
    public Map<String, GalvoBex> getAll() {
        Map<String, GalvoBex> result = new HashMap<>();
        try {
            Cursor cursor = this.helper.getDatabase().query("conf", new String[]{"domain", "data"}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String domain = cursor.getString(0);
                    String raw = cursor.getString(1);
                    // Rows with an empty or null domain, null data, or data that parseGalvoBex
                    // turns into null are skipped.
                    if (domain != null && domain.length() > 0 && raw != null) {
                        GalvoBex galvoBex = GalvoBexUtils.parseGalvoBex(raw);
                        if (galvoBex != null) {
                            result.put(domain, galvoBex);
                        }
                    }
                }
            } catch (Throwable e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                }
                // After the cursor is closed the error reaches the outer catch, which logs it, so
                // a failure midway returns the entries read so far instead of throwing.
                throw e;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override // app.data.conf.ConfigStore
    public void put(String domain, GalvoBex data) {
        if (domain.isEmpty()) {
            return;
        }
        SQLiteDatabase db = this.helper.getDatabase();
        try {
            try {
                db.beginTransaction();
                // Deleting first replaces any existing row; if either step throws,
                // setTransactionSuccessful is skipped and endTransaction undoes the delete. Unlike
                // putAll, a blank value is serialized and stored rather than skipped.
                db.delete("conf", "domain = ?", new String[]{domain});
                ContentValues row = new ContentValues();
                row.put("domain", domain);
                row.put("data", GalvoBexUtils.toJsonString(data));
                db.insert("conf", null, row);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } finally {
            db.endTransaction();
        }
    }
}

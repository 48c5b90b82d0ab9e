/*
 * Stores favorites in a SQLite table named favorites, keyed by f_id, with a url, a title, an
 * f_order position and timestamps in seconds. The static createTable and upgradeTable methods act
 * on a raw database during setup, while instance methods reach it through the DatabaseHelper given
 * at construction. Reads map cursor rows into HistoryItem objects. The cursor reads and the
 * transactional writes (saveAll, save, move) catch and print exceptions rather than rethrowing
 * them, while the plain deletes let exceptions propagate.
 */
package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unnamed.Pair2;
import database.DatabaseHelper;
import app.model.HistoryItem;
import app.util.DbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqliteFavoriteDao implements FavoriteDao{

    public final DatabaseHelper databaseProvider;

    /**
     * Fresh-install path: builds the full schema in one statement, with both timestamp columns
     * defaulting to 0.
     */
    public static void createTable(SQLiteDatabase tx) {
        tx.execSQL("CREATE TABLE favorites(f_id INTEGER PRIMARY KEY,f_url TEXT,f_title TEXT,f_order INTEGER,updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
    }

    public static void upgradeTable(SQLiteDatabase tx, int oldVersion, int newVersion) {
        // The steps are cumulative: a database at version 3 or older gets the original four-column
        // table and then, because 3 < 8, the timestamp columns as well; versions 4 to 7 only get
        // the columns added.
        if (oldVersion <= 3) {
            tx.execSQL("CREATE TABLE favorites(f_id INTEGER PRIMARY KEY,f_url TEXT,f_title TEXT,f_order INTEGER)");
        }
        if (oldVersion < 8) {
            tx.execSQL("ALTER TABLE favorites ADD COLUMN updated_at INTEGER DEFAULT 0;");
            tx.execSQL("ALTER TABLE favorites ADD COLUMN created_at INTEGER DEFAULT 0;");
            // Existing rows would otherwise keep the default 0, so every row is stamped with the
            // upgrade time in seconds (milliseconds divided by 1000).
            ContentValues initialValue = new ContentValues();
            long currentTime = System.currentTimeMillis() / 1000;
            initialValue.put("updated_at", currentTime);
            initialValue.put("created_at", currentTime);
            tx.update("favorites", initialValue, null, null);
        }
    }

    public SqliteFavoriteDao(DatabaseHelper databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    @Override
    public HistoryItem getByUrl(String url) {
        // Null or whitespace-only urls return null without touching the database.
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        // DbUtils expands the trimmed url into several candidate strings, which are matched
        // through an IN clause with one placeholder per variant; the limit "1" keeps at most one
        // matching row.
        String[] variants = DbUtils.expandUrlVariants(trimmed);
        HistoryItem favor = null;
        try (
                Cursor query = databaseProvider.getDatabase().query(
                        "favorites",
                        new String[]{"f_id", "f_url", "f_title", "f_order"},
                        "f_url in " + DbUtils.placeholders(variants.length),
                        variants,
                        null, null, null, "1")
        ) {
            if (query.moveToNext()) {
                favor = new HistoryItem();
                favor.setId(query.getInt(0));
                favor.setUrl(query.getString(1));
                favor.setTitle(query.getString(2));
                favor.setOrder(query.getInt(3));
            }
        } catch (Exception e) {
            // A failed query is printed and null is returned, the same result as no match.
            e.printStackTrace();
        }
        return favor;
    }

    @Override
    public void deleteByUrl(String url) {
        if (url == null) {
            return;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        // Deletes every row whose url equals any of the variants, so one call can remove several
        // rows.
        String[] variants = DbUtils.expandUrlVariants(trimmed);
        String placeholders = DbUtils.placeholders(variants.length);
        databaseProvider.getDatabase().delete("favorites", "f_url in " + placeholders, variants);
    }

    @Override
    public void deleteById(int sid) {
        databaseProvider.getDatabase().delete("favorites", "f_id = ?", new String[]{String.valueOf(sid)});
    }

    @Override
    public HistoryItem getById(int id) {
        // Negative ids are rejected before any query; f_id is not selected, so the item's id is
        // set from the argument.
        if (id < 0) {
            return null;
        }
        HistoryItem favor = null;
        try (
                Cursor cursor = databaseProvider.getDatabase().query("favorites",
                        new String[]{"f_url", "f_title", "f_order"},
                        "f_id = ?", new String[]{String.valueOf(id)},
                        null, null, null, "1")
        ) {
            if (cursor.moveToNext()) {
                favor = new HistoryItem();
                favor.setId(id);
                favor.setUrl(cursor.getString(0));
                favor.setTitle(cursor.getString(1));
                favor.setOrder(cursor.getInt(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favor;
    }

    @Override
    public List getAll() {
        ArrayList history = new ArrayList();
        // Rows come back sorted by f_order ascending; if the query fails partway, the items read
        // so far are returned.
        try (
                Cursor query = databaseProvider.getDatabase().query(
                        "favorites",
                        new String[]{"f_id", "f_url", "f_title", "f_order"},
                        null, null, null, null, "f_order")
        ) {
            HistoryItem entity;
            while (query.moveToNext()) {
                entity = new HistoryItem(query.getString(1), query.getString(2));
                entity.setId(query.getInt(0));
                entity.setOrder(query.getInt(3));
                history.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    @Override
    public void saveAll(List all) {
        SQLiteDatabase database = databaseProvider.getDatabase();
        try {
            // All deletes and inserts share one transaction: an exception skips
            // setTransactionSuccessful, so endTransaction rolls the whole batch back.
            database.beginTransaction();
            HistoryItem entity;
            for (Object t : all) {
                entity = (HistoryItem) t;
                // Removing rows with the same url first keeps one row per url; each insert gets a
                // new f_id, and the timestamp columns keep their default of 0.
                database.delete("favorites","f_url = ?", new String[]{String.valueOf(entity.getUrl())});
                ContentValues values = new ContentValues();
                values.put("f_url", entity.getUrl());
                values.put("f_title", entity.getTitle());
                values.put("f_order", entity.getOrder());
                database.insert("favorites", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        databaseProvider.getDatabase().delete("favorites", null, null);
    }

    @Override
    public List search(String text, int limit) {
        ArrayList list = new ArrayList();
        Pair2 likeQuery = DbUtils.buildLikeQuery(text, "f_title", "f_url");
        // A null result from buildLikeQuery produces an empty list without querying.
        if (likeQuery == null) {
            return list;
        }
        // first holds the WHERE clause over f_title and f_url, and second holds its arguments.
        String selection = (String) likeQuery.first;
        String[] selectionArgs = (String[]) likeQuery.second;
        // Newest ids come first, and a limit of 0 or less passes null, meaning no limit; the items
        // carry id, url and title but no order.
        try (
                Cursor appQuery = databaseProvider.getDatabase().query(
                        "favorites",
                        new String[]{"f_id", "f_url", "f_title"},
                        selection, selectionArgs,
                        null, null, "f_id desc", limit <= 0 ? null : String.valueOf(limit))
        ) {
            while (appQuery.moveToNext()) {
                list.add(HistoryItem.create(appQuery.getInt(0),
                        appQuery.getString(1), appQuery.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int save(HistoryItem entity) {
        int result = -1;
        // A return of -1 means nothing was saved; null items and empty urls return it at once.
        if (entity == null || entity.isUrlEmpty()) {
            return -1;
        }
        // An id of 0 or below selects add mode, which first deletes any row with the same url, so
        // adding a url again replaces its row.
        boolean isAddMode = entity.getId() <= 0;
        SQLiteDatabase db = databaseProvider.getDatabase();
        try {
            db.beginTransaction();
            if (isAddMode) {
                db.delete("favorites", "f_url = ?", new String[]{entity.getUrl()});
            }
            int order = entity.getOrder();
            // an order of -1 puts a new favorite after the current last one
            if (isAddMode && order == -1) {
                // Example: if the largest f_order is 4, the new favorite gets 5; in edit mode the
                // given order is written unchanged, even when it is -1.
                try (Cursor cursor = db.rawQuery("select max(f_order) from favorites", null)) {
                    if (cursor.moveToNext()) {
                        order = cursor.getInt(0) + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ContentValues values = new ContentValues();
            values.put("f_url", entity.getUrl());
            values.put("f_title", entity.getTitle());
            values.put("f_order", order);
            // Both paths refresh updated_at, but only add mode writes created_at, so an edit keeps
            // the stored creation time.
            final long now = System.currentTimeMillis() / 1000;
            values.put("updated_at", now);
            if (isAddMode) {
                values.put("created_at", now);
                // insert returns the new row id, or -1 on failure, and the cast truncates it to
                // int.
                result = (int) db.insert("favorites", null, values);
            } else {
                int affected = db.update("favorites",
                        values, "f_id = ?", new String[]{String.valueOf(entity.getId())});
                // An update that matches no row leaves result at -1, so a stale id reads as a
                // failed save.
                if (affected > 0) {
                    result = entity.getId();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    @Override
    public void move(int from, int to) {
        // The from and to positions are indices into the list from getAll, which is sorted by
        // f_order.
        List list = getAll();
        SQLiteDatabase database = databaseProvider.getDatabase();
        try {
            // Adjacent swaps carry the item at from to position to and shift the items between by
            // one: moving 1 to 3 in [a,b,c,d] gives [a,c,d,b].
            if (to > from) {
                for (int i = from; i < to; ++i) {
                    Collections.swap(list, i, i + 1);
                }
            } else {
                for (int i = from; i > to; --i) {
                    Collections.swap(list, i, i - 1);
                }
            }

            database.beginTransaction();
            ContentValues values = new ContentValues();
            int size = list.size();
            // Every row's f_order is then rewritten to its list index from 0 to size-1, so the
            // stored orders become consecutive.
            for (int order = 0; order < size; order++) {
                HistoryItem HistoryItem = (HistoryItem) list.get(order);
                values.put("f_order", order);
                database.update("favorites", values, "f_id = ?", new String[]{String.valueOf(HistoryItem.getId())});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            database.endTransaction();
        }
    }
}

/*
 * Stores bookmarks and bookmark folders in two SQLite tables, bookmark_items and bookmark_folders,
 * behind the BookmarkStore interface. Each method fetches the database from the DatabaseHelper,
 * runs one query or a set of writes, and copies cursor rows into BookmarkItem or BookmarkFolder
 * setters by column position, so a projection array and its getter indexes must always change
 * together. Multi-row writes run in one transaction that commits only if setTransactionSuccessful
 * is reached before endTransaction. Most methods catch exceptions, log them through Logger and
 * return an empty, null, zero or false result instead of throwing. New ordering values come from
 * MAX(ordering) queries, and folder ids read back as null are turned into empty strings.
 */
package app.bookmark3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.BookmarkHtmlConverter;
import app.util.DbUtils;
import unnamed.Pair2;
import database.DatabaseHelper;
import logging.Logger;

public class SqliteBookmarkDao implements BookmarkStore {
    /**
     * Source of the SQLiteDatabase; every method calls getDatabase() on it per operation rather
     * than keeping a database reference in this object.
     */
    public final DatabaseHelper provider;
    public SqliteBookmarkDao(DatabaseHelper provider) {
        this.provider = provider;
    }

    /**
     * Both tables key rows by a TEXT _id supplied by the caller, not by an autoincrement rowid,
     * and both timestamp columns default to 0 when an insert leaves them out.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmark_items("
                + "_id TEXT PRIMARY KEY," + "url TEXT," + "title TEXT," + "folder_id TEXT,"
                + "ordering INTEGER," + "last_updated_at INTEGER DEFAULT 0,"
                + "created_at INTEGER DEFAULT 0" + ")");

        db.execSQL("CREATE TABLE bookmark_folders(" + "_id TEXT PRIMARY KEY,"
                + "title TEXT," + "parent_folder_id TEXT," + "ordering INTEGER,"
                + "created_at INTEGER DEFAULT 0,"
                + "last_updated_at INTEGER DEFAULT 0" + ")");
    }

    /**
     * Creates both tables when upgrading from schema version 9 or lower; for any later oldVersion
     * nothing is changed, whatever newVersion is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        if (oldVersion <= 9) {
            createTables(db);
        }
    }

    /**
     * Searches item titles and urls for a keyword, optionally restricted to a set of folders, and
     * returns at most limit BookmarkItem rows; a limit of 0 or below means no LIMIT clause.
     */
    @Override
    public List queryItemsRaw(String keyword, String[] allowedFolderIds, int limit) {
        // DbUtils.buildLikeQuery returns the selection text and its bound arguments together; a
        // null result means there is nothing to search for, so an empty list is returned without
        // touching the database.
        Pair2<String, String[]> like = DbUtils.buildLikeQuery(keyword, "title", "url");
        if (like == null) {
            return Collections.emptyList();
        }
        ArrayList<BookmarkItem> resultList = new ArrayList<>();
        String selection;
        String[] args;
        // With a folder filter the folder placeholders come first in the selection, so the folder
        // ids must also come first in args; for example two folders and two like arguments give
        // args [f1, f2, l1, l2] matching "folder_id in (..) and (like clause)".
        if (allowedFolderIds != null && allowedFolderIds.length > 0) {
            selection = "folder_id in " + DbUtils.placeholders(allowedFolderIds.length) + " and (" + like.first + ")";
            args = ArrayUtils.concat(allowedFolderIds, like.second);
        } else {
            selection = like.first;
            args = like.second;
        }
        // The projection order here fixes the getter indexes below: 0 _id, 1 url, 2 title, 3
        // folder_id, 4 ordering, 5 last_updated_at, 6 created_at.
        try (Cursor cursor = provider.getDatabase().query("bookmark_items", new String[]{"_id", "url", "title", "folder_id", "ordering", "last_updated_at", "created_at"}, selection, args, null, null, null, limit <= 0 ? null : String.valueOf(limit))) {
            configureCursor(cursor);
            while (cursor.moveToNext()) {
                BookmarkItem entry = new BookmarkItem();
                entry.setId(cursor.getString(0));
                entry.setUrl(cursor.getString(1));
                entry.setTitle(cursor.getString(2));
                // A stored null folder_id is returned as an empty string, so callers can compare
                // folder ids without null checks.
                entry.setFolderId(StringUtils.nullToEmpty(cursor.getString(3)));
                entry.setOrder(cursor.getInt(4));
                entry.setUpdatedAt(cursor.getLong(5));
                entry.setCreatedAt(cursor.getLong(6));
                resultList.add(entry);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return resultList;
    }

    /**
     * Removes the bookmark_items rows whose folder_id equals any of the given ids; folder rows
     * themselves are left in bookmark_folders. All deletes share one transaction, so a failure
     * part-way rolls back every delete and returns false.
     */
    @Override
    public boolean deleteFolderRecords(String... ids) {
        if (ids == null || ids.length == 0){
            return false;
        }
        SQLiteDatabase db = provider.getDatabase();
        try {
            // Returns true once the loop finishes even if no row matched any id; the result only
            // reports that no exception occurred.
            db.beginTransaction();
            for (String id : ids) {
                db.delete("bookmark_items", "folder_id = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets a 4 MiB cursor window (4 * 1024 * 1024 = 4194304 bytes) through DbUtils; only the item
     * queries call it, the folder queries keep the default window.
     */
    public final void configureCursor(Cursor cursor) {
        DbUtils.setCursorWindow(cursor, 4 * 1024 * 1024);
    }

    /**
     * Looks up one item by url, matching any of the url forms produced by
     * DbUtils.expandUrlVariants; invalid urls return null at once.
     */
    @Override
    public BookmarkItem getItem(String url) {
        if (BookmarkHtmlConverter.isInvalidUrl(url)){
            return null;
        }
        String[] urlVariants = DbUtils.expandUrlVariants(url);
        // Ordering by the ordering column with limit 1 means that when several stored variants
        // match, the row with the lowest ordering value is the one returned.
        try(Cursor cursor = provider.getDatabase().query("bookmark_items",
                new String[]{"_id", "url", "title", "folder_id", "ordering", "last_updated_at", "created_at"},
                "url in " + DbUtils.placeholders(urlVariants.length), urlVariants,
                null,
                null, "ordering",  "1")) {
            configureCursor(cursor);
            if (cursor.moveToNext()) {
                BookmarkItem entry = new BookmarkItem();
                entry.setId(cursor.getString(0));
                entry.setUrl(cursor.getString(1));
                entry.setTitle(cursor.getString(2));
                entry.setFolderId(StringUtils.nullToEmpty(cursor.getString(3)));
                entry.setOrder(cursor.getInt(4));
                entry.setUpdatedAt(cursor.getLong(5));
                entry.setCreatedAt(cursor.getLong(6));
                return entry;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Deletes items by primary key in one transaction; it returns true after the loop even when
     * some ids matched no row, and false with everything rolled back if any delete throws.
     */
    @Override
    public boolean deleteItems(String... ids) {
        if (ids == null || ids.length == 0) {
            return false;
        }

        SQLiteDatabase db = provider.getDatabase();
        try {
            db.beginTransaction();
            for (String id : ids) {
                db.delete("bookmark_items", "_id = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every item whose url equals the argument exactly (no variant expansion as in
     * getItem) and returns true only if at least one row was removed.
     */
    @Override
    public boolean deleteItem(String url) {
        if (BookmarkHtmlConverter.isInvalidUrl(url)){
            return false;
        }
        return provider.getDatabase().delete("bookmark_items", "url = ?", new String[]{url}) > 0;
    }

    /**
     * Rewrites existing item rows by _id; it only updates, so entries whose id is not yet stored
     * are not inserted. Entries that are null, lack an id or carry an invalid url are skipped.
     */
    @Override
    public boolean saveItems(List entries) {
        if (entries == null || entries.isEmpty()){
            return false;
        }
        SQLiteDatabase db = provider.getDatabase();
        int success = 0;
        try {
            db.beginTransaction();
            for (BookmarkItem entry : (List<BookmarkItem>) entries) {
                if (entry == null){
                    continue;
                }

                String id = entry.getId();
                if (StringUtils.isEmpty(id)){
                    continue;
                }

                String url = entry.getUrl();
                if (BookmarkHtmlConverter.isInvalidUrl(url)){
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("title", entry.getTitle());
                values.put("folder_id", entry.getFolderId());
                values.put("ordering", entry.getOrder());
                values.put("last_updated_at", entry.getUpdatedAt());
                values.put("created_at", entry.getCreatedAt());

                // The update's row count is not checked, so success counts entries that were sent
                // to the database, not rows that actually changed.
                db.update("bookmark_items", values,
                        "_id = ?", new String[]{id});
                success += 1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            db.endTransaction();
        }
        // Skipped entries still leave the valid ones committed, yet the result is false; for
        // example three entries with one null commit two updates and return false because 2 != 3.
        return success == entries.size();
    }

    /**
     * Reads one folder by primary key; the id is copied from the argument rather than selected,
     * which is why the projection starts at title (index 0).
     */
    @Override
    public BookmarkFolder getFolder(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        try (Cursor cursor = provider.getDatabase().query("bookmark_folders",
                new String[]{"title", "parent_folder_id", "ordering", "last_updated_at", "created_at"},
                "_id = ?", new String[]{id},
                null, null, "ordering", "1")) {

            if (cursor.moveToNext()) {
                BookmarkFolder folder = new BookmarkFolder();
                folder.setId(id);
                folder.setTitle(cursor.getString(0));
                folder.setParentFolderId(StringUtils.nullToEmpty(cursor.getString(1)));
                folder.setOrder(cursor.getInt(2));
                folder.setUpdatedAt(cursor.getLong(3));
                folder.setCreatedAt(cursor.getLong(4));
                return folder;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Updates existing folder rows by _id within one transaction, skipping null folders and empty
     * ids, and never inserts new rows.
     */
    @Override
    public boolean saveFolders(List folders) {
        if (folders == null || folders.isEmpty()){
            return false;
        }
        SQLiteDatabase db = provider.getDatabase();
        int success = 0;
        try {
            db.beginTransaction();
            for (BookmarkFolder folder : (List<BookmarkFolder>) folders) {
                if (folder == null){
                    continue;
                }

                String id = folder.getId();
                if (StringUtils.isEmpty(id)){
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("title", folder.getTitle());
                values.put("parent_folder_id", folder.getParentFolderId());
                values.put("ordering", folder.getOrder());
                values.put("last_updated_at", folder.getUpdatedAt());
                values.put("created_at", folder.getCreatedAt());

                db.update("bookmark_folders", values,
                        "_id = ?", new String[]{id});
                success += 1;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            db.endTransaction();
        }
        // As in saveItems, any skipped folder makes the result false even though the remaining
        // updates were committed.
        return success == folders.size();
    }

    /**
     * Returns the largest ordering value among folders whose parent_folder_id equals the argument,
     * and 0 for a null argument or a failed query.
     */
    @Override
    public int countItemsInFolder(String parentFolderId) {
        if (parentFolderId == null) {
            return 0;
        }
        SQLiteDatabase db = provider.getDatabase();
        int maxOrder = 0;

        // An aggregate without GROUP BY always yields exactly one row, so moveToNext succeeds even
        // when no folder has this parent.
        try (Cursor cursor = db.rawQuery("SELECT MAX(ordering) FROM bookmark_folders WHERE parent_folder_id = ?", new String[]{parentFolderId})) {
            if (cursor.moveToNext()) {
                maxOrder = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return maxOrder;
    }

    /**
     * Returns the first folder, by lowest ordering, whose title equals the name exactly, with the
     * title taken from the argument; when no folder matches, or the query fails, the result is
     * null and no row is written.
     */
    @Override
    public BookmarkFolder findOrCreateFolder(String name) {
        if (StringUtils.isEmpty(name)){
            return null;
        }

        // Try to find existing folder
        try (Cursor cursor = provider.getDatabase().query("bookmark_folders",
                new String[]{"_id", "parent_folder_id", "ordering", "last_updated_at", "created_at"},
                "title = ?", new String[]{name},
                null, null, "ordering", "1")) {

            if (cursor.moveToNext()) {
                BookmarkFolder folder = new BookmarkFolder();
                folder.setId(cursor.getString(0));
                folder.setTitle(name);
                folder.setParentFolderId(StringUtils.nullToEmpty(cursor.getString(1)));
                folder.setOrder(cursor.getInt(2));
                folder.setUpdatedAt(cursor.getLong(3));
                folder.setCreatedAt(cursor.getLong(4));
                return folder;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Saves an item as the newest entry of its folder: it removes any item with the same url,
     * appends the item after the current highest ordering in its folder_id, and inserts it, all in
     * one transaction.
     */
    @Override
    public boolean updateItem(BookmarkItem item) {
        if (item == null || StringUtils.isEmpty(item.getId())){
            return false;
        }

        String url = item.getUrl();
        if (BookmarkHtmlConverter.isInvalidUrl(url)) {
            return false;
        }

        SQLiteDatabase db = provider.getDatabase();
        boolean result = false;
        try {
            db.beginTransaction();
            // Deleting by url before inserting keeps at most one row per url after this call,
            // whatever folder the old row was in.
            db.delete("bookmark_items", "url = ?", new String[]{url});
            int order = 0;
            // The new ordering is the folder's current maximum plus one; for example a folder
            // whose items have ordering 0, 3 and 4 gives the new item ordering 5. If this query
            // fails, the order stays 0 and the insert still goes ahead.
            try (Cursor cursor = db.rawQuery("SELECT MAX(ordering) FROM bookmark_items WHERE folder_id = ?", new String[]{item.getFolderId()})) {
                if (cursor.moveToNext()) {
                    order += cursor.getInt(0) + 1;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // The computed ordering is written back into the caller's item object as well as into
            // the row.
            item.setOrder(order);
            ContentValues values = new ContentValues();
            values.put("_id", item.getId());
            values.put("url", item.getUrl());
            values.put("title", item.getTitle());
            values.put("folder_id", item.getFolderId());
            values.put("ordering", item.getOrder());
            values.put("last_updated_at", item.getUpdatedAt());
            values.put("created_at", item.getCreatedAt());
            // insert returns -1 on failure, so result stays false and the transaction rolls back,
            // undoing the url delete above.
            long rowId = db.insert("bookmark_items", null, values);
            result = rowId > 0;
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Loads every folder row with no ORDER BY, so callers must not rely on the list order.
     */
    @Override
    public List<BookmarkFolder> getAllFolders() {
        List<BookmarkFolder> folders = new ArrayList<>();
        try (Cursor cursor = provider.getDatabase().query("bookmark_folders",
                new String[]{"_id", "title", "parent_folder_id", "ordering", "last_updated_at", "created_at"},
                null, null, null, null, null)) {

            while (cursor.moveToNext()) {
                BookmarkFolder folder = new BookmarkFolder();
                folder.setId(cursor.getString(0));
                folder.setTitle(cursor.getString(1));
                folder.setParentFolderId(StringUtils.nullToEmpty(cursor.getString(2)));
                folder.setOrder(cursor.getInt(3));
                folder.setUpdatedAt(cursor.getLong(4));
                folder.setCreatedAt(cursor.getLong(5));
                folders.add(folder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return folders;
    }

    /**
     * Overwrites all non-key columns of the item row identified by id with the item's fields,
     * including its folder_id, outside any transaction. It returns true whenever no exception is
     * thrown, even if no row has that id.
     */
    @Override
    public boolean moveItemToFolder(String id, BookmarkItem item) {
        if (StringUtils.isEmpty(id) || item == null){
            return false;
        }

        if (BookmarkHtmlConverter.isInvalidUrl(item.getUrl())) {
            return false;
        }

        SQLiteDatabase db = provider.getDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("url", item.getUrl());
            values.put("title", item.getTitle());
            values.put("folder_id", item.getFolderId());
            values.put("ordering", item.getOrder());
            values.put("last_updated_at", item.getUpdatedAt());
            values.put("created_at", item.getCreatedAt());
            db.update("bookmark_items", values, "_id = ?", new String[]{id});
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    /**
     * Empties both tables with two separate deletes, items first, not wrapped in a transaction;
     * the result is true when the two row counts sum above zero, for example 3 items and 0 folders
     * gives true.
     */
    @Override
    public boolean clearAll() {
        int items = provider.getDatabase().delete("bookmark_items", null, null);
        return provider.getDatabase().delete("bookmark_folders", null, null) + items > 0;
    }

    /**
     * Replaces the title, parent, ordering and timestamps of one folder by id and returns true
     * only when a row was actually updated.
     */
    @Override
    public boolean updateFolder(String id, BookmarkFolder folder) {
        if (StringUtils.isEmpty(id) || folder == null) {
            return false;
        }

        SQLiteDatabase db = provider.getDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title", folder.getTitle());
            values.put("parent_folder_id", folder.getParentFolderId());
            values.put("ordering", folder.getOrder());
            values.put("last_updated_at", folder.getUpdatedAt());
            values.put("created_at", folder.getCreatedAt());

            int rowsAffected = db.update("bookmark_folders", values,
                    "_id = ?", new String[]{id});

            return rowsAffected > 0;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Returns the highest ordering value among items whose folder_id equals the argument, or 0 for
     * a null argument or a failed query.
     */
    @Override
    public int countFoldersIn(String folderId) {
        if (folderId == null) {
            return 0;
        }
        SQLiteDatabase db = provider.getDatabase();
        int maxOrder = 0;

        try (Cursor cursor = db.rawQuery("SELECT MAX(ordering) FROM bookmark_items WHERE folder_id = ?", new String[]{folderId})) {
            if (cursor.moveToNext()) {
                maxOrder = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return maxOrder;
    }

    /**
     * Lists the items of one folder; a null id gives an empty list, while an empty string is a
     * real key and matches rows stored with folder_id ''. The folder id is copied from the
     * argument, so it is not in the projection.
     */
    @Override
    public List<BookmarkItem> getItemsInFolder(String folderId) {
        if (folderId == null){
            return Collections.emptyList();
        }
        List<BookmarkItem> entries = new ArrayList<>();
        try (Cursor cursor = provider.getDatabase().query("bookmark_items",
                new String[]{"_id", "url", "title", "ordering", "last_updated_at", "created_at"},
                "folder_id = ?", new String[]{folderId},
                null, null, null)) {
            configureCursor(cursor);
            while (cursor.moveToNext()) {
                BookmarkItem entry = new BookmarkItem();
                entry.setId(cursor.getString(0));
                entry.setUrl(cursor.getString(1));
                entry.setTitle(cursor.getString(2));
                entry.setFolderId(folderId);
                entry.setOrder(cursor.getInt(3));
                entry.setUpdatedAt(cursor.getLong(4));
                entry.setCreatedAt(cursor.getLong(5));
                entries.add(entry);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return entries;
    }

    /**
     * Deletes folder rows by primary key in one transaction; items and child folders that point to
     * those ids are not touched here.
     */
    @Override
    public boolean deleteFolders(String... ids) {
        if (ids == null || ids.length == 0){
            return false;
        }
        SQLiteDatabase db = provider.getDatabase();
        try {
            db.beginTransaction();
            for (String id : ids) {
                db.delete("bookmark_folders", "_id = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a new folder with an ordering one above the current maximum across all folders, not
     * only those under the same parent; the chosen ordering is also written back into the folder
     * object.
     */
    @Override
    public boolean insertFolder(BookmarkFolder folder) {
        if (folder == null || StringUtils.isEmpty(folder.getId())){
            return false;
        }
        SQLiteDatabase db = provider.getDatabase();
        boolean result = false;
        try {
            db.beginTransaction();
            int order = 0;
            // For example, if the largest ordering in bookmark_folders is 7, the new folder gets 8
            // whatever its parent is.
            try (Cursor cursor = db.rawQuery("select max(ordering) from bookmark_folders", null)) {
                if (cursor.moveToNext()) {
                    order += cursor.getInt(0) + 1;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            folder.setOrder(order);
            ContentValues values = new ContentValues();
            values.put("_id", folder.getId());
            values.put("title", folder.getTitle());
            values.put("parent_folder_id", folder.getParentFolderId());
            values.put("ordering", folder.getOrder());
            values.put("last_updated_at", folder.getUpdatedAt());
            values.put("created_at", folder.getCreatedAt());
            long rowId = db.insert("bookmark_folders", null, values);
            result = rowId > 0;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean containsFolder(String folderId) {
        if (StringUtils.isEmpty(folderId)){
            return false;
        }
        return provider.getDatabase().delete("bookmark_items", "_id = ?", new String[]{folderId}) > 0;
    }

    /**
     * Reads one item by primary key; because _id is the primary key at most one row can match, and
     * the id is taken from the argument.
     */
    @Override
    public BookmarkItem findItem(String itemId) {
        if (StringUtils.isEmpty(itemId)){
            return null;
        }
        try (Cursor cursor = provider.getDatabase().query("bookmark_items",
                new String[]{"url", "title", "folder_id", "ordering", "last_updated_at", "created_at"},
                "_id = ?", new String[]{itemId},
                null, null, "ordering", "1")) {
            configureCursor(cursor);
            if (cursor.moveToNext()) {
                BookmarkItem entry = new BookmarkItem();
                entry.setId(itemId);
                entry.setUrl(cursor.getString(0));
                entry.setTitle(cursor.getString(1));
                entry.setFolderId(StringUtils.nullToEmpty(cursor.getString(2)));
                entry.setOrder(cursor.getInt(3));
                entry.setUpdatedAt(cursor.getLong(4));
                entry.setCreatedAt(cursor.getLong(5));
                return entry;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Lists the folders directly under the given parent, unordered; the parent id is copied from
     * the argument into every result.
     */
    @Override
    public List<BookmarkFolder> getChildFolders(String folderId) {
        if (folderId == null){
            return Collections.emptyList();
        }
        List<BookmarkFolder> folders = new ArrayList<>();
        try (Cursor cursor = provider.getDatabase().query("bookmark_folders",
                new String[]{"_id", "title", "ordering", "last_updated_at", "created_at"},
                "parent_folder_id = ?", new String[]{folderId},
                null, null, null)) {

            while (cursor.moveToNext()) {
                BookmarkFolder folder = new BookmarkFolder();
                folder.setId(cursor.getString(0));
                folder.setTitle(cursor.getString(1));
                folder.setParentFolderId(folderId);
                folder.setOrder(cursor.getInt(2));
                folder.setUpdatedAt(cursor.getLong(3));
                folder.setCreatedAt(cursor.getLong(4));
                folders.add(folder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return folders;
    }

    /**
     * Loads every item row in no defined order, using the enlarged cursor window because this
     * query can return the whole table.
     */
    @Override
    public List<BookmarkItem> getAllItems() {
        List<BookmarkItem> entries = new ArrayList<>();
        try (Cursor cursor = provider.getDatabase().query("bookmark_items", new String[]{"_id", "url", "title", "folder_id", "ordering", "last_updated_at", "created_at"},
                null, null, null, null, null)) {
            configureCursor(cursor);
            while (cursor.moveToNext()) {
                BookmarkItem entry = new BookmarkItem();
                entry.setId(cursor.getString(0));
                entry.setUrl(cursor.getString(1));
                entry.setTitle(cursor.getString(2));
                entry.setFolderId(StringUtils.nullToEmpty(cursor.getString(3)));
                entry.setOrder(cursor.getInt(4));
                entry.setUpdatedAt(cursor.getLong(5));
                entry.setCreatedAt(cursor.getLong(6));
                entries.add(entry);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return entries;
    }

    /**
     * Reports whether bookmark_items holds at least one row by fetching a single _id. There is no
     * catch here, so database exceptions reach the caller, while try-with-resources still closes
     * the cursor.
     */
    @Override
    public boolean hasAnyItems() {
        try (Cursor cursor = provider.getDatabase().query("bookmark_items", new String[]{"_id"},
                null, null, null, null, null, "1")) {
            return cursor.moveToNext();
        }
    }

    /**
     * Counts child folders per parent_folder_id, limited to the given parents or across all
     * parents when none are given. Parents with no child folders do not appear in the map; for
     * example ids {"a","b"} where only "a" has two children gives {"a"=2}.
     */
    @Override
    public Map countSubfolders(String... folderIds) {
        String whereClause;
        String[] whereArgs;
        if (folderIds == null || folderIds.length == 0) {
            whereClause = null;
            whereArgs = null;
        } else if (folderIds.length == 1) {
            whereClause = "parent_folder_id = ?";
            whereArgs = folderIds;
        } else {
            whereClause = "parent_folder_id in " + DbUtils.placeholders(folderIds.length);
            whereArgs = folderIds;
        }

        // Grouping by parent_folder_id yields one row per parent; the key is normalised with
        // StringUtils.defaultEmptyString and the value is the COUNT(*) as an Integer.
        try (Cursor cursor = provider.getDatabase().query("bookmark_folders", new String[]{"parent_folder_id", "COUNT(*)"}, whereClause, whereArgs, "parent_folder_id", null, null)) {
            Map created = new HashMap();
            while (cursor.moveToNext()) {
                created.put(StringUtils.defaultEmptyString(cursor.getString(0)), cursor.getInt(1));
            }
            return created;
        } catch (Exception e) {
            Logger.error(e);
            return Collections.emptyMap();
        }
    }

    /**
     * Imports folders from the first list and items from the second, replacing existing rows, and
     * returns how many rows were written; every write shares one transaction, so any exception
     * rolls back all of them and the result is 0.
     */
    @Override
    public int updateFolderOrders(List updatedOrders, List folders) {
        if ((updatedOrders == null || updatedOrders.isEmpty()) && (folders == null || folders.isEmpty())) {
            return 0;
        }
        SQLiteDatabase db = provider.getDatabase();
        try {
            db.beginTransaction();
            int imported = 0;
            if (updatedOrders != null) {
                for (BookmarkFolder folder : (List<BookmarkFolder>) updatedOrders) {
                    if (StringUtils.isEmpty(folder.getId())){
                        continue;
                    }
                    // Deleting by _id before inserting turns the insert into a replace, since
                    // inserting an existing _id would violate the primary key.
                    db.delete("bookmark_folders", "_id = ?", new String[]{folder.getId()});
                    ContentValues values = new ContentValues();
                    values.put("_id", folder.getId());
                    values.put("title", folder.getTitle());
                    values.put("parent_folder_id", StringUtils.nullToEmpty(folder.getParentFolderId()));
                    values.put("ordering", folder.getOrder());
                    values.put("last_updated_at", folder.getUpdatedAt());
                    values.put("created_at", folder.getCreatedAt());
                    // insertOrThrow raises on failure instead of returning -1, so a failed insert
                    // reaches the catch, the transaction is not marked successful and the whole
                    // import is undone.
                    db.insertOrThrow("bookmark_folders", null, values);
                    imported++;
                }
            }
            if (folders != null) {
                for (BookmarkItem item : (List<BookmarkItem>) folders) {
                    if (StringUtils.isEmpty(item.getId())){
                        continue;
                    }
                    if (BookmarkHtmlConverter.isInvalidUrl(item.getUrl())) {
                        continue;
                    }
                    // An item also replaces any row with the same url in the same folder, so
                    // re-importing a bookmark under a new id does not leave a duplicate; null
                    // folder ids are compared and stored as ''.
                    db.delete("bookmark_items", "_id = ? OR (url = ? AND folder_id = ?)", new String[]{item.getId(), item.getUrl(), StringUtils.nullToEmpty(item.getFolderId())});
                    ContentValues values2 = new ContentValues();
                    values2.put("_id", item.getId());
                    values2.put("url", item.getUrl());
                    values2.put("title", item.getTitle());
                    values2.put("folder_id", StringUtils.nullToEmpty(item.getFolderId()));
                    values2.put("ordering", item.getOrder());
                    values2.put("last_updated_at", item.getUpdatedAt());
                    values2.put("created_at", item.getCreatedAt());
                    db.insertOrThrow("bookmark_items", null, values2);
                    imported++;
                }
            }
            db.setTransactionSuccessful();
            // The count covers both lists; for example two folders plus three items, one with an
            // invalid url, returns 4.
            return imported;
        } catch (Exception e) {
            Logger.warn(e);
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts items per folder_id, limited to the given folders or across all folders when none are
     * given; folders without items are absent from the returned map.
     */
    @Override
    public Map countByFolder(String... folderIds) {
        String whereClause;
        String[] whereArgs;
        if (folderIds == null || folderIds.length == 0) {
            whereClause = null;
            whereArgs = null;
        } else if (folderIds.length == 1) {
            whereClause = "folder_id = ?";
            whereArgs = folderIds;
        } else {
            whereClause = "folder_id in " + DbUtils.placeholders(folderIds.length);
            whereArgs = folderIds;
        }

        try (Cursor cursor = provider.getDatabase().query("bookmark_items", new String[]{"folder_id", "COUNT(*)"}, whereClause, whereArgs, "folder_id", null, null)) {
            Map created = new HashMap();
            while (cursor.moveToNext()) {
                created.put(StringUtils.defaultEmptyString(cursor.getString(0)), cursor.getInt(1));
            }
            return created;
        } catch (Exception e) {
            Logger.error(e);
            return Collections.emptyMap();
        }
    }

    /**
     * Searches folder titles, not items, for a trimmed keyword, optionally only under the given
     * parent folders, returning at most limit BookmarkFolder rows; a blank or null keyword returns
     * an empty list without querying.
     */
    @Override
    public List listItemsRaw(String keyword, String[] allowedFolderIds, int limit) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<BookmarkFolder> resultList = new ArrayList<>();
        // Titles containing the keyword after the first character, or starting with it
        String contains = "%_" + keyword.trim() + "%";
        String startsWith = keyword.trim() + "%";
        String selection;
        String[] args;
        if (allowedFolderIds == null || allowedFolderIds.length == 0) {
            selection = "title like ? or title like ?";
            args = new String[]{contains, startsWith};
        } else {
            selection = "parent_folder_id in " + DbUtils.placeholders(allowedFolderIds.length) + " and (title like ? or title like ?)";
            // copyOf keeps the folder ids in front and appends two empty slots for the two like
            // patterns, matching the placeholder order; for example ids [x, y] and keyword "news"
            // give [x, y, "%_news%", "news%"].
            args = Arrays.copyOf(allowedFolderIds, allowedFolderIds.length + 2);
            args[allowedFolderIds.length] = contains;
            args[allowedFolderIds.length + 1] = startsWith;
        }
        try (Cursor cursor = provider.getDatabase().query("bookmark_folders", new String[]{"_id", "title", "parent_folder_id", "ordering", "last_updated_at", "created_at"}, selection, args, null, null, null, limit <= 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                BookmarkFolder folder = new BookmarkFolder();
                folder.setId(cursor.getString(0));
                folder.setTitle(cursor.getString(1));
                folder.setParentFolderId(StringUtils.nullToEmpty(cursor.getString(2)));
                folder.setOrder(cursor.getInt(3));
                folder.setUpdatedAt(cursor.getLong(4));
                folder.setCreatedAt(cursor.getLong(5));
                resultList.add(folder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return resultList;
    }
}

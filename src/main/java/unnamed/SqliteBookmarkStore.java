/*
 * Stores bookmark folders (as BookmarkEditEvent) and bookmark items (as BookmarkItem) in two
 * SQLite tables on the database that DatabaseHelper supplies. Static helpers build the schema and
 * insert rows, and instance methods map cursor columns to and from model setters to read, update,
 * delete, count and search rows. Writes that touch several rows run in one transaction and are
 * logged and rolled back on failure. For sync, getStore takes a folders/items snapshot, copyState
 * checks that snapshot against the live tables before replacing both wholesale and recording a
 * receipt, and updateValue reports whether that receipt exists.
 */
package unnamed;

import database.DatabaseHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import logging.Logger;

public class SqliteBookmarkStore implements DataAccess {
   /**
    * Every method fetches the database through this helper on each call, so this class holds no
    * connection or cursor between calls.
    */
   public final DatabaseHelper databaseProvider;

   public SqliteBookmarkStore(DatabaseHelper databaseProvider) {
      this.databaseProvider = databaseProvider;
   }

   /**
    * Plain CREATE TABLE without IF NOT EXISTS, so this must run only on a database lacking both
    * tables; otherwise execSQL throws and nothing later in the call runs.
    */
   public static void createTable(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE bookmark_items(_id TEXT PRIMARY KEY,url TEXT,title TEXT,folder_id TEXT,ordering INTEGER,last_updated_at INTEGER DEFAULT 0,created_at INTEGER DEFAULT 0)");
      db.execSQL("CREATE TABLE bookmark_folders(_id TEXT PRIMARY KEY,title TEXT,parent_folder_id TEXT,ordering INTEGER,created_at INTEGER DEFAULT 0,last_updated_at INTEGER DEFAULT 0)");
   }

   public static void createSyncReceiptsTable(SQLiteDatabase db) {
      // IF NOT EXISTS makes this idempotent, which is why updateValue and copyState can call it
      // before every use instead of relying on an upgrade step.
      db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_sync_receipts (state_key TEXT PRIMARY KEY, operation_id TEXT NOT NULL)");
   }

   public static void insertFolder(SQLiteDatabase db, BookmarkEditEvent folder) {
      ContentValues cv = new ContentValues();
      cv.put("_id", folder.getId());
      cv.put("title", folder.getTitle());
      // The parent id goes through StringHelper.normalize here, while insertRecord and
      // removeRecords write getParentFolderId as given.
      cv.put("parent_folder_id", StringHelper.normalize(folder.getParentFolderId()));
      cv.put("ordering", folder.getOrdering());
      cv.put("last_updated_at", folder.getLastUpdatedAt());
      cv.put("created_at", folder.getCreatedAt());
      // insertOrThrow throws on a duplicate _id, so callers inside a transaction roll back the
      // whole batch instead of skipping the row.
      db.insertOrThrow("bookmark_folders", null, cv);
   }

   public static void insertItem(SQLiteDatabase db, BookmarkItem item) {
      ContentValues cv = new ContentValues();
      cv.put("_id", item.getId());
      cv.put("url", item.getUrl());
      cv.put("title", item.getTitle());
      cv.put("folder_id", StringHelper.normalize(item.getFolderId()));
      cv.put("ordering", item.getOrdering());
      cv.put("last_updated_at", item.getLastUpdatedAt());
      cv.put("created_at", item.getCreatedAt());
      // Same duplicate-_id rule as insertFolder: the exception reaches the caller's transaction.
      db.insertOrThrow("bookmark_items", null, cv);
   }

   public static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
      // newVersion is not consulted; any database at version 9 or below gets both bookmark tables
      // created, and the receipts table is left to its lazy creation.
      if (oldVersion <= 9) {
         createTable(db);
      }
   }

   public final void enlargeCursorWindow(Cursor cursor) {
      // Applied to item cursors before their first moveToNext; folder queries never call it.
      SqlQueryUtils.setTestWindow(cursor, 4194304);
   }

   @Override
   public boolean isReady() {
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      // Deletes every row in bookmark_items and reports true only when at least one row was
      // removed, so an already empty table gives false.
      return db.delete("bookmark_items", null, null) > 0;
   }

   @Override
   public boolean insertRecord(String folderId, BookmarkEditEvent data) {
      // An empty id or null data returns false without touching the database.
      if (!StringHelper.isEmpty(folderId) && data != null) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         int affectRows;
         try {
            ContentValues cv = new ContentValues();
            cv.put("title", data.getTitle());
            // _id is not in the values, so the row keeps its id; only the other columns are
            // overwritten.
            cv.put("parent_folder_id", data.getParentFolderId());
            cv.put("ordering", data.getOrdering());
            cv.put("last_updated_at", data.getLastUpdatedAt());
            cv.put("created_at", data.getCreatedAt());
            affectRows = db.update("bookmark_folders", cv, "_id = ?", new String[]{folderId});
         } catch (Exception e) {
            Logger.log(e);
            return false;
         }

         // True only when a folder with that id matched; an unknown id updates nothing and gives
         // false.
         return affectRows > 0;
      } else {
         return false;
      }
   }

   @Override
   public boolean updateEntry(String itemId, BookmarkItem data) {
      // A blank url is rejected before any write, so an item can never be updated to an empty url
      // here.
      if (!StringHelper.isEmpty(itemId) && data != null && !StreamCopier.isBlank(data.getUrl())) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         try {
            ContentValues cv = new ContentValues();
            cv.put("url", data.getUrl());
            cv.put("title", data.getTitle());
            cv.put("folder_id", data.getFolderId());
            cv.put("ordering", data.getOrdering());
            cv.put("last_updated_at", data.getLastUpdatedAt());
            cv.put("created_at", data.getCreatedAt());
            db.update("bookmark_items", cv, "_id = ?", new String[]{itemId});
            // Returns true once update returns without throwing, even when no row had that id,
            // because the affected-row count is ignored.
            return true;
         } catch (Exception e) {
            Logger.log(e);
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean removeEntry(BookmarkItem data) {
      // Runs a delete, a max lookup and an insert in one transaction so no reader sees the url
      // gone but the item not yet re-added.
      if (data != null && !StringHelper.isEmpty(data.getId()) && !StreamCopier.isBlank(data.getUrl())) {
         boolean result =false;
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         try {
            db.beginTransaction();
            // Removes every item with this url in any folder, not only the one with data's id,
            // before the item is added again.
            db.delete("bookmark_items", "url = ?", new String[]{data.getUrl()});
            int maxOrder = 0;

            // Computed after the delete, so the removed copies do not count; e.g. remaining orders
            // 0, 1 and 4 in the folder give maxOrder 5, placing the item last.
            try (Cursor cursor = db.rawQuery("SELECT MAX(ordering) FROM bookmark_items WHERE folder_id = ?", new String[]{data.getFolderId()})) {
               if (cursor.moveToNext()) {
                  maxOrder = cursor.getInt(0) + 1;
               }
            } catch (Exception e) {
               // MAX always yields one row, so the zero default survives only when this query
               // throws, and the failure does not abort the outer transaction.
               Logger.log(e);
            }

            // Writes the new position back into the caller's object, so the caller sees the
            // ordering that was stored.
            data.setOrdering(maxOrder);
            ContentValues cv = new ContentValues();
            cv.put("_id", data.getId());
            cv.put("url", data.getUrl());
            cv.put("title", data.getTitle());
            cv.put("folder_id", data.getFolderId());
            cv.put("ordering", data.getOrdering());
            cv.put("last_updated_at", data.getLastUpdatedAt());
            cv.put("created_at", data.getCreatedAt());
            // insert, unlike insertOrThrow, returns -1 on a conflict such as an _id already used
            // by a row with a different url, which leaves result false.
            long rowId = db.insert("bookmark_items", null, cv);

            if (rowId > 0L) {
               result = true;
               // Marked successful only when the insert produced a row, so a failed insert rolls
               // the url deletion above back.
               db.setTransactionSuccessful();
            }
         } catch (Exception e) {
            Logger.log(e);
         } finally {
            db.endTransaction();
         }

         return result ;
      } else {

         return false;
      }
   }

   @Override
   public boolean deleteAllNamed(String... folderNames) {
      // Null or zero ids return false; otherwise every item whose folder_id equals one of the
      // given values is deleted.
      if (folderNames != null && folderNames.length != 0) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         try {
            db.beginTransaction();
            String[] ids = folderNames;
            int length = folderNames.length;

            for (int index = 0; index < length; ++index) {
               String folderId = ids[index];
               db.delete("bookmark_items", "folder_id = ?", new String[]{folderId});
            }

            db.setTransactionSuccessful();
         } catch (Exception e) {
            Logger.log(e);
            // Returning here without setTransactionSuccessful makes the finally block roll back
            // every delete made so far in the loop.
            return false;
         } finally {
            db.endTransaction();
         }

         // True means the transaction committed, not that any item was deleted; ids with no items
         // still count as success.
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean removeNamed(String... itemIds) {
      // Deletes items by _id, all in one transaction so a failure part way leaves every row in
      // place.
      if (itemIds != null && itemIds.length != 0) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         try {
            db.beginTransaction();
            String[] ids = itemIds;
            int length = itemIds.length;

            for (int index = 0; index < length; ++index) {
               String itemId = ids[index];
               db.delete("bookmark_items", "_id = ?", new String[]{itemId});
            }

            db.setTransactionSuccessful();
         } catch (Exception e) {
            Logger.log(e);
            return false;
         } finally {
            db.endTransaction();
         }

         return true;
      } else {
         return false;
      }
   }

    @Override
    public BookmarkEditEvent getRecord(String title) {
      if (StringHelper.isEmpty(title)) {
         return null;
      }
      // Titles are not unique in the schema, so ordering plus limit 1 picks the matching folder
      // with the lowest ordering.
      try (Cursor cursor = this.databaseProvider.getDatabase().query("bookmark_folders", new String[]{"_id","parent_folder_id","ordering","last_updated_at","created_at"}, "title = ?", new String[]{title}, null, null, "ordering", "1")) {
         if (cursor.moveToNext()) {
            BookmarkEditEvent folder = new BookmarkEditEvent();
            folder.setId(cursor.getString(0));
            folder.setTitle(title);
            // Only the parent id is normalized; the title is the argument itself, not the stored
            // value.
            folder.setParentFolderId(StringHelper.normalize(cursor.getString(1)));
            folder.setOrdering(cursor.getInt(2));
            folder.setLastUpdatedAt(cursor.getLong(3));
            folder.setCreatedAt(cursor.getLong(4));
            return folder;
         }
         return null;
      } catch (Exception e) {
         Logger.log(e);
         return null;
      }
    }

    @Override
    public List listAll() {
      try {
         return readAllFolders();
      } catch (Exception e) {
         Logger.log(e);
         // Any read failure collapses to the shared immutable empty list, so callers cannot tell
         // an error from an empty table and must not add to the result.
         return Collections.EMPTY_LIST;
      }
    }

    @Override
    public List listNames() {
      try {
         return readAllItems();
      } catch (Exception e) {
         Logger.log(e);
         return Collections.EMPTY_LIST;
      }
    }

   @Override
   public BookmarkItem getEntry(String itemId) {
      if (StringHelper.isEmpty(itemId)) {
         return null;
      }
      // Ordering and limit 1 are redundant for a primary-key lookup but harmless; a miss or an
      // error returns null.
      try (Cursor cursor = this.databaseProvider.getDatabase().query("bookmark_items", new String[]{"url","title","folder_id","ordering","last_updated_at","created_at"}, "_id = ?", new String[]{itemId}, null, null, "ordering", "1")) {
         enlargeCursorWindow(cursor);
         if (cursor.moveToNext()) {
            BookmarkItem item = new BookmarkItem();
            item.setId(itemId);
            item.setUrl(cursor.getString(0));
            item.setTitle(cursor.getString(1));
            item.setFolderId(StringHelper.normalize(cursor.getString(2)));
            item.setOrdering(cursor.getInt(3));
            item.setLastUpdatedAt(cursor.getLong(4));
            item.setCreatedAt(cursor.getLong(5));
            return item;
         }
         return null;
      } catch (Exception e) {
         Logger.log(e);
         return null;
      }
     }

   /**
    * Has no try/catch of its own, so query failures reach the caller; listNames, copyState and
    * getStore depend on that to log or abort.
    */
   public final List readAllItems() {
      List<BookmarkItem> result = new ArrayList<>();
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      // No ORDER BY, so row order is whatever SQLite returns and callers that compare snapshots do
      // so as sets.
      try (Cursor cursor = db.query("bookmark_items", new String[]{"_id","url","title","folder_id","ordering","last_updated_at","created_at"}, null, null, null, null, null)) {
         enlargeCursorWindow(cursor);

         while(cursor.moveToNext()) {
            BookmarkItem item = new BookmarkItem();
            item.setId(cursor.getString(0));
            item.setUrl(cursor.getString(1));
            item.setTitle(cursor.getString(2));
            item.setFolderId(StringHelper.normalize(cursor.getString(3)));
            item.setOrdering(cursor.getInt(4));
            item.setLastUpdatedAt(cursor.getLong(5));
            item.setCreatedAt(cursor.getLong(6));
            result.add(item);
         }
      }

      return result;
   }

   /**
    * Like readAllItems, throws instead of logging, and does not enlarge the cursor window.
    */
   public final List readAllFolders() {
      List<BookmarkEditEvent> result = new ArrayList<>();
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      try (Cursor cursor = db.query("bookmark_folders", new String[]{"_id","title","parent_folder_id","ordering","last_updated_at","created_at"}, null, null, null, null, null)) {
         while(cursor.moveToNext()) {
           BookmarkEditEvent folder = new BookmarkEditEvent();
           folder.setId(cursor.getString(0));
           folder.setTitle(cursor.getString(1));
           folder.setParentFolderId(StringHelper.normalize(cursor.getString(2)));
           folder.setOrdering(cursor.getInt(3));
           folder.setLastUpdatedAt(cursor.getLong(4));
           folder.setCreatedAt(cursor.getLong(5));
           result.add(folder);
         }
      }

      return result;
   }

   // True when a sync receipt exists for this state key and operation id.
   @Override
   public boolean updateValue(String stateKey, String operationId) {
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      // Creating the table first keeps this check working on databases where copyState has never
      // run.
      createSyncReceiptsTable(db);

      try (Cursor cursor = db.rawQuery("SELECT 1 FROM bookmark_sync_receipts WHERE state_key = ? AND operation_id = ?", new String[]{stateKey, operationId})) {
         return cursor.moveToFirst();
      }
   }


    @Override
    public boolean removeAll(List list) {
      if (list != null && !list.isEmpty()) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();
         int affected = 0;

         try {
            db.beginTransaction();

            for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
               Object obj = iterator.next();
               // A non-BookmarkItem element throws ClassCastException, which is caught below, so
               // nothing is committed and the result is false.
               BookmarkItem item = (BookmarkItem)obj;
               if (item != null && !StringHelper.isEmpty(item.getId()) && !StreamCopier.isBlank(item.getUrl())) {
                  ContentValues cv = new ContentValues();
                  cv.put("url", item.getUrl());
                  cv.put("title", item.getTitle());
                  cv.put("folder_id", item.getFolderId());
                  cv.put("ordering", item.getOrdering());
                  cv.put("last_updated_at", item.getLastUpdatedAt());
                  cv.put("created_at", item.getCreatedAt());
                  db.update("bookmark_items", cv, "_id = ?", new String[]{item.getId()});
                  // Counts items that passed the checks, not rows that matched; an id absent from
                  // the table still counts.
                  ++affected;
               }
            }

            db.setTransactionSuccessful();
         } catch (Exception e) {
            Logger.log(e);
         } finally {
            db.endTransaction();
         }

         // Example: three items where one has a blank url give affected 2, not 3, so false is
         // returned even though the other two updates were committed.
         return affected == list.size();
      } else {
         return false;
      }
    }

    @Override
    public boolean removeRecords(List list) {
      if (list != null && !list.isEmpty()) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();
         int affected = 0;

         try {
            db.beginTransaction();

            for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
               Object obj = iterator.next();
               BookmarkEditEvent folder = (BookmarkEditEvent)obj;
               if (folder != null && !StringHelper.isEmpty(folder.getId())) {
                  ContentValues cv = new ContentValues();
                  cv.put("title", folder.getTitle());
                  // Written as given, without the normalization insertFolder applies.
                  cv.put("parent_folder_id", folder.getParentFolderId());
                  cv.put("ordering", folder.getOrdering());
                  cv.put("last_updated_at", folder.getLastUpdatedAt());
                  cv.put("created_at", folder.getCreatedAt());
                  db.update("bookmark_folders", cv, "_id = ?", new String[]{folder.getId()});
                  ++affected;
               }
            }

            db.setTransactionSuccessful();
         } catch (Exception e) {
            Logger.log(e);
         } finally {
            db.endTransaction();
         }

         // An element skipped for a null or empty id makes this false while the updates to the
         // rest stay committed.
         return affected == list.size();
      } else {
         return false;
      }
    }

   @Override
   public boolean deleteRecord(BookmarkEditEvent data) {
      // Inserts data as a new folder placed after every existing folder, whatever its parent.
      if (data != null && !StringHelper.isEmpty(data.getId())) {
         boolean result = false;
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         try {
            db.beginTransaction();
            int maxOrder = 0;

            // The max is taken over all folders, not per parent; e.g. orders 0, 3 and 9 anywhere
            // give the new folder ordering 10.
            try (Cursor cursor = db.rawQuery("select max(ordering) from bookmark_folders", null)) {
               if (cursor.moveToNext()) {
                  maxOrder = cursor.getInt(0) + 1;
               }
            } catch (Exception e) {
               Logger.log(e);
            }

            data.setOrdering(maxOrder);
            ContentValues cv = new ContentValues();
            cv.put("_id", data.getId());
            cv.put("title", data.getTitle());
            cv.put("parent_folder_id", data.getParentFolderId());
            cv.put("ordering", data.getOrdering());
            cv.put("last_updated_at", data.getLastUpdatedAt());
            cv.put("created_at", data.getCreatedAt());
            // A clash on _id makes insert return -1, so result stays false while the transaction
            // still commits with no change.
            long rowId = db.insert("bookmark_folders", null, cv);
            if (rowId > 0L) {
               result = true;
            }

            db.setTransactionSuccessful();
         } catch (Exception e) {
            Logger.log(e);
         } finally {
            db.endTransaction();
         }

         return result;
      } else {
         return false;
      }
   }

    @Override
    public boolean isOpen() {
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      // Deletes every folder row and is true only when at least one was removed; items are not
      // touched, so their folder_id values can remain.
      return db.delete("bookmark_folders", null, null) > 0;
   }

   /**
    * Deletes the folders with the given ids in one transaction and returns true only after it
    * commits.
    */
   @Override
   public boolean existsAny(String... folderIds) {
      if (folderIds != null && folderIds.length != 0) {
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         try {
            db.beginTransaction();
            String[] ids = folderIds;
            int length = folderIds.length;

            for(int index = 0; index < length; ++index) {
               String folderId = ids[index];
               db.delete("bookmark_folders", "_id = ?", new String[]{folderId});
            }

            db.setTransactionSuccessful();
            return true;
         } catch (Exception e) {
            Logger.log(e);
         } finally {
            db.endTransaction();
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public boolean exists(String folderId) {
      if (StringHelper.isEmpty(folderId)) {
         return false;
      }
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      // Deletes the item whose _id equals the argument, from bookmark_items rather than the
      // folders table; true when a row was removed.
      return db.delete("bookmark_items", "_id = ?", new String[]{folderId}) > 0;
   }

    @Override
    public int countByName(String name) {
      if (name == null) {
         return 0;
      }
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      int count = 0;
      // An aggregate always returns one row, so the branch below always runs unless the query
      // fails; a failure is logged and 0 returned.
      try (Cursor cursor = db.rawQuery("SELECT MAX(ordering) FROM bookmark_folders WHERE parent_folder_id = ?", new String[]{name})) {
         if (cursor.moveToNext()) {
            count = cursor.getInt(0);
         }
         return count;
      } catch (Exception e) {
         Logger.log(e);
      }
      return count;
    }

    @Override
    public int countRows(String name) {
      if (name == null) {
         return 0;
      }
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      int count = 0;
      try (Cursor cursor = db.rawQuery("SELECT MAX(ordering) FROM bookmark_items WHERE folder_id = ?", new String[]{name})) {
         if (cursor.moveToNext()) {
            count = cursor.getInt(0);
         }
         return count;
      } catch (Exception e) {
         Logger.log(e);
      }
      return count;
    }

    @Override
    public Map getMapByNames(String... parentFolderIds) {
      if (parentFolderIds != null && parentFolderIds.length != 0) {
         // A single id uses a plain equality test; more ids use an IN list with one placeholder
         // per id so each is bound, never concatenated.
         String selection = parentFolderIds.length == 1 ? "parent_folder_id = ?" : "parent_folder_id in " + SqlQueryUtils.buildPlaceholders(parentFolderIds.length);
         try {
            String[] selectionArgs = parentFolderIds;
            SQLiteDatabase db = this.databaseProvider.getDatabase();

            try (Cursor cursor = db.query("bookmark_folders", new String[]{"parent_folder_id","COUNT(*)"}, selection, selectionArgs, "parent_folder_id", null, null)) {
               Map<String, Integer> countMap = new HashMap<>();

               while(cursor.moveToNext()) {
                  // Keys pass through normalizeKey; two raw parent values that map to the same key
                  // keep only the last group's count.
                  String folderId = StringHelper.normalizeKey(cursor.getString(0));
                  int count = cursor.getInt(1);
                  countMap.put(folderId, count);
               }

               return countMap;
            }
         } catch (Exception e) {
            Logger.log(e);
         }

         // Errors return the shared immutable empty map, so callers cannot tell a failure from
         // having no children.
         return Collections.EMPTY_MAP;
      } else {
         try {
            // With no ids the selection is null, so the GROUP BY runs over every folder and yields
            // counts for all parents.
            String selection = null;
            String[] selectionArgs = null;
            SQLiteDatabase db = this.databaseProvider.getDatabase();

            try (Cursor cursor = db.query("bookmark_folders", new String[]{"parent_folder_id","COUNT(*)"}, selection, selectionArgs, "parent_folder_id", null, null)) {
               Map<String, Integer> countMap = new HashMap<>();

               while(cursor.moveToNext()) {
                  String folderId = StringHelper.normalizeKey(cursor.getString(0));
                  int count = cursor.getInt(1);
                  countMap.put(folderId, count);
               }

               return countMap;
            }
         } catch (Exception e) {
            Logger.log(e);
         }

         return Collections.EMPTY_MAP;
      }
   }

   @Override
   public Map getMapForNames(String... folderIds) {
      if (folderIds != null && folderIds.length != 0) {
         String selection = folderIds.length == 1 ? "folder_id = ?" : "folder_id in " + SqlQueryUtils.buildPlaceholders(folderIds.length);
         try {
            String[] selectionArgs = folderIds;
            SQLiteDatabase db = this.databaseProvider.getDatabase();

            try (Cursor cursor = db.query("bookmark_items", new String[]{"folder_id", "COUNT(*)"}, selection, selectionArgs, "folder_id", null, null)) {
               Map<String, Integer> countMap = new HashMap<>();

               while (cursor.moveToNext()) {
                  String folderId = StringHelper.normalizeKey(cursor.getString(0));
                  int count = cursor.getInt(1);
                  countMap.put(folderId, count);
               }

               return countMap;
            }
         } catch (Exception e) {
            Logger.log(e);
         }

         return Collections.EMPTY_MAP;
      } else {
         try {
            // No ids means no filter: counts are returned for every folder_id found among items.
            String selection = null;
            String[] selectionArgs = null;
            SQLiteDatabase db = this.databaseProvider.getDatabase();

            try (Cursor cursor = db.query("bookmark_items", new String[]{"folder_id", "COUNT(*)"}, selection, selectionArgs, "folder_id", null, null)) {
               Map<String, Integer> countMap = new HashMap<>();

               while (cursor.moveToNext()) {
                  String folderId = StringHelper.normalizeKey(cursor.getString(0));
                  int count = cursor.getInt(1);
                  countMap.put(folderId, count);
               }

               return countMap;
            }
         } catch (Exception e) {
            Logger.log(e);
         }

         return Collections.EMPTY_MAP;
      }
   }

   @Override
   public List listForKey(String parentFolderId) {
      // Null returns the shared empty list; a query failure instead returns the list built so far,
      // possibly partial.
      if (parentFolderId == null) {
         return Collections.EMPTY_LIST;
      }
      List<BookmarkEditEvent> result = new ArrayList<>();
      try {
         SQLiteDatabase db = this.databaseProvider.getDatabase();
         try (Cursor cursor = db.query("bookmark_folders", new String[]{"_id","title","ordering","last_updated_at","created_at"}, "parent_folder_id = ?", new String[]{parentFolderId}, null, null, null)) {
            while(cursor.moveToNext()) {
               BookmarkEditEvent folder = new BookmarkEditEvent();
               folder.setId(cursor.getString(0));
               folder.setTitle(cursor.getString(1));
               // The parent id is taken from the argument rather than read back, which is why the
               // column is not selected.
               folder.setParentFolderId(parentFolderId);
               folder.setOrdering(cursor.getInt(2));
               folder.setLastUpdatedAt(cursor.getLong(3));
               folder.setCreatedAt(cursor.getLong(4));
               result.add(folder);
            }
         }
      } catch (Exception e) {
         Logger.log(e);
      }
      return result;
   }

   @Override
   public List listByPrefix(String folderId) {
   if (folderId == null) {
      return Collections.EMPTY_LIST;
   }
      List<BookmarkItem> result = new ArrayList<>();
      try {
         SQLiteDatabase db = this.databaseProvider.getDatabase();
         // Matches folder_id by exact equality, not by prefix, and returns rows in unspecified
         // order.
         try (Cursor cursor = db.query("bookmark_items", new String[]{"_id","url","title","ordering","last_updated_at","created_at"}, "folder_id = ?", new String[]{folderId}, null, null, null)) {
            enlargeCursorWindow(cursor);

            while(cursor.moveToNext()) {
               BookmarkItem item = new BookmarkItem();
               item.setId(cursor.getString(0));
               item.setUrl(cursor.getString(1));
               item.setTitle(cursor.getString(2));
               // As in listForKey, the folder id is copied from the argument, so it skips the
               // normalize step other readers apply.
               item.setFolderId(folderId);
               item.setOrdering(cursor.getInt(3));
               item.setLastUpdatedAt(cursor.getLong(4));
               item.setCreatedAt(cursor.getLong(5));
               result.add(item);
            }
         }
      } catch (Exception e) {
         Logger.log(e);
      }
      return result;
   }


   @Override
   public List queryEntriesPage(String keyword, String[] parentFolderIds, int timestamp) {
      // The keyword clause covers title and url; a null result from buildLikeClause ends the
      // search with an empty list.
      TaggedPair like = SqlQueryUtils.buildLikeClause(keyword, "title", "url");
      if (like == null) {
         return Collections.EMPTY_LIST;
      }
      List<BookmarkItem> result = new ArrayList<>();

      String selection;
      String[] selectionArgs;
      if (parentFolderIds != null && parentFolderIds.length > 0) {
         // The keyword clause is wrapped in parentheses so any OR inside it stays under the folder
         // filter.
         selection = "folder_id in " + SqlQueryUtils.buildPlaceholders(parentFolderIds.length) + " and (" + (String) like.first + ")";
         // Folder ids come first and keyword arguments second, matching the placeholder order in
         // the selection string.
         selectionArgs = (String[]) ArrayHelper.concat(parentFolderIds, (String[]) like.second);
      } else {
         selection = (String) like.first;
         selectionArgs = (String[]) like.second;
      }

      try {
         SQLiteDatabase db = this.databaseProvider.getDatabase();
         // The timestamp argument is used as a row limit; zero or negative means unlimited, e.g.
         // 20 becomes LIMIT 20.
         String limit = timestamp <= 0 ? null : String.valueOf(timestamp);

         try (Cursor cursor = db.query("bookmark_items", new String[]{"_id","url","title","folder_id","ordering","last_updated_at","created_at"}, selection, selectionArgs, null, null, null, limit)) {
            enlargeCursorWindow(cursor);

            while(cursor.moveToNext()) {
               BookmarkItem item = new BookmarkItem();
               item.setId(cursor.getString(0));
               item.setUrl(cursor.getString(1));
               item.setTitle(cursor.getString(2));
               item.setFolderId(StringHelper.normalize(cursor.getString(3)));
               item.setOrdering(cursor.getInt(4));
               item.setLastUpdatedAt(cursor.getLong(5));
               item.setCreatedAt(cursor.getLong(6));
               result.add(item);
            }
         }
      } catch (Exception e) {
         Logger.log(e);
      }

      return result;
   }


   @Override
   public BookmarkItem findEntry(String url) {

      final String[] urlArgs;
      if (!StreamCopier.isBlank(url)) {
         // The url is expanded by buildHostVariants into several candidate strings, and any stored
         // url equal to one of them matches.
         urlArgs = SqlQueryUtils.buildHostVariants(url);
      } else {
         return null;
      }

      try {
         SQLiteDatabase db = this.databaseProvider.getDatabase();

         String selection = "url in " + SqlQueryUtils.buildPlaceholders(urlArgs.length);

         // Among several matches, the one with the lowest ordering wins.
         try (Cursor cursor = db.query("bookmark_items", new String[]{"_id","url","title","folder_id","ordering","last_updated_at","created_at"}, selection, urlArgs, null, null, "ordering", "1")) {
            enlargeCursorWindow(cursor);
            if (!cursor.moveToNext()) {
               return null;
            }

            BookmarkItem item = new BookmarkItem();
            item.setId(cursor.getString(0));
            item.setUrl(cursor.getString(1));
            item.setTitle(cursor.getString(2));
            item.setFolderId(StringHelper.normalize(cursor.getString(3)));
            item.setOrdering(cursor.getInt(4));
            item.setLastUpdatedAt(cursor.getLong(5));
            item.setCreatedAt(cursor.getLong(6));
            return item;
         }
      } catch (Exception e) {
         Logger.log(e);
         return null;
      }
   }

   @Override
   public List queryEntries(String keyword, String[] parentFolderIds, int timestamp) {
      if (keyword != null) {
         String trimmed = keyword.trim();
         if (!trimmed.isEmpty()) {
            List<BookmarkEditEvent> result = new ArrayList<>();

            String selection;
            String[] selectionArgs;

            // The two patterns together match the keyword anywhere: "%_kw%" needs at least one
            // character before it and "kw%" covers the start. For "news", "Daily news" matches the
            // first and "News today" the second, since SQLite LIKE ignores ASCII case. % or _
            // typed in the keyword act as wildcards.
            String pattern = "%_" + trimmed + "%";
            final String patternPrefix = trimmed + "%";


            if (parentFolderIds != null && parentFolderIds.length != 0) {
               // The OR is parenthesised so both title patterns stay limited to the listed
               // parents.
               selection = "parent_folder_id in " + SqlQueryUtils.buildPlaceholders(parentFolderIds.length) + " and (title like ? or title like ?)";
               // copyOf pads with two null slots, which are then filled with the patterns to match
               // the two trailing placeholders.
               selectionArgs = Arrays.copyOf(parentFolderIds, parentFolderIds.length + 2);
               selectionArgs[parentFolderIds.length] = pattern;
               selectionArgs[parentFolderIds.length + 1] = patternPrefix;
            } else {
               selection = "title like ? or title like ?";
               selectionArgs =  new String[]{pattern, patternPrefix};
            }

            try {
               SQLiteDatabase db = this.databaseProvider.getDatabase();
               String limit = timestamp <= 0 ? null : String.valueOf(timestamp);
               try (Cursor cursor = db.query("bookmark_folders", new String[]{"_id","title","parent_folder_id","ordering","last_updated_at","created_at"}, selection, selectionArgs, null, null, null, limit)) {
                  while(cursor.moveToNext()) {
                    BookmarkEditEvent folder = new BookmarkEditEvent();
                    folder.setId(cursor.getString(0));
                    folder.setTitle(cursor.getString(1));
                    folder.setParentFolderId(StringHelper.normalize(cursor.getString(2)));
                    folder.setOrdering(cursor.getInt(3));
                    folder.setLastUpdatedAt(cursor.getLong(4));
                    folder.setCreatedAt(cursor.getLong(5));
                    result.add(folder);
                  }
               }
               return result;
            } catch (Exception e) {
               Logger.log(e);
               // On failure the folders read so far are returned rather than an empty list.
               return result;
            }
         } else {
            return Collections.EMPTY_LIST;
         }
      } else {
         return Collections.EMPTY_LIST;
      }
   }

   @Override
   public void copyState(TaggedPair before, TaggedPair after, String stateKey, String operationId) {
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      db.beginTransaction();

      try {
         // Compared as sets, so row order and duplicates are ignored and equality depends on the
         // models' equals and hashCode; before.first holds folders and before.second holds items.
         if (!(new HashSet((Collection)before.first)).equals(new HashSet(this.readAllFolders())) || !(new HashSet((Collection)before.second)).equals(new HashSet(this.readAllItems()))) {
            // There is no catch, so this exception reaches the caller after finally rolls the
            // transaction back.
            throw new IllegalStateException("Bookmarks changed during sync");
         }

         // Both tables are emptied before inserting, so any row missing from after is gone once
         // this commits.
         db.delete("bookmark_items", null, null);
         db.delete("bookmark_folders", null, null);
         Iterator iterator = ((List)after.first).iterator();

         while(iterator.hasNext()) {
            BookmarkEditEvent f = (BookmarkEditEvent)iterator.next();
            // insertOrThrow means one duplicate id in after aborts and rolls back the whole
            // replacement.
            insertFolder(db, f);
         }

         iterator = ((List)after.second).iterator();

         while(iterator.hasNext()) {
            BookmarkItem i = (BookmarkItem)iterator.next();
            insertItem(db, i);
         }

         createSyncReceiptsTable(db);
         // INSERT OR REPLACE keeps one receipt per state key, so a later operation id for the same
         // key overwrites the earlier one.
         db.execSQL("INSERT OR REPLACE INTO bookmark_sync_receipts (state_key, operation_id) VALUES (?, ?)", new Object[]{stateKey, operationId});
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

   }

   @Override
   public TaggedPair getStore() {
      SQLiteDatabase db = this.databaseProvider.getDatabase();
      // Both reads share one transaction so folders and items come from the same database state;
      // it is never marked successful, but nothing was written, so ending it discards nothing.
      db.beginTransaction();

      TaggedPair snapshot;
      try {
         // First holds folders and second holds items, the shape copyState expects for before.
         snapshot = TaggedPair.of(this.readAllFolders(), this.readAllItems());
      } finally {
         db.endTransaction();
      }

      return snapshot;
   }

   // Replaces the given folders and items by id and returns how many were written.
   @Override
   public int countIntersection(List folders, List items) {
      // Only when both lists are null or empty does it return 0 without opening a transaction.
      if ((folders == null || folders.isEmpty()) && (items == null || items.isEmpty())) {
         return 0;
      } else {
         SQLiteDatabase db = this.databaseProvider.getDatabase();
         int affected = 0;

         try {
            db.beginTransaction();
            Iterator iterator;
            if (folders != null) {
               iterator = folders.iterator();

               while(iterator.hasNext()) {
                  Object obj = iterator.next();
                  // A null element or a non-folder throws here, which the catch below turns into 0
                  // with every write rolled back.
                  BookmarkEditEvent folder = (BookmarkEditEvent)obj;
                  if (StringHelper.isEmpty(folder.getId())) {
                     continue;
                  }

                  // Delete then insert acts as an upsert by id, with insertFolder normalizing the
                  // parent id on the way in.
                  db.delete("bookmark_folders", "_id = ?", new String[]{folder.getId()});
                  insertFolder(db, folder);
                  ++affected;
               }
            }

            if (items != null) {
               iterator = items.iterator();

               while(iterator.hasNext()) {
                  Object obj = iterator.next();
                  BookmarkItem item = (BookmarkItem)obj;
                  if (StringHelper.isEmpty(item.getId()) || StreamCopier.isBlank(item.getUrl())) {
                     continue;
                  }

                  // Besides the same id, an item with the same url in the same normalized folder
                  // is removed, so an incoming copy with a new id replaces it instead of sitting
                  // next to it.
                  db.delete("bookmark_items", "_id = ? OR (url = ? AND folder_id = ?)", new String[]{item.getId(), item.getUrl(), StringHelper.normalize(item.getFolderId())});
                  insertItem(db, item);
                  ++affected;
               }
            }

            db.setTransactionSuccessful();
            // Counts list entries written, not rows deleted; e.g. two folders with one empty id
            // plus three valid items give 4.
            return affected;
         } catch (Exception e) {
            Logger.logError(e);
            return 0;
         } finally {
            db.endTransaction();
         }
      }
   }

}

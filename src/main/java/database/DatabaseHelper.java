package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.bookmark3.SqliteBookmarkDao;
import app.data.conf.DomainConfigStore;
import app.data.history.SqliteHistoryDao;
import app.favorites.SqliteFavoriteDao;
import app.restore.SqliteTabStore;
import app.settings3.SqliteSettingsDao;
import unnamed.AddonStore;

/**
 * The app's own database: bookmarks, settings, history, tabs, favorites, site configuration and
 * add-ons, one table set per store. Each store creates its tables and upgrades them from older
 * versions; this helper only calls them in turn.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "browser.db";
    /**
     * One above the newest version any store's upgrade step checks for (tabs: 10 or earlier).
     */
    public static final int VERSION = 11;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public SQLiteDatabase get() {
        return getDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SqliteBookmarkDao.createTables(db);
        SqliteSettingsDao.createTable(db);
        SqliteHistoryDao.createTable(db);
        SqliteTabStore.createTable(db);
        SqliteFavoriteDao.createTable(db);
        DomainConfigStore.createTable(db);
        AddonStore.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SqliteBookmarkDao.onUpgrade(db, oldVersion, newVersion);
        SqliteSettingsDao.createTableOnUpgrade(db, oldVersion, newVersion);
        SqliteHistoryDao.migrate(db, oldVersion, newVersion);
        SqliteTabStore.onUpgrade(db, oldVersion, newVersion);
        SqliteFavoriteDao.upgradeTable(db, oldVersion, newVersion);
        DomainConfigStore.upgradeTable(db, oldVersion, newVersion);
        AddonStore.upgradeTable(db, oldVersion, newVersion);
    }
}

package mark.via.data.backup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import app.di.AppAccessor;
import mark.via.browser.SharedHolder;

@RunWith(RobolectricTestRunner.class)
public class ZipBackupManagerTest {

    // A backup of settings and bookmarks holds settings.txt and bookmarks.html, and restoring it
    // brings back a bookmark deleted after the backup.
    @Test
    public void backupArchiveRestoresTheBookmarks() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        BookmarkRepository bookmarks = AppAccessor.getSearchEngine();
        ZipBackupManager manager = new ZipBackupManager(context, AppAccessor.getPreferences(), AppAccessor.getRepository(),
                AppAccessor.getDataStore(), SharedHolder.getSettings().getScriptDao(), AppAccessor.getProfileRepository(),
                bookmarks, AppAccessor.getAdBlocker(), AppAccessor.getContentBlocker());
        bookmarks.updateItem(new BookmarkItem("1", "https://example.org/", "Example", "", 0, 1000L, 1000L));

        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        assertTrue(manager.writeBackup(archive, 1 | 2, null));
        Set<String> names = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive.toByteArray()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.contains("settings.txt"));
        assertTrue(names.contains("bookmarks.html"));

        bookmarks.clearAll();
        assertEquals(ZipBackupManager.RestoreResult.SUCCESS, manager.restoreBackup(new ByteArrayInputStream(archive.toByteArray()), null));
        assertEquals("https://example.org/", bookmarks.getAllItems().get(0).getUrl());
    }

    // The settings backup keeps which entry of each kind (types 1 and 2) is chosen: restoring
    // chooses them again.
    @Test
    public void settingsBackupKeepsTheChosenEntries() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        app.storage.WebViewSettings settings = AppAccessor.getPreferences();
        ZipBackupManager manager = new ZipBackupManager(context, settings, AppAccessor.getRepository(),
                AppAccessor.getDataStore(), SharedHolder.getSettings().getScriptDao(), AppAccessor.getProfileRepository(),
                AppAccessor.getSearchEngine(), AppAccessor.getAdBlocker(), AppAccessor.getContentBlocker());
        AppAccessor.getRepository().getDataSource().insertAll(java.util.Arrays.asList(
                new app.settings3.SettingsData(1, "One", "https://one.example/", 1),
                new app.settings3.SettingsData(2, "Two", "https://two.example/", 2)));
        settings.setSelectedTypeOneId(1);
        settings.setSelectedTypeTwoId(2);

        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        assertTrue(manager.writeBackup(archive, 1, null));
        settings.setSelectedTypeOneId(0);
        settings.setSelectedTypeTwoId(0);
        assertEquals(ZipBackupManager.RestoreResult.SUCCESS, manager.restoreBackup(new ByteArrayInputStream(archive.toByteArray()), null));
        app.settings3.SettingsDao entries = AppAccessor.getRepository().getDataSource();
        assertEquals(entries.getByContentAndType("https://one.example/", 1).getId(), settings.getSelectedItemId());
        assertEquals(entries.getByContentAndType("https://two.example/", 2).getId(), settings.getSelectedTypeTwoId());
    }
}

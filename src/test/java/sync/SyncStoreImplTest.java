package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import app.di.AppAccessor;
import sync.webdav.SyncingConfig;
import sync.webdav.WebDavConfig;
import webdavserver.LocalWebDavServer;

@RunWith(RobolectricTestRunner.class)
public class SyncStoreImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalWebDavServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    // Bookmarks go up to the user's WebDAV server as Via/bookmarks.html and a download puts them
    // back after they were lost locally; the saved account reads back through a new store.
    @Test
    public void bookmarksMakeTheRoundTripThroughWebDav() throws Exception {
        File root = folder.newFolder("dav");
        server = new LocalWebDavServer(root, "alice", "s3cret");
        server.start();
        Context context = ApplicationProvider.getApplicationContext();
        String config = new File(folder.getRoot(), "syncing/storages.txt").getPath();
        String temp = new File(folder.getRoot(), "syncing/temp").getPath();
        SyncStoreImpl store = new SyncStoreImpl(context, 1, 0, config, temp);
        SyncingConfig account = new SyncingConfig("abcd", 1, 1, new WebDavConfig(server.getUrl(), "alice", "s3cret", false, null));
        account.setSyncMode(SyncStoreImpl.BOOKMARKS);
        store.saveConfig(account);
        BookmarkRepository bookmarks = AppAccessor.getSearchEngine();
        bookmarks.updateItem(new BookmarkItem("1", "https://example.org/", "Example", "", 0, 1000L, 1000L));

        assertTrue(store.sync(true).isEmpty());
        String remote = new String(Files.readAllBytes(new File(root, "Via/bookmarks.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(remote.contains("https://example.org/"));

        bookmarks.clearAll();
        SyncStoreImpl again = new SyncStoreImpl(context, 1, 0, config, temp);
        assertEquals("alice", ((WebDavConfig) again.getConfig().getStorageConfig()).getRunAt());
        assertTrue(again.download(true).isEmpty());
        assertEquals("https://example.org/", bookmarks.getAllItems().get(0).getUrl());
        assertTrue(again.getLastSyncTime() > 0);
    }
}

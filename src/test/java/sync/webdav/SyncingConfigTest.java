package sync.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncingConfigTest {
    // The AES key (16 bytes) and IV (16 bytes) the sync store passes.
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    // A saved WebDAV account keeps its user and password encrypted and reads back whole with the
    // same secrets; only type 1 (WebDAV) is read back.
    @Test
    public void savedAccountKeepsCredentialsEncrypted() throws Exception {
        SyncingConfig config = new SyncingConfig("main", 1, 0,
                new WebDavConfig("https://dav.example/remote.php/dav", "alice", "s3cret", true, "/Via"));
        config.setEnabled(true);
        config.setSyncMode(0x20);

        JSONObject json = config.toJson(KEY, IV);
        assertFalse(json.toString().contains("s3cret"));
        assertFalse(json.toString().contains("alice"));

        SyncingConfig read = SyncingConfig.fromJson(new JSONObject(json.toString()), KEY, IV);
        WebDavConfig webDav = (WebDavConfig) read.getStorageConfig();
        assertTrue(read.isEnabled());
        assertEquals(0x20, read.getSyncMode());
        assertEquals("https://dav.example/remote.php/dav/", webDav.getExcludes());
        assertEquals("alice", webDav.getRunAt());
        assertEquals("s3cret", webDav.getIncludes());
        assertTrue(webDav.isDigestAuth());
        assertFalse(webDav.isIncomplete());

        json.put("type", 2);
        assertNull(SyncingConfig.fromJson(json, KEY, IV));
    }
}

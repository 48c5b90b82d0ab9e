package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxySettingsTest {

    // The proxy screen's settings are saved to their file and read back by a new instance
    // (a URL holding '=' keeps its value); the loaded state counts as saved.
    @Test
    public void savedSettingsLoadIntoNewInstance() throws Exception {
        File file = new File(java.nio.file.Files.createTempDirectory("proxy").toFile(), "proxy/config.txt");
        ProxySettings settings = new ProxySettings(file.getPath());
        settings.setEnabled(true);
        settings.setProxyUrl("http://127.0.0.1:8080/?a=b");
        settings.addBypassRule("*.example.com");
        settings.save();

        ProxySettings loaded = new ProxySettings(file.getPath());
        loaded.load();
        assertTrue(loaded.isEnabled());
        assertEquals("http://127.0.0.1:8080/?a=b", loaded.getProxyUrl());
        assertEquals(Collections.singleton("*.example.com"), loaded.getBypassRules());
        assertFalse(loaded.isDirty());
    }
}

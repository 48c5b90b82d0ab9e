package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.script.SyncManager;
import app.script2.Script;
import app.storage.WebViewSettings;
import mark.via.BrowserApp;
import mark.via.browser.SharedHolder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class BackgroundJobsTest {

    private static String script(String version, String url) {
        return "// ==UserScript==\n// @name Updated\n// @namespace jobs\n// @version " + version
                + "\n// @match https://jobs.example/*\n// @downloadURL " + url + "\n// ==/UserScript==\n";
    }

    // The background jobs the app schedules at its start check the user scripts once their update
    // interval has passed: a script older than that is fetched from its download URL again and
    // replaced by the newer version.
    @Test
    public void dueScriptUpdateReplacesTheScript() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/updated.user.js").toString();
        server.enqueue(new MockResponse().setBody(script("2.0", url)));
        try {
            WebViewSettings settings = AppAccessor.getPreferences();
            settings.putLong("scripts", 86400000L);
            SyncManager dao = SharedHolder.getSettings().getScriptDao();
            Script old = Script.create(script("1.0", url), url);
            old.getMeta().setLastUpdatedAt(0);
            int id = dao.getSyncFlags(old);

            BackgroundJobs.scheduleWork(ApplicationProvider.getApplicationContext(), true);
            Ui.waitFor(() -> "2.0".equals(dao.getEntryById(id).getVersion()));

            assertEquals("2.0", dao.getEntryById(id).getVersion());
            Ui.waitFor(() -> settings.getLastUpdateTime("scripts") > 0);
            assertTrue(settings.getLastUpdateTime("scripts") > 0);
        } finally {
            server.shutdown();
        }
    }
}

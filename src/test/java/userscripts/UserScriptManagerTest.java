package userscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.script.LocalScriptDataSource;
import app.script.ScriptManager;
import app.script2.Script;
import app.script2.ScriptPattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserScriptManagerTest {

    // A stored script runs on the pages its @match names, not on those its @exclude names, and
    // a manager reloaded from the store still finds it.
    @Test
    public void scriptIsMatchedToTheUrlsItsRulesName() {
        LocalScriptDataSource store = new LocalScriptDataSource(ApplicationProvider.getApplicationContext());
        ScriptManager manager = new ScriptManager(store);
        Script script = Script.create("// ==UserScript==\n"
                + "// @name Dark pages\n"
                + "// @namespace example\n"
                + "// @match https://example.com/*\n"
                + "// @exclude https://example.com/login*\n"
                + "// ==/UserScript==\n"
                + "document.body.style.background = 'black';\n", "https://scripts.example/dark.user.js");
        assertTrue(manager.getSyncFlags(script) > 0);
        UserScriptManager scripts = new UserScriptManagerImpl(manager);

        List found = scripts.findByUrl("https://example.com/news");
        assertEquals(1, found.size());
        assertEquals(script.getScriptId(), ((ScriptPattern) found.get(0)).getScriptId());
        assertNull(scripts.findByUrl("https://example.com/login?next=/"));
        assertNull(scripts.findByUrl("https://example.org/news"));

        ScriptManager reloaded = new ScriptManager(store);
        reloaded.reload();
        assertEquals(1, new UserScriptManagerImpl(reloaded).findByUrl("https://example.com/").size());
        store.close();
    }
}

package userscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import app.list.CheckableItemView;
import app.script2.ScriptMeta;
import mark.via.BrowserApp;
import mark.via.browser.SharedHolder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ScriptListFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String script(String version) {
        return "// ==UserScript==\n// @name Imported\n// @namespace test\n// @version " + version
                + "\n// @match https://list.example/*\n// @homepageURL https://home.example/greeter\n// @downloadURL " + server.url("/greeter.user.js")
                + "\n// ==/UserScript==\ndocument.title = 'hi';\n";
    }

    /** The script list, opened as the settings screen opens it. */
    private ScriptListFragment openList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.show(activity, ScriptListFragment.class, null);
        Ui.waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        return (ScriptListFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The row of the script with this name (-1 when none is listed). */
    private static int scriptRow(ScriptListFragment list, String name) {
        for (int i = 0; i < list.adapter.getItems().size(); i++) {
            Object item = list.adapter.getItems().get(i);
            if (item instanceof ScriptItem && name.equals(((ScriptItem) item).getScript().getName())) return i;
        }
        return -1;
    }

    /** Taps OK in the next dialog that the given one is not. */
    private void confirmNext(Dialog previous) {
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
    }

    // A script added from its URL is listed and runs on the pages its rules name; its box turns
    // it off, and delete takes it out of the list and the store.
    @Test
    public void addsFromUrlTogglesAndDeletes() {
        server.enqueue(new MockResponse().setBody(script("1.0")));
        ScriptListFragment list = openList();

        list.importFromUrlDialog();
        Dialog urlDialog = ShadowDialog.getLatestDialog();
        Ui.dialogEdits().get(0).setText(server.url("/greeter.user.js").toString());
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        // The install dialog names the script's version.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != urlDialog);
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Install message: Imported, 1.0"));
        confirmNext(urlDialog);
        Ui.waitFor(() -> scriptRow(list, "Imported") >= 0);

        int row = scriptRow(list, "Imported");
        ScriptMeta added = ((ScriptItem) list.adapter.getItems().get(row)).getScript();
        assertEquals("Imported", added.getName());
        assertNotNull(SharedHolder.getSettings().findByUrl("https://list.example/page"));

        RecyclerView recycler = list.recyclerView;
        Ui.row(recycler, row).itemView.findViewById(CheckableItemView.checkboxId).performClick();
        assertFalse(list.scriptDao.getEntryById(added.getId()).isEnabled());
        assertNull(SharedHolder.getSettings().findByUrl("https://list.example/page"));

        list.confirmDelete(row, added);
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        Ui.waitFor(() -> list.scriptDao.getEntryById(added.getId()) == null);
        assertEquals(-1, scriptRow(list, "Imported"));
        assertNull(list.scriptDao.getEntryById(added.getId()));
    }

    // Check updates fetches an enabled script's download URL and replaces it with the newer
    // version, under the same id.
    @Test
    public void checkUpdatesReplacesWithTheNewerVersion() {
        server.enqueue(new MockResponse().setBody(script("1.1")));
        int id = SharedHolder.getSettings().getScriptDao()
                .getSyncFlags(app.script2.Script.create(script("1.0"), server.url("/greeter.user.js").toString()));
        for (Object other : SharedHolder.getSettings().getScriptDao().listConfigs()) {
            // Only this script is offered (scripts of other tests may share the store).
            if (((ScriptMeta) other).getId() != id) SharedHolder.getSettings().getScriptDao().setFlag(((ScriptMeta) other).getId(), false);
        }
        ScriptListFragment list = openList();
        Ui.waitFor(() -> scriptRow(list, "Imported") >= 0);

        list.checkUpdates();
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        Ui.waitFor(() -> "1.1".equals(((ScriptItem) list.adapter.getItems().get(scriptRow(list, "Imported"))).getScript().getVersion()));

        assertEquals("1.1", list.scriptDao.getEntryById(id).getVersion());
        assertEquals("1.1", ((ScriptItem) list.adapter.getItems().get(scriptRow(list, "Imported"))).getScript().getVersion());

        // Its homepage item opens the homepage the script names.
        list.openHomepage(list.scriptDao.getEntryById(id));
        assertEquals("https://home.example/greeter", shadowOf(list.requireActivity()).getNextStartedActivity().getDataString());
    }

    // A file whose read fails after the header gives no text, so no cut-off script is offered
    // for install.
    @Test
    public void aReadThatFailsGivesNoText() throws Exception {
        InputStream cutOff = new SequenceInputStream(new ByteArrayInputStream(script("3.0").getBytes("UTF-8")), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        });
        assertEquals("", new ScriptListFragment().readScriptHeader(cutOff).blockingGet());
    }

    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        if (!(view instanceof android.view.ViewGroup)) return false;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    // A script picked from a file through the add menu's import is installed the same way.
    @Test
    public void addsFromAFile() throws Exception {
        File file = new File(context.getFilesDir(), "picked.user.js");
        Files.write(file.toPath(), script("2.0").replace("@name Imported", "@name Picked").getBytes("UTF-8"));
        ScriptListFragment list = openList();

        list.pickLocalFile();
        ShadowActivity activity = shadowOf(list.requireActivity());
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        confirmNext(null);
        Ui.waitFor(() -> scriptRow(list, "Picked") >= 0);

        assertEquals("2.0", ((ScriptItem) list.adapter.getItems().get(scriptRow(list, "Picked"))).getScript().getVersion());
    }
}

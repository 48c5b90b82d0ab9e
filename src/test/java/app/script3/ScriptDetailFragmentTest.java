package app.script3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.list.TextItem;
import app.resources.ids.ResourceIds;
import app.script.SyncManager;
import app.script2.Script;
import mark.via.BrowserApp;
import mark.via.browser.SharedHolder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testing.Ui;
import userscripts.ScriptEditorFragment;
import userscripts.ScriptItem;
import userscripts.ScriptListFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ScriptDetailFragmentTest {

    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static int rowOf(List<?> items, Class<?> type) {
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.get(i))) return i;
        }
        return -1;
    }

    private static int scriptRow(List<?> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ScriptItem && ((ScriptItem) items.get(i)).getScript().getId() == id) return i;
        }
        return -1;
    }

    /** The list opened as the settings screen opens it; a tap on the script's row opens its detail. */
    private static ScriptDetailFragment openDetail(FragmentActivity activity, int id) {
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.show(activity, ScriptListFragment.class, null);
        Ui.waitFor(() -> top(activity) instanceof ScriptListFragment
                && scriptRow(((ScriptListFragment) top(activity)).adapter.getItems(), id) >= 0);
        ScriptListFragment list = (ScriptListFragment) top(activity);
        Ui.row(list.recyclerView, scriptRow(list.adapter.getItems(), id)).itemView.performClick();
        Ui.waitFor(() -> top(activity) instanceof ScriptDetailFragment
                && ((ScriptDetailFragment) top(activity)).viewModel.getRefreshEvent().getValue() != null);
        return (ScriptDetailFragment) top(activity);
    }

    // Tapping a listed script opens its detail; an include added there is kept as the user's
    // rule and makes the script run on that site; the editor saves new code under the same id and
    // the detail shows it.
    @Test
    public void detailAddsAnIncludeAndTheEditorSavesTheCode() {
        Context context = ApplicationProvider.getApplicationContext();
        SyncManager dao = SharedHolder.getSettings().getScriptDao();
        int id = dao.getSyncFlags(Script.create("// ==UserScript==\n// @name Detailed\n// @namespace test\n"
                + "// @match https://detail.example/*\n// ==/UserScript==\n", null));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScriptDetailFragment detail = openDetail(activity, id);
        assertEquals(new HttpCall("https://detail.example/*", true, false),
                detail.adapter.getItems().get(rowOf(detail.adapter.getItems(), HttpCall.class)));
        assertNull(SharedHolder.getSettings().findByUrl("https://added.example/"));

        int add = rowOf(detail.adapter.getItems(), TextItem.class);
        Ui.row(detail.recyclerView, add).itemView.performClick();
        Ui.dialogEdits().get(0).setText("https://added.example/*");
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        Ui.waitFor(() -> detail.adapter.getItems().contains(new HttpCall("https://added.example/*", true, true)));
        assertTrue(detail.adapter.getItems().contains(new HttpCall("https://added.example/*", true, true)));
        assertNotNull(SharedHolder.getSettings().findByUrl("https://added.example/"));

        detail.openEditor();
        Ui.waitFor(() -> top(activity) instanceof ScriptEditorFragment
                && ((ScriptEditorFragment) top(activity)).codeEdit.length() > 0);
        ScriptEditorFragment editor = (ScriptEditorFragment) top(activity);
        EditText code = editor.codeEdit;
        code.setText(code.getText().toString().replace("@name Detailed", "@name Welcome"));
        editor.save();
        Ui.waitFor(() -> top(activity) == detail && "Welcome".equals(detail.viewModel.getScript().getName()));
        assertEquals("Welcome", dao.getEntryById(id).getName());
        assertEquals("Welcome", detail.viewModel.getScript().getName());
    }

    // The script's @require file is listed under it; one not on the disk shows as missing, and
    // the detail's action fetches it again from its URL.
    @Test
    public void missingRequiredFileIsFetchedAgain() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("window.lib = 1;"));
        server.start();
        try {
            String lib = server.url("/lib.js").toString();
            int id = SharedHolder.getSettings().getScriptDao().getSyncFlags(Script.create("// ==UserScript==\n"
                    + "// @name Required\n// @namespace files\n// @match https://files.example/*\n// @require " + lib
                    + "\n// ==/UserScript==\n", null));
            ScriptDetailFragment detail = openDetail(Robolectric.buildActivity(FragmentActivity.class).setup().get(), id);
            int row = rowOf(detail.adapter.getItems(), CancellableTask.class);
            CancellableTask file = (CancellableTask) detail.adapter.getItems().get(row);
            assertEquals(lib, file.getName());
            assertFalse(file.isLoaded());

            Ui.row(detail.recyclerView, row).itemView.performClick();
            assertTrue(Ui.clickInDialog(context.getString(ResourceIds.MISSING_FILE_ACTION)));
            Ui.waitFor(() -> new File(file.getPath()).exists());
            assertEquals("window.lib = 1;", new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8"));
            Ui.waitFor(() -> ((CancellableTask) detail.adapter.getItems().get(row)).isLoaded());
            assertTrue(((CancellableTask) detail.adapter.getItems().get(row)).isLoaded());
        } finally {
            server.shutdown();
        }
    }
}

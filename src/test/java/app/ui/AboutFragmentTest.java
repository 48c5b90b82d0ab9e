package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.list.ListItem;
import app.ui3.ToggleEntry;
import logging.Logger;
import mark.via.BrowserApp;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class AboutFragmentTest {

    // The about page (the settings root's about row) shows the version in its header, and its GitHub row opens the link in the browser screen.
    @Test
    public void headerShowsTheVersionAndALinkOpensInTheBrowser() {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_about);
        AboutFragment about = (AboutFragment) host.current();
        assertEquals("7.5.0", ((ToggleEntry) ((com.drakeet.multitype.MultiTypeAdapter) about.recyclerView.getAdapter()).getItems().get(0)).version);

        host.tap(about.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 4);

        Intent opened = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(Shell.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://github.com/example-dev/example-app", opened.getDataString());
    }

    // A tap on the about page's header opens the debugging log, which shows what the app's logger wrote to its file.
    @Test
    public void headerOpensTheDebugLogWithTheLoggedLines() throws Exception {
        // Logger is static: the apps of the tests before this one left their log files planted.
        // One app process has one, the one its start planted last.
        Logger.Tree own = null;
        for (Logger.Tree tree : Logger.trees) {
            if (tree instanceof app.ui2.FileLogTree) {
                own = tree;
            }
        }
        Logger.Tree current = own;
        Logger.trees.removeIf(tree -> tree instanceof app.ui2.FileLogTree && tree != current);
        Logger.warn("settings-test marker %d", 42);
        SettingsHost.idle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_about);
        AboutFragment about = (AboutFragment) host.current();

        Fragment log = host.tap(about.recyclerView, item -> item instanceof ToggleEntry);

        assertTrue(log instanceof DebugLogFragment);
        String text = "";
        for (int i = 0; i < 100 && !text.contains("settings-test marker 42"); i++) {
            // The app's start empties the log folder off the main thread; a line written before
            // that ran is gone, so it is written again until the page shows it.
            if (i % 10 == 9) {
                Logger.warn("settings-test marker %d", 42);
                org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            Thread.sleep(20);
            // The file tree writes 300 ms after the last line it got; lines other threads log
            // (work of earlier tests still running) move that write on, so the clock moves too.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            ((DebugLogFragment) log).refreshLog();
            for (int j = 0; j < 20 && ((DebugLogFragment) log).loading; j++) {
                Thread.sleep(10);
                SettingsHost.idle();
            }
            text = ((DebugLogFragment) log).logView.getText().toString();
        }
        assertTrue(text, text.contains("settings-test marker 42"));
    }

    // The debug log's delete item and its dialog say delete, since their button deletes the logs.
    @Test
    public void deleteItemAndDialogSayDelete() throws Exception {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_about);
        DebugLogFragment log = (DebugLogFragment) host.tap(((AboutFragment) host.current()).recyclerView, item -> item instanceof ToggleEntry);
        String delete = host.activity.getString(app.resources.ids.ResourceIds.delete);
        assertEquals(delete, ((com.valmeno.support.widget.TitleBar.MenuItem2) log.actionMenu.menuItems.get(0)).title);
        java.io.File file = java.io.File.createTempFile("log", ".txt");
        log.showExportDialog(new java.util.ArrayList<>(java.util.List.of(file)));
        assertTrue(testing.Ui.clickInDialog(delete));
        testing.Ui.waitFor(() -> !file.exists());
        assertFalse(file.exists());
    }
}

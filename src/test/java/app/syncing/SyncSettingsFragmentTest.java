package app.syncing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.valmeno.support.utils.FragmentUtils;

import app.bookmark3.BookmarkItem;
import app.di.AppAccessor;
import app.list.CheckableItem;
import app.list.CheckableItemView;
import app.list.IconItemView;
import app.resources.ids.IdRes;
import app.syncdialog.WebDavConfigDialog;
import sync.webdav.SyncingConfig;
import sync.webdav.WebDavConfig;
import testing.Ui;
import webdavserver.LocalWebDavServer;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The account row opens the WebDAV dialog; what is entered there is saved as a new sync
    // account, enabled, with bookmarks and favorites chosen (flags 81).
    @Test
    public void accountEnteredInTheDialogBecomesTheSyncAccount() throws Exception {
        LocalWebDavServer server = new LocalWebDavServer(folder.getRoot(), "alice", "s3cret");
        server.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, SyncSettingsFragment.class, null, "sync");
        shadowOf(Looper.getMainLooper()).idle();
        SyncSettingsFragment fragment = (SyncSettingsFragment) FragmentUtils.getCurrentFragment(activity);
        assertNull(fragment.syncStore.getConfig());

        fragment.showSyncEditDialog();
        shadowOf(Looper.getMainLooper()).idle();
        WebDavConfigDialog dialog = (WebDavConfigDialog) fragment.getChildFragmentManager().findFragmentByTag("WebDavConfigDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        List<EditText> inputs = new ArrayList<>();
        collectInputs(alert.getWindow().getDecorView(), inputs);
        inputs.get(0).setText(server.getUrl());
        inputs.get(1).setText("alice");
        inputs.get(2).setText("s3cret");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SyncingConfig config = fragment.syncStore.getConfig();
        WebDavConfig account = (WebDavConfig) config.getStorageConfig();
        assertEquals(81, config.getFlags());
        assertEquals(4, config.getId().length());
        assertEquals(server.getUrl(), account.getExcludes());
        assertEquals("alice", account.getRunAt());
        assertTrue(config.isEnabled());

        // The account row's sync button syncs the bookmarks (with no favourites) and refreshes
        // the list; then its switch row turns the account off, and a second tap on again.
        AppAccessor.getSearchEngine().updateItem(new BookmarkItem("1", "https://example.org/", "Example", "", 0, 1000L, 1000L));
        RecyclerView list = Ui.findList(fragment.requireView());
        Ui.row(list, 0).itemView.findViewById(IconItemView.iconId).performClick();
        Ui.waitFor(() -> fragment.syncStore.getLastSyncTime() > 0);
        long synced = fragment.syncStore.getLastSyncTime();
        assertTrue(synced > 0);
        int row = -1;
        for (int i = 0; i < fragment.adapter.getItems().size(); i++) {
            Object item = fragment.adapter.getItems().get(i);
            if (item instanceof CheckableItem && ((CheckableItem) item).getId() == 3) row = i;
        }
        Ui.row(list, row).itemView.performClick();
        assertFalse(fragment.syncStore.getConfig().isEnabled());
        assertFalse(((Checkable) Ui.row(list, row).itemView.findViewById(CheckableItemView.checkboxId)).isChecked());
        Ui.row(list, row).itemView.performClick();
        assertTrue(fragment.syncStore.getConfig().isEnabled());
        assertTrue(((Checkable) Ui.row(list, row).itemView.findViewById(CheckableItemView.checkboxId)).isChecked());

        // The actions row's download, confirmed, pulls the bookmarks and succeeds without a
        // favourites file on the server (a repeated action within a second is dropped).
        Thread.sleep(1100);
        Ui.row(list, row + 2).itemView.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(IdRes.list)).performItemClick(null, 0, 0);
        assertTrue(Ui.clickInDialog(fragment.getString(android.R.string.ok)));
        Ui.waitFor(() -> fragment.syncStore.getLastSyncTime() > synced);
        assertTrue(fragment.syncStore.getLastSyncTime() > synced);
        server.stop();
    }

    private static void collectInputs(View view, List<EditText> inputs) {
        if (view instanceof EditText) {
            inputs.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectInputs(((ViewGroup) view).getChildAt(i), inputs);
            }
        }
    }
}

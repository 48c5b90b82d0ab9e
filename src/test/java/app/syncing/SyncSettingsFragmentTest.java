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
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.valmeno.support.utils.FragmentUtils;

import app.list.CheckableItem;
import app.syncdialog.WebDavConfigDialog;
import sync.webdav.SyncingConfig;
import sync.webdav.WebDavConfig;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingsFragmentTest {

    // The account row opens the WebDAV dialog; what is entered there is saved as a new sync
    // account, enabled, with bookmarks and favorites chosen (flags 81).
    @Test
    public void accountEnteredInTheDialogBecomesTheSyncAccount() {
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
        inputs.get(0).setText("http://127.0.0.1:8080/dav");
        inputs.get(1).setText("alice");
        inputs.get(2).setText("s3cret");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SyncingConfig config = fragment.syncStore.getConfig();
        WebDavConfig account = (WebDavConfig) config.getStorageConfig();
        assertEquals(81, config.getFlags());
        assertEquals(4, config.getId().length());
        assertEquals("http://127.0.0.1:8080/dav/", account.getExcludes());
        assertEquals("alice", account.getRunAt());
        assertTrue(config.isEnabled());

        // Its switch row turns the account off, and a second tap on again.
        int row = -1;
        for (int i = 0; i < fragment.adapter.getItems().size(); i++) {
            Object item = fragment.adapter.getItems().get(i);
            if (item instanceof CheckableItem && ((CheckableItem) item).getId() == 3) row = i;
        }
        RecyclerView list = Ui.findList(fragment.requireView());
        Ui.row(list, row).itemView.performClick();
        assertFalse(fragment.syncStore.getConfig().isEnabled());
        Ui.row(list, row).itemView.performClick();
        assertTrue(fragment.syncStore.getConfig().isEnabled());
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

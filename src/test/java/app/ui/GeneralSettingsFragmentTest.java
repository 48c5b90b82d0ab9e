package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.list.CheckableItem;
import app.list.ListItem;
import app.storage.MemoryCacheStore;
import app.storage.PrefsStore;
import app.storage.WebViewSettingsImpl;
import mark.via.BrowserApp;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class GeneralSettingsFragmentTest {

    // The general settings page, opened in the app, keeps its switch row (id 33) in the settings
    // store: a store read afresh sees the new state.
    @Test
    public void theSwitchRowIsKeptInTheSettingsStore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, GeneralSettingsFragment.class, null, "general");
        shadowOf(Looper.getMainLooper()).idle();
        GeneralSettingsFragment page = (GeneralSettingsFragment) FragmentUtils.getCurrentFragment(activity);
        boolean before = page.mPrefs.getExtendedFlags().isFlagEnabled();

        List<?> rows = page.mAdapter.getItems();
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof CheckableItem && ((CheckableItem) rows.get(i)).getId() == 33) {
                position = i;
            }
        }
        RecyclerView list = page.recyclerView;
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(!before, new WebViewSettingsImpl(new PrefsStore(activity, "settings"), new MemoryCacheStore()).getExtendedFlags().isFlagEnabled());
    }

    // A backup (row 22, settings ticked) into a file and a restore from it (row 21) bring back the
    // home page and text size that were set before the backup.
    @Test
    public void restoredBackupBringsBackTheSettings() {
        SettingsHost host = new SettingsHost(GeneralSettingsFragment.class);
        GeneralSettingsFragment page = (GeneralSettingsFragment) host.current();
        page.mPrefs.setHomeUrl("https://home.example.net/");
        page.mPrefs.setLimit(130);
        File backup = new File(host.activity.getFilesDir(), "backup.zip");
        ShadowActivity activity = shadowOf(host.activity);
        host.tap(page.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 22);
        Ui.clickInDialog(page.getString(android.R.string.ok));
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        Dialog progress = ShadowDialog.getLatestDialog();
        Ui.waitFor(() -> !progress.isShowing());
        page.mPrefs.setHomeUrl("about:blank");
        page.mPrefs.setLimit(80);

        host.tap(page.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 21);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        Ui.waitFor(() -> page.mPrefs.getTextZoom() == 130 && !"about:blank".equals(page.mPrefs.getHomeUrl()));
        assertEquals("https://home.example.net/", page.mPrefs.getHomeUrl());
        assertEquals(130, page.mPrefs.getTextZoom());
    }
}

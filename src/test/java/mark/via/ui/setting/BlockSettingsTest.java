package mark.via.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import mark.via.database.BlockDatabase;
import mark.via.gp.R;
import mark.via.model.BlockEntry;
import mark.via.util.AppUtils;
import mark.via.util.ClipboardUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlockSettingsTest {

    @Before
    public void freshDatabase() {
        BlockDatabase.instance = null;
    }

    private static List<BlockEntry> storedAfterWrites(int expectedSize) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        List<BlockEntry> stored = BlockDatabase.getInstance(app).getAll();
        for (int i = 0; i < 100 && stored.size() != expectedSize; i++) {
            Thread.sleep(20);
            stored = BlockDatabase.getInstance(app).getAll();
        }
        return stored;
    }

    @Test
    public void addedEntryIsListedAndStored() throws Exception {
        BlockSettings activity = Robolectric.buildActivity(BlockSettings.class).setup().get();
        ListView list = activity.findViewById(R.id.e1);
        assertEquals(View.GONE, list.getVisibility());

        activity.findViewById(R.id.bk).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Banner");
        ((EditText) fields.getChildAt(1)).setText("https://ads.example.com/banner.png");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        List<BlockEntry> stored = storedAfterWrites(1);
        assertEquals("https://ads.example.com/banner.png", stored.get(0).getUrl());
    }

    @Test
    public void copiedRuleComesBackAfterClearAll() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        BlockDatabase.getInstance(app).add("Banner", "https://ads.example.com/banner.png", false);
        ActivityController<BlockSettings> controller = Robolectric.buildActivity(BlockSettings.class).setup();
        BlockSettings activity = controller.get();
        ListView list = activity.findViewById(R.id.e1);

        // Long press, then "copy rule" (the fourth option).
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(3);
        String copied = ClipboardUtils.read(app);
        assertEquals(AppUtils.encodeBlock(app, "Banner", "https://ads.example.com/banner.png"), copied);

        activity.findViewById(R.id.bt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(storedAfterWrites(0).isEmpty());

        controller.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Banner", BlockDatabase.getInstance(app).getAll().get(0).getTitle());
        assertEquals("", ClipboardUtils.read(app));
    }
}

package app.ui4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.di.AppAccessor;
import app.model.HistoryItem;
import app.resources.ids.IdRes;
import app.store.DataStore;
import app.ui.SettingsHost;
import app.util.IconCache;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class FavoritesSheetTest {

    // The favorites sheet lists the stored favorites in its grid; a cell's remove button deletes that favorite from the
    // store, and a tap on a cell opens it in the edit page, whose save stores the new title.
    @Test
    public void gridRemovesAndEditsFavorites() throws Exception {
        DataStore store = AppAccessor.getRepository();
        store.indexOfEntry(new HistoryItem("https://a.example/", "A"));
        store.indexOfEntry(new HistoryItem("https://b.example/", "B"));
        SettingsHost host = new SettingsHost(SheetFragment.class);
        SheetFragment sheet = (SheetFragment) host.current();
        ItemGridFragment grid = (ItemGridFragment) sheet.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = grid.recyclerView;
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            SettingsHost.idle();
        }

        host.tap(list, item -> "A".equals(((HistoryItem) item).getTitle()));
        ItemEditFragment edit = (ItemEditFragment) sheet.getChildFragmentManager().getFragments().get(1);
        edit.nameInput.setText("A2");
        edit.requireView().findViewById(IdRes.save).performClick();
        for (int i = 0; i < 100 && !"A2".equals(((HistoryItem) store.listPages().get(0)).getTitle()); i++) {
            Thread.sleep(10);
            SettingsHost.idle();
        }
        SettingsHost.idle();
        SettingsHost.row(list, item -> "B".equals(((HistoryItem) item).getTitle())).itemView.findViewById(IdRes.item).performClick();
        SettingsHost.idle();

        List<?> left = store.listPages();
        assertEquals(1, left.size());
        assertEquals("A2", ((HistoryItem) left.get(0)).getTitle());
    }

    // Clearing A's icon in the edit page and cancelling leaves nothing staged: saving B next keeps B's icon.
    @Test
    public void cancelledIconChangeIsNotSavedOntoTheNextFavorite() throws Exception {
        DataStore store = AppAccessor.getRepository();
        store.indexOfEntry(new HistoryItem("https://a.example/", "A"));
        store.indexOfEntry(new HistoryItem("https://b.example/", "B"));
        SettingsHost host = new SettingsHost(SheetFragment.class);
        SheetFragment sheet = (SheetFragment) host.current();
        File icon = new File(IconCache.iconPath(IconCache.iconDirectory(sheet.requireContext()), "https://b.example/"));
        icon.getParentFile().mkdirs();
        assertTrue(icon.createNewFile());
        RecyclerView list = ((ItemGridFragment) sheet.getChildFragmentManager().getFragments().get(0)).recyclerView;

        host.tap(list, item -> "A".equals(((HistoryItem) item).getTitle()));
        ItemEditFragment edit = (ItemEditFragment) sheet.getChildFragmentManager().getFragments().get(1);
        edit.photoView.performLongClick();
        edit.requireView().findViewById(IdRes.cancel).performClick();
        SettingsHost.idle();
        host.tap(list, item -> "B".equals(((HistoryItem) item).getTitle()));
        edit.nameInput.setText("B2");
        edit.requireView().findViewById(IdRes.save).performClick();
        for (int i = 0; i < 100 && store.listPages().stream().noneMatch(item -> "B2".equals(((HistoryItem) item).getTitle())); i++) {
            Thread.sleep(10);
            SettingsHost.idle();
        }
        SettingsHost.idle();
        assertTrue(store.listPages().stream().anyMatch(item -> "B2".equals(((HistoryItem) item).getTitle())));
        assertTrue(icon.exists());
    }
}

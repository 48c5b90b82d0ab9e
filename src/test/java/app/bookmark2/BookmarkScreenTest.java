package app.bookmark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.bookmark.edit.BookmarkEditFragment;
import app.bookmark.edit.FolderPickerFragment;
import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import app.di.AppAccessor;
import app.resources.ids.IdRes;
import app.resources.ids.R;
import app.tabs.TabsFragment;
import app.tip.TipManager;
import mark.via.browser.BrowserFragment;
import mark.via.browser.BrowserScreenTest;
import testing.Ui;

/** The bookmarks screen as the browser's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreenTest {

    private static Fragment top(BrowserFragment fragment) {
        List<Fragment> all = fragment.getParentFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** Menu 3: the bookmarks page of the tabs screen, once its list shows. */
    private static BookmarkFragment openBookmarks(BrowserFragment fragment) {
        fragment.onMenuResult(3, 1);
        BookmarkFragment[] page = new BookmarkFragment[1];
        Ui.waitFor(() -> {
            for (Fragment child : top(fragment).getChildFragmentManager().getFragments()) {
                if (child instanceof BookmarkFragment && child.getView() != null) page[0] = (BookmarkFragment) child;
            }
            return page[0] != null && page[0].adapter.getItemCount() > 0;
        });
        return page[0];
    }

    private static View row(BookmarkFragment page, String title) {
        View[] row = new View[1];
        Ui.waitFor(() -> {
            RecyclerView list = page.recyclerView;
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            View text = BrowserScreenTest.findText(list, title);
            row[0] = text == null ? null : (View) text.getParent();
            return row[0] != null;
        });
        assertNotNull(title, row[0]);
        return row[0];
    }

    /** Types the title into the editor, taps its save and waits for it to close. */
    private static void save(BrowserFragment fragment, String title) {
        Ui.waitFor(() -> top(fragment) instanceof BookmarkEditFragment);
        Ui.find(top(fragment).requireView(), EditText.class).setText(title);
        assertTrue(Ui.clickText(top(fragment).requireView(), "Save"));
        Ui.waitFor(() -> !(top(fragment) instanceof BookmarkEditFragment));
    }

    /** Taps a row of the popup list shown last. */
    private static void pick(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    // A page bookmarked from the menu (7), then edited from the bookmarks list, shows its new
    // title there; back inside a folder goes up to the root, and back at the root leaves.
    @Test
    public void editedBookmarkShowsItsTitleAndBackGoesUpAFolder() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/alpha");
        fragment.onMenuResult(7, 1);
        save(fragment, "Alpha bookmark");
        BookmarkRepository store = AppAccessor.getSearchEngine();
        assertEquals("Alpha bookmark", store.getAllItems().get(0).getTitle());
        BookmarkFolder work = new BookmarkFolder("work", "Work", "", 0, 1000L, 1000L);
        assertTrue(store.insertFolder(work));
        assertTrue(store.updateItem(new BookmarkItem("b2", "https://example.org/in", "In work", work.getId(), 0, 1000L, 1000L)));

        BookmarkFragment page = openBookmarks(fragment);
        row(page, "Alpha bookmark").performLongClick();
        pick(2); // edit
        save(fragment, "Alpha renamed");
        row(page, "Alpha renamed");

        row(page, "Work").performClick();
        row(page, "In work");
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        Ui.waitFor(() -> BookmarkFolder.isEmptyId(page.viewModel.getCurrentPath()));
        assertSame(TabsFragment.class, top(fragment).getClass());
        assertTrue(BookmarkFolder.isEmptyId(page.viewModel.getCurrentPath()));
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        Ui.waitFor(() -> top(fragment) == fragment);
        assertSame(fragment, top(fragment));
    }

    // Bookmarking a page already bookmarked in a folder edits that bookmark, which stays there.
    @Test
    public void bookmarkingABookmarkedPageKeepsItsFolder() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/alpha");
        BookmarkRepository store = AppAccessor.getSearchEngine();
        assertTrue(store.insertFolder(new BookmarkFolder("work", "Work", "", 0, 1000L, 1000L)));
        assertTrue(store.updateItem(new BookmarkItem("b1", "https://example.org/alpha", "Alpha", "work", 0, 1000L, 1000L)));
        fragment.onMenuResult(7, 1);
        save(fragment, "Alpha renamed");
        BookmarkItem item = store.getAllItems().get(0);
        assertEquals("Alpha renamed", item.getTitle());
        assertEquals("work", item.getFolderId());
    }

    // Saving a bookmark under an id already stored with another url fails, and the bookmark that
    // has that url stays.
    @Test
    public void aFailedSaveKeepsTheBookmarkWithItsUrl() {
        BrowserScreenTest.start("https://example.org/");
        BookmarkRepository store = AppAccessor.getSearchEngine();
        assertTrue(store.updateItem(new BookmarkItem("b1", "https://example.org/one", "One", "", 0, 1000L, 1000L)));
        assertTrue(store.updateItem(new BookmarkItem("b2", "https://example.org/two", "Two", "", 0, 1000L, 1000L)));
        assertFalse(store.updateItem(new BookmarkItem("b1", "https://example.org/two", "One", "", 0, 1000L, 1000L)));
        assertEquals(2, store.getAllItems().size());
    }

    // A new folder picked for a bookmark, whose parent is made through the picker's own create
    // row, comes back to the bookmark's editor.
    @Test
    public void aFolderMadeThroughANestedPickerComesBackToTheBookmark() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/alpha");
        fragment.onMenuResult(7, 1);
        Ui.waitFor(() -> top(fragment) instanceof BookmarkEditFragment);
        BookmarkEditFragment edit = (BookmarkEditFragment) top(fragment);
        Ui.waitFor(() -> edit.folderAdapter.getItemCount() > 0);
        edit.folderView.performClick();
        Ui.row(edit.folderList, edit.folderAdapter.getItemCount() - 1).itemView.performClick(); // other folder
        Ui.waitFor(() -> top(fragment) instanceof FolderPickerFragment);
        FolderPickerFragment outer = (FolderPickerFragment) top(fragment);
        outer.showParentPicker(); // the create row
        Ui.waitFor(() -> top(fragment) != outer);
        FolderPickerFragment inner = (FolderPickerFragment) top(fragment);
        inner.nameInput.setText("Inner");
        inner.createFolder();
        Ui.waitFor(() -> top(fragment) == outer && "Inner".contentEquals(outer.titleView.getText()));
        outer.nameInput.setText("Outer");
        outer.createFolder();
        Ui.waitFor(() -> "Outer".contentEquals(edit.folderView.getText()));
        assertSame(edit, top(fragment));
        assertEquals("Outer", edit.folderView.getText().toString());
    }

    /** Answers the file picker the screen started last with this file. */
    private static void pickFile(BrowserFragment fragment, File file) {
        ShadowActivity activity = shadowOf(fragment.requireActivity());
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    // The overflow menu's export writes the bookmarks to the picked file (links with &amp; and
    // other entities, as browsers write them) and reports success; its import of that file gives
    // the same URLs.
    @Test
    public void exportAndImportAsHtml() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        BookmarkRepository store = AppAccessor.getSearchEngine();
        String url = "https://example.org/one?a=1&b=&lt;2&gt;";
        assertTrue(store.updateItem(new BookmarkItem("b1", url, "One", "", 0, 1000L, 1000L)));
        BookmarkFragment page = openBookmarks(fragment);
        File file = new File(fragment.requireContext().getCacheDir(), "bookmarks.html");

        page.actionBar.findTab(IdRes.action_more).performClick();
        pick(5); // export
        pickFile(fragment, file);
        Ui.waitFor(() -> TipManager.getInstance().tip != null
                && BrowserScreenTest.findText(TipManager.getInstance().tip.getView(), fragment.getString(R.string.title_suc)) != null);
        assertNotNull(BrowserScreenTest.findText(TipManager.getInstance().tip.getView(), fragment.getString(R.string.title_suc)));

        store.clearAll();
        page.actionBar.findTab(IdRes.action_more).performClick();
        pick(4); // import
        pickFile(fragment, file);
        Ui.waitFor(() -> !store.getAllItems().isEmpty());
        assertEquals(url, store.getAllItems().get(0).getUrl());
    }

    // Leaving the bookmarks screen puts back the window's keyboard mode it found (the activity's
    // 0), so the browser resizes for the keyboard again.
    @Test
    public void leavingTheScreenRestoresTheKeyboardMode() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/");
        int mode = fragment.requireActivity().getWindow().getAttributes().softInputMode;
        openBookmarks(fragment);
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        Ui.waitFor(() -> top(fragment) == fragment);
        assertEquals(mode, fragment.requireActivity().getWindow().getAttributes().softInputMode);
    }
}

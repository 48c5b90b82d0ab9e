/*
 * Shows one bookmark folder as a list with search, multi-selection, drag reordering and per-row
 * menus, and caches the folder, query and scroll position under BOOKMARK_CACHE so they come back
 * when the view is rebuilt. onViewCreated builds the selection set, then the adapter and touch
 * helpers, then the view-model observers, and only then restores the cached state, so the first
 * list the view model delivers can apply the cached scroll position. The SelectionSet listener
 * decides which action-bar items are shown or enabled. consumeBackPress unwinds selection, then
 * search, then folder depth. Every data change goes through FileManagerViewModel, whose observed
 * outputs feed back into the adapter and the message helpers.
 */
package unnamed;

import reactive.TextChangeObservable;

import app.resources.ids.R;
import builder.ViewBuilder;

import logging.Logger;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import java.util.Objects;
import app.util.BuildConfig;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

/**
 * consumeBackPress reports whether a back press was handled here, and canNavigateBack is true
 * exactly when consumeBackPress would return false.
 */
public class BookmarkFragment extends Fragment implements TabbedPagerFragment.BackPressListener {

    public final FilePickerLauncher importLauncher = new FilePickerLauncher(this);

    /**
     * Caches the given folder with an empty query and position and offset 0, so the next
     * restoreState opens that folder at the top.
     */
    public static void saveFolderState(String folder) {
        saveScrollState(folder, 0, 0);
    }

    /**
     * A negative position is clamped to 0, so saveScrollState(f, -3, 20) stores position 0 and
     * offset 20. The expiry value 180 goes to the builder unchanged. Unlike saveState, this writes
     * no scrollY.
     */
    public static void saveScrollState(String folder, int position, int offset) {
        CacheStore.getInstance().remove("BOOKMARK_CACHE");
        CacheStore.builder()
                .setName("BOOKMARK_CACHE")
                .setExpiry(180)
                .putString("folder", folder)
                .putString("query", "")
                .putInt("position", Math.max(position, 0))
                .putInt("offset", offset)
                .save();
    }
    /**
     * The export target is requested as text/html, which matches the .html name built in
     * exportBookmarks.
     */
    public final FileDownloader exportLauncher = new FileDownloader(this, "text/html");
    /**
     * Set in w1 from a provider bound to requireParentFragment(), so other users of the same owner get the same
     * instance. Used for opening URLs, shortcuts, choice lists and enabling navigation.
     */
    public FolderViewModel folderViewModel;
    /**
     * Set in w1 and scoped to this fragment. It owns the item list, the current folder, the sort
     * and display modes, and all edits.
     */
    public FileManagerViewModel bookmarkViewModel;
    public ItemTouchHelper itemTouchHelper;
    public EditText searchEdit;
    public SearchLayout searchToolbar;
    public View emptyView;
    public RecyclerView recyclerView;
    public ActionBar actionBar;
    /**
     * Created in onCreateView. All but select and search start hidden, and updateActionButtons
     * shows them together when selection mode turns on.
     */
    public ActionBar.ActionItem searchAction, selectAction, addAction, sortAction, moveAction, deleteAction;
    public MultiTypeAdapter bookmarkAdapter;
    /**
     * Progress dialog shared by showProgress and dismissDialog. It is null whenever no dialog is
     * being kept.
     */
    public DialogBuilder dialog;
    public int restoreAttempts = 0;
    /**
     * Stays false until the first item list arrives. Until then, debounced search text is ignored
     * and a folder change does not scroll to the top.
     */
    public boolean restored = false;
    /**
     * Holds selected rows by adapter position, which is why a drag calls move on it and a new list
     * clears it.
     */
    public SelectionSet selectionTracker;
    public DragSelectTouchListener dragSelectHelper;
    public DelegateAdapter delegateAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The -1, -1 layout params are MATCH_PARENT in both directions. The cast assumes getView
        // yields the SearchLayout built here, whose child views are read next.
        SearchLayout root = (SearchLayout) new ViewBuilder(new SearchLayout(requireContext()), new ViewGroup.LayoutParams(-1, -1)).getView();
        recyclerView = root.recyclerView;
        searchEdit = root.searchEdit;
        // The search bar starts hidden, and the items observer shows it once there is query text
        // or at least one item.
        root.setSearchVisible(false);
        emptyView = root.emptyView;
        actionBar = root.actionBar;

        // In the action handler this item selects or deselects every selectable row at once. The
        // count listener changes its title between select_all and disable_select_all.
        addAction = new ActionBar.ActionItem(R.id.action_add, getString(R.string.select_all));
        addAction.setHidden(true);

        // Stays disabled until the count listener sees at least one selected row. While a
        // selection exists, the count listener also marks it selected and puts the count in its
        // title.
        moveAction = new ActionBar.ActionItem(R.id.action_more, getString(R.string.move));
        moveAction.setHighlighted(true);
        moveAction.setDisabled(true);
        moveAction.setHidden(true);

        // The action handler uses this item to toggle selection mode, and updateActionButtons
        // swaps its title while selection is on.
        searchAction = new ActionBar.ActionItem(R.id.action_search, getString(R.string.suggest_search_hint));
        selectAction = new ActionBar.ActionItem(R.id.action_select, getString(R.string.select));

        sortAction = new ActionBar.ActionItem(R.id.action_sort, getString(R.string.sort_2));
        sortAction.setHidden(true);

        deleteAction = new ActionBar.ActionItem(R.id.action_delete, getString(R.string.delete));
        deleteAction.setDisabled(true);
        deleteAction.setHidden(true);

        // select, add, sort, move and delete go on the left side and search alone on the right.
        actionBar.addLeftItem(selectAction);
        actionBar.addLeftItem(addAction);
        actionBar.addLeftItem(sortAction);
        actionBar.addLeftItem(moveAction);
        actionBar.addLeftItem(deleteAction);
        actionBar.addRightItem(searchAction);
        this.searchToolbar = root;

        return root;
    }

    /**
     * Can be called when no dialog exists. Clearing the field makes the next showProgress build a
     * new dialog.
     */
    public final void dismissDialog() {
        if (dialog == null) return;
        dialog.dismiss();
        dialog = null;
    }

    /**
     * The name joins the backup prefix, the bookmarks label and a timestamp with underscores:
     * prefix P, label B and timestamp T give P_B_T.html. writeExportedFile receives the chosen
     * location.
     */
    public final void exportBookmarks() {
        String timestamp = DateUtils2.getTimestamp();
        String filename = requireContext().getResources().getString(R.string.bookmark_backup_prefix) +
                "_" + getString(R.string.bookmarks) + "_" + timestamp + ".html";
        exportLauncher.download(filename, this::writeExportedFile);
    }

    /**
     * A null uri returns before the progress dialog appears, so there is nothing to dismiss.
     * Otherwise the dialog stays up until showSearchError or showRemoveError calls dismissDialog.
     */
    public final void writeExportedFile(Uri uri, String filename) {
        if (uri == null) return;
        showProgress();
        bookmarkViewModel.exportTo(
                UriStreams.openOutputStream(requireContext(), uri), filename
        );
    }

    /**
     * Only text/html files are offered. As with export, a null uri does nothing, and otherwise
     * progress shows until a result observer dismisses it.
     */
    public final void importBookmarks() {
        importLauncher.pickFile(new String[]{"text/html"}, uri -> {
            if (uri != null) {
                showProgress();
                bookmarkViewModel.importFrom(
                        UriStreams.openInputStream(requireContext(), uri)
                );
            }
        });
    }

    /**
     * The listener reads delegateAdapter and bookmarkAdapter, which setupRecyclerView creates
     * later, so onViewCreated calls this first and no selection change may happen before both
     * exist.
     */
    public final void setupSelectionTracker() {
        selectionTracker = new SelectionSet();
        selectionTracker.setListener(new SelectionSet.Listener() {
            @Override
            public void onCountChanged(int count) {
                // Because && binds tighter than ?:, count > 0 guards only the first branch. With a
                // selection and either a search or the root folder, completeness means every row
                // is selected; in every other case it means one fewer than the row count. Example:
                // a subfolder with 6 rows and 5 selected gives true, while the root with 5 of 6
                // selected gives false.
                boolean selectionComplete = count > 0
                        && (hasSearchText() || BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName()) ?
                        bookmarkAdapter.getItemCount() == count :
                        bookmarkAdapter.getItemCount() - 1 == count);

                addAction.setTitle(getString(selectionComplete ? R.string.disable_select_all :
                        R.string.select_all));
                // sort, move and delete are enabled only while at least one row is selected.
                sortAction.setDisabled(!(count > 0));
                moveAction.setDisabled(!(count > 0));
                moveAction.setSelected(count > 0);
                // With a selection, the title is move_with_count formatted with the count, such as
                // 3. With none, it falls back to the plain move label.
                moveAction.setTitle(count == 0 ? getString(R.string.move) : getString(R.string.move_with_count, count));
                deleteAction.setDisabled(!(count > 0));
                actionBar.updateItems(addAction, sortAction, moveAction, deleteAction);
            }

            @Override
            public void onActiveChanged(boolean active) {
                // The header row shows only while selecting, with no search text, and when the
                // sort mode is not 2, matching the cases where onMove allows reordering.
                delegateAdapter.setSelectionMode(active);
                delegateAdapter.setHeaderVisible(active && !hasSearchText() &&
                        bookmarkViewModel.getSortMode() != 2);

                // A full rebind is needed because every row changes its layout when selection mode
                // toggles, not just the selected ones.
                bookmarkAdapter.notifyDataSetChanged();

                updateActionButtons(active);

                // On entry, titles and enabled states are refreshed from the current size. On
                // exit, updateActionButtons has already hidden those items.
                if (active) {
                    onCountChanged(selectionTracker.getSize());
                }
            }
        });
    }

    /**
     * Saves folder, query and scroll position before super.M1, and hides the keyboard.
     */
    @Override
    public void onPause() {
        saveState();
        BuildConfig.hideKeyboard(searchEdit);
        super.onPause();
    }

    /**
     * Wires the touch helpers, click handling, action bar, search stream and scroll listener. The
     * adapter starts empty and is filled by the items observer.
     */
    public final void setupRecyclerView() {

        // DragCallback turns off long-press dragging, so drags start only through the drag starter
        // set below.
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        bookmarkAdapter = new MultiTypeAdapter(Collections.emptyList());

        delegateAdapter = new DelegateAdapter();
        // The id passed to these callbacks is used as the adapter position, as the
        // notifyItemChanged calls below show.
        delegateAdapter.setSelectableCheck(id -> selectionTracker.contains(id));
        delegateAdapter.setClickListener((v, id, data) -> {
            BookmarkData item = (BookmarkData) data;

            // In selection mode, immutable rows ignore taps. Other rows toggle and are redrawn
            // with the new state as payload.
            if (selectionTracker.isActive()) {
                if (!item.isImmutable()) {
                    selectionTracker.toggle(id);
                    bookmarkAdapter.notifyItemChanged(id, selectionTracker.contains(id));
                }
            } else {
                if (item.getBookmarkFolder() != null) {
                    // Any search text is cleared before the folder loads, so the new folder is not
                    // shown under the old query.
                    if (hasSearchText()) {
                        searchEdit.setText(null);
                    }
                    bookmarkViewModel.loadDirectory(item.getBookmarkFolder());
                } else if (item.getBookmarkItem() != null) {
                    // A plain tap opens the bookmark URL with mode 0. The bookmark menu uses modes
                    // 1 and 2.
                    folderViewModel.openItem(item.getBookmarkItem().getUrl(), 0);
                }
            }
        });

        delegateAdapter.setLongClickListener((v, id, data) -> {
            BookmarkData item = (BookmarkData) data;

            if (selectionTracker.isActive()) {
                // In selection mode a long press starts drag-selection from this row and consumes
                // the event, so no menu opens.
                dragSelectHelper.startDragSelect(true, id);
                return true;
            }

            if (item.getBookmarkFolder() != null) {
                // Outside the root folder the first row gets no menu
                if (!BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName()) && id <= 0) {
                    // Returning false leaves the long press unhandled, so no menu appears for that
                    // row.
                    return false;
                }
                showFolderMenu(item.getBookmarkFolder(), v, id);
            } else if (item.getBookmarkItem() != null) {
                showBookmarkMenu(item.getBookmarkItem(), v, id);
            }
            return true;
        });

        delegateAdapter.setDragStarter(vh -> {
            // Drags are refused while searching. onMove applies the same rule for drags already in
            // progress.
            if (hasSearchText()) return;
            itemTouchHelper.startDrag(vh);
        });

        // Display mode 1 maps to view mode 1, and any other value maps to 0.
        delegateAdapter.setViewMode(bookmarkViewModel.getDisplayMode() != 1 ? 0 : 1);

        bookmarkAdapter.register(BookmarkData.class, delegateAdapter);
        recyclerView.setAdapter(bookmarkAdapter);

        // Drag-select callbacks. isFlagSet reads the selection. setFlag redraws a row only when
        // setSelected reports a change. getFlag says a row may be selected only in selection mode
        // and when the view model does not disable it.
        FlagStore callbacks = new FlagStore() {
            @Override
            public boolean isFlagSet(int id) {
                return selectionTracker.contains(id);
            }

            @Override
            public void setFlag(int id, boolean isSelected) {
                if (selectionTracker.setSelected(id, isSelected)) {
                    bookmarkAdapter.notifyItemChanged(id, isSelected);
                }
            }

            @Override
            public boolean getFlag(int id) {
                return selectionTracker.isActive() && !bookmarkViewModel.isItemDisabled(id);
            }
        };

        dragSelectHelper = new DragSelectTouchListener(requireContext(), callbacks);
        // The edge width is 48 for right-to-left layouts and -48 otherwise, converted through
        // ViewUtils.dpToPx.
        dragSelectHelper.setEdgeWidth(ViewUtils.dpToPx(requireContext(),
                LayoutDirectionUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        dragSelectHelper.setListener(new DragSelectTouchListener.SelectionListener() {
            @Override
            public void onSelectionModeChanged(boolean active) {
                // Navigation is disabled for as long as drag-selection is active, so a sweep
                // across the list cannot trigger it.
                folderViewModel.setNavigationEnabled(!active);
            }

            @Override
            public void onAutoScrollChanged(boolean scrolling) {
            }
        });
        recyclerView.addOnItemTouchListener(dragSelectHelper);

        actionBar.setOnActionClickListener((v, item) -> {
            if (item.getId() == R.id.action_search) {
                // Toggling selection mode fires onActiveChanged, which swaps the visible action
                // items.
                selectionTracker.setActive(!selectionTracker.isActive());
            } else if (item.getId() == R.id.action_add) {
                // Outside the root folder and without a search, the first row is not selectable
                int adjustment = BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName()) || hasSearchText() ? 0 : 1;
                // Example: a subfolder with 8 rows gives start 1, end 8 and count 7. If 7 rows are
                // already selected, the range is removed, and otherwise it is added. A folder
                // whose only row is the first one has start equal to end, so nothing happens.
                int start = adjustment;
                int end = bookmarkAdapter.getItemCount();
                if (start != end) {
                    int count = end - start;
                    // This compares against the whole selection size, so it assumes every selected
                    // row lies inside the range.
                    if (count == selectionTracker.getSize()) {
                        selectionTracker.removeRange(start, end);
                    } else {
                        selectionTracker.addRange(start, end);
                    }
                    bookmarkAdapter.notifyItemRangeChanged(start, count);
                }
            } else if (item.getId() == R.id.action_more) {
                // Ids picked in the selection menu go straight to deleteItems.
                ConfirmDialog.showSelectionMenu(v, selectionTracker, ids -> {
                    bookmarkViewModel.deleteItems(ids);
                });
            } else if (item.getId() == R.id.action_sort) {
                showFolderChooser();
            } else if (item.getId() == R.id.action_select) {
                showMoreMenu();
            } else if (item.getId() == R.id.action_delete) {
                // The selected positions are sorted ascending before their paths are requested.
                // The first path becomes a ChoiceItem of type 1 and the rest type 3, and the list
                // goes to folderViewModel.setChoices.
                int[] sortedIds = selectionTracker.toArray(false);
                Arrays.sort(sortedIds);
                bookmarkViewModel.getSelectedPaths(sortedIds).map(paths -> {
                            List<ChoiceItem> choices = new ArrayList<>();
                            int count = paths.size();
                            for (int i = 0; i < count; i++) {
                                choices.add(new ChoiceItem((String) paths.get(i), (i == 0) ? 1 : 3));
                            }
                            return choices;
                        }).bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                        .subscribe(items -> folderViewModel.setChoices(items));
            }
        });

        // skip(1) drops the first emission, so only later edits count. incrementRequestId runs on
        // every change, before the 100 ms debounce, while search runs only for text that stays
        // unchanged for 100 ms. Results are delivered on the main scheduler.
        TextChangeObservable.textChanges(searchEdit)
                .skip(1L)
                .doOnNext(text -> bookmarkViewModel.incrementRequestId())
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposeWith(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .subscribe(text -> {
                    // Text arriving before the first list, such as the query restoreState puts
                    // back, is dropped here because restoreState already searched with
                    // searchInPath.
                    if (!restored) return;
                    bookmarkViewModel.search(text.toString());

                }, e -> Logger.logError(e));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView2, int i, int i2) {
                // Any vertical scroll takes focus from the search field and hides the keyboard.
                if (i2 != 0) {
                    EditText editText = searchEdit;
                    if (editText != null && editText.hasFocus()) {
                        searchEdit.clearFocus();
                        BuildConfig.hideKeyboard(searchEdit);
                    }
                }
            }
        });
    }

    /**
     * Search text changes many decisions: row-0 handling, header visibility, drag permission and
     * back-press order.
     */
    public final boolean hasSearchText() {
        return searchEdit.getText().length() > 0;
    }

    /**
     * With no cached bundle, loadDirectory(null) is used. Otherwise scrollY is applied now, and
     * the row position and offset are applied later by the items observer once restored is false
     * and a list arrives.
     */
    public final void restoreState() {
        BaseBundle bundle = CacheStore.getInstance().getBundle("BOOKMARK_CACHE");
        if (bundle == null) {
            bookmarkViewModel.loadDirectory(null);
            return;
        }
        recyclerView.setScrollY(bundle.getInt("scrollY", 0));
        final String folder = bundle.getString("folder", "");
        String query = bundle.getString("query", "");
        // A cached query restores both the field and a search scoped to the cached folder. An
        // empty query just loads that folder.
        if (!query.isEmpty()) {
            searchEdit.setText(query);
            bookmarkViewModel.searchInPath(query, folder);
        } else {
            bookmarkViewModel.loadPathInfo(folder);
        }
    }

    /**
     * The callback passed to z1 with ItemPickerFragment.REQUEST_KEY receives the picker's result.
     * The picker is then opened on the current folder.
     */
    public final void showFolderChooser() {
        requireParentFragment().getParentFragmentManager().setFragmentResultListener(ItemPickerFragment.REQUEST_KEY, this, (requestKey, result) -> {
            String selectedId = result.getString("result_id");
            String currentFolder = bookmarkViewModel.getCurrentPathName();
            // A null result or the current folder itself pastes nothing. The x call with the key
            // still runs after every result.
            if (selectedId != null && !Objects.equals(selectedId, currentFolder)) {
                int[] items = selectionTracker.toArray(false);
                bookmarkAdapter.getItemCount();
                for (int item : items) {
                }
                bookmarkViewModel.pasteItems(items, selectedId);
            }
            requireParentFragment().getParentFragmentManager().clearFragmentResultListener(ItemPickerFragment.REQUEST_KEY);
        });
        FragmentUtils.startFragment(requireParentFragment(), ItemPickerFragment.class, ItemPickerFragment.createArguments(bookmarkViewModel.getCurrentPathName(), true));
    }

    @Override
    public boolean consumeBackPress() {
        // Order: leave selection mode, else clear the search, else go up one folder. At the root
        // with nothing active, false is returned so the host handles back.
        if (selectionTracker.isActive()) {
            selectionTracker.setActive(false);
        } else if (searchEdit.getText().length() > 0) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            BuildConfig.hideKeyboard(searchEdit);
        } else if (!BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName())) {
            // Goes to the parent of the current item, one level per back press.
            bookmarkViewModel.loadPathInfo(bookmarkViewModel.getCurrentItemOrRoot().getParentId());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Results are handled through getParentFragment() when it is non-null, otherwise through this fragment, and
     * the editor is started from the same parent. A blank id builds new-entry args inside
     * folderId, and any other id builds edit args for that id.
     */
    public final void showFolderEditor(String id, String folderId) {
        Fragment parent = getParentFragment() == null ? this : getParentFragment();
        parent.getParentFragmentManager().setFragmentResultListener(BookmarkEditFragment.TAG, getViewLifecycleOwner(), (key, bundle) -> {
            String resultId = bundle.getString("id");
            boolean isFolderCreated = bundle.getBoolean("folder_created", false);
            // The list is refreshed when the result carries an id or reports folder_created. In
            // every case x is then called with the key.
            if (resultId != null || isFolderCreated) {
                bookmarkViewModel.refresh();
            }
            (getParentFragment() != null ? getParentFragment() : this).getParentFragmentManager().clearFragmentResultListener(key);
        });
        Bundle args = StringUtils.isBlank(id) ? BookmarkEditFragment.buildEditArgs(null, null, folderId, false) : BookmarkEditFragment.buildIdArgs(id, false);
        FragmentUtils.startFragment(parent, BookmarkEditFragment.class, args);
    }

    /**
     * Passing a non-null id marks the request as an update. The list is refreshed only when the
     * result carries an id.
     */
    public final void showBookmarkEditor(String id, String title) {
        Fragment parent = (getParentFragment() == null) ? this : getParentFragment();
        parent.getParentFragmentManager().setFragmentResultListener(FolderFragment.TAG, this, (key, bundle) -> {
            String bookmarkId = bundle.getString("id");
            if (bookmarkId != null) {
                bookmarkViewModel.refresh();
            }
            (getParentFragment() != null ? getParentFragment() : this).getParentFragmentManager().clearFragmentResultListener(key);
        });
        boolean isUpdate = id != null;
        FragmentUtils.startFragment(parent, FolderFragment.class,
                FolderFragment.createArgs(id, title, isUpdate));
    }

    /**
     * Nothing is saved until a layout manager exists. Folder and query are always written.
     * scrollY, position and offset are written only when layoutManager.getChildAt(0) returns a view.
     */
    public final void saveState() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return;
        CacheStore.CacheBuilder builder = CacheStore.builder()
                .setName("BOOKMARK_CACHE")
                .setExpiry(180)
                .putString("folder", bookmarkViewModel.getCurrentPathName())
                .putString("query", searchEdit.getText().toString());
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            // The offset is that view's top edge, so a top of -30 is later passed to
            // scrollToPositionWithOffset and brings the row back 30 pixels above the top.
            builder.putInt("scrollY", recyclerView.getScrollY())
                    .putInt("position", layoutManager.getPosition(view))
                    .putInt("offset", view.getTop());
        }
        builder.save();
    }

    /**
     * Order matters: selection set, then views and adapters, then observers, then restoreState,
     * because each step reads what the previous ones created.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        restored = false;
        setupSelectionTracker();
        setupRecyclerView();
        observeViewModels();
        restoreState();
    }

    /**
     * Does nothing before a layout manager is set. The cast assumes a LinearLayoutManager.
     */
    public final void scrollToPosition(int position, int offset) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return;
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    /**
     * Shows the select item only outside selection mode and the add, sort, move and delete items
     * only inside it. The search item's title follows the mode.
     */
    public final void updateActionButtons(boolean showSelection) {
        selectAction.setHidden(showSelection);
        searchAction.setTitle(getString(showSelection ? R.string.select_all_5 : R.string.suggest_search_hint));
        addAction.setHidden(!showSelection);
        sortAction.setHidden(!showSelection);
        moveAction.setHidden(!showSelection);
        deleteAction.setHidden(!showSelection);
        actionBar.updateItems(selectAction, searchAction, addAction, sortAction, moveAction, deleteAction);
    }

    /**
     * Folder row menu. Actions 0 and 1 build a choice list from the folder's files, 2 opens
     * showBookmarkEditor with the folder id, 3 adds a shortcut entry, and 4 asks for confirmation
     * before createFolder.
     */
    public final void showFolderMenu(BookmarkEditEvent folder, View anchor, int position) {
        DialogBuilder.create(requireContext()).setList(Arrays.asList(
                new DialogBuilder.ListItem(0, getString(R.string.create_folder), R.drawable.ic_folder_plus_outline),
                new DialogBuilder.ListItem(1, getString(R.string.create_bookmark), R.drawable.ic_bookmark_plus_outline),
                new DialogBuilder.ListItem(2, getString(R.string.suggest_search_hint), R.drawable.ic_menu_search),
                new DialogBuilder.ListItem(3, getString(R.string.add_shortcut), R.drawable.ic_menu_plus),
                new DialogBuilder.ListItem(4, getString(R.string.move), R.drawable.ic_move_icon, true)
        ), (dialog, action, id) -> {
            switch (action) {
                case 0:
                case 1:
                    // Action 0 gives the first choice type 2 and action 1 gives it type 1, with
                    // every later choice type 3. For example, action 1 with three paths gives
                    // types 1, 3, 3.
                    int choiceType = action != 0 ? 1 : 2;
                    bookmarkViewModel.getFilesIn(folder.getId()).map(paths -> {
                                List<ChoiceItem> choices = new ArrayList<>();
                                int count = paths.size();
                                for (int i = 0; i < count; i++) {
                                    choices.add(new ChoiceItem((String) paths.get(i),
                                            (i == 0) ? choiceType : 3));
                                }
                                return choices;
                            }).bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                            .subscribe(items -> folderViewModel.setChoices(items));
                    break;
                case 2:
                    showBookmarkEditor(folder.getId(), null);
                    break;
                case 3:
                    String title = folder.getTitle();
                    String url = FolderUrls.build(folder.getId(), title);
                    // A message appears only when addItem returns true.
                    if (folderViewModel.addItem(new HistoryEntry(url, title))) {
                        MessageUtils.showMessage(requireContext(), R.string.message_added, R.drawable.ic_menu_plus);
                    }
                    break;
                case 4:
                    String message = getString(R.string.delete_confirmation, folder.getTitle());
                    ConfirmDialog.showConfirmDialog(
                            anchor.getContext(),
                            message,
                            R.string.move,
                            () -> bookmarkViewModel.createFolder(folder.getId())
                    ).showAtView(anchor);
                    break;
            }
        }).showAtView(anchor);
    }

    /**
     * Bookmark row menu. Action 0 opens the URL with mode 2 and 1 with mode 1, 2 opens
     * showFolderEditor for this item, 3 adds a shortcut entry, 4 confirms and then calls
     * createFile, 5 copies the URL, and 6 hands the URL to IntentFactory.openUrl.
     */
    public final void showBookmarkMenu(BookmarkItem item, View anchor, int position) {
        DialogBuilder.create(requireContext()).setList(Arrays.asList(
                new DialogBuilder.ListItem(0, getString(R.string.create_folder), R.drawable.ic_folder_plus_outline),
                new DialogBuilder.ListItem(1, getString(R.string.create_bookmark), R.drawable.ic_bookmark_plus_outline),
                new DialogBuilder.ListItem(2, getString(R.string.suggest_search_hint), R.drawable.ic_menu_search),
                new DialogBuilder.ListItem(3, getString(R.string.add_shortcut), R.drawable.ic_menu_plus),
                new DialogBuilder.ListItem(4, getString(R.string.move), R.drawable.ic_move_icon, true),
                new DialogBuilder.ListItem(5, getString(R.string.copy_url), R.drawable.ic_copy_content),
                new DialogBuilder.ListItem(6, getString(R.string.open_intent), R.drawable.ic_open)
        ), (v, action, id) -> {
            switch (action) {
                case 0:
                case 1:
                    folderViewModel.openItem(item.getUrl(), action == 1 ? 1 : 2);
                    break;
                case 2:
                    showFolderEditor(item.getId(), item.getFolderId());
                    break;
                case 3:
                    String url = item.getUrl();
                    String title = item.getTitle();
                    if (folderViewModel.addItem(new HistoryEntry(url, title))) {
                        MessageUtils.showMessage(requireContext(), R.string.message_added, R.drawable.ic_menu_plus);
                    }
                    break;
                case 4:
                    ConfirmDialog.showConfirm(anchor, item.getTitle(), () -> bookmarkViewModel.createFile(item.getId()));
                    break;
                case 5:
                    MessageUtils.copyToClipboard(requireContext(), item.getUrl());
                    break;
                case 6:
                    IntentFactory.openUrl(requireContext(), item.getUrl());
                    break;
            }
        }).showAtView(anchor);
    }

    /**
     * Fed by the getTitle observer. It always dismisses progress first. A null value shows
     * error_finding_files, an empty string shows a different short message, and any other text
     * appears inside an alert.
     */
    public final void showSearchError(String err) {
        dismissDialog();
        if (err == null) {
            MessageUtils.showMessage(requireContext(), R.string.error_finding_files, R.drawable.ic_warning);
        } else if (err.isEmpty()) {
            MessageUtils.showMessage(requireContext(), R.string.left_arrow_icon, R.drawable.ic_menu_upload);
        } else {
            MessageUtils.showAlert(requireContext(), getString(R.string.no_results_found_msg), getString(R.string.search_error_msg, err));
        }
    }

    /**
     * Fed by the getSelectionCount observer. It dismisses progress first, shows a count notice for
     * values above zero, and shows error_moving_file for zero or below.
     */
    public void showRemoveError(int i) {
        dismissDialog();
        if (i > 0) {
            MessageUtils.showNotice(requireContext(), getString(R.string.failure_count, i), R.drawable.ic_download);
        } else {
            MessageUtils.showMessage(requireContext(), R.string.error_moving_file, R.drawable.ic_warning);
        }
    }

    /**
     * Menu entries carry fixed ids rather than positions because the entry list changes. The list
     * or grid entry depends on the current view mode, and import and export appear only at the
     * root.
     */
    public final void showMoreMenu() {
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        List<DialogBuilder.ListItem> menuItems = new ArrayList<>();
        menuItems.add(new DialogBuilder.ListItem(5, getString(R.string.rename), R.drawable.ic_rename));
        menuItems.add(new DialogBuilder.ListItem(1, getString(R.string.add_folder), R.drawable.ic_folder_add));
        menuItems.add(new DialogBuilder.ListItem(2, getString(R.string.sort_1), R.drawable.ic_sort_by_alpha));
        if (delegateAdapter.getViewMode() == 1) {
            menuItems.add(new DialogBuilder.ListItem(6, getString(R.string.list_item), R.drawable.ic_view_list));
        } else {
            menuItems.add(new DialogBuilder.ListItem(7, getString(R.string.grid_item), R.drawable.ic_dashboard_outline));
        }
        if (BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName())) {
            menuItems.add(new DialogBuilder.ListItem(3, getString(R.string.import_file), R.drawable.ic_download));
            menuItems.add(new DialogBuilder.ListItem(4, getString(R.string.export_file), R.drawable.ic_menu_upload));
        }
        dialog.setList(menuItems, (v, position, id) -> {
            if (id == 1) {
                showBookmarkEditor(null, bookmarkViewModel.getCurrentPathName());
            } else if (id == 2) {
                showSortMenu();
            } else if (id == 3) {
                importBookmarks();
            } else if (id == 4) {
                exportBookmarks();
            } else if (id == 5) {
                showFolderEditor(null, bookmarkViewModel.getCurrentPathName());
            } else if (id == 6 || id == 7) {
                // Id 6 switches to view mode 0 and id 7 to view mode 1. Every row is rebound with
                // the mode as payload, and the mode is stored in the view model.
                int mode = (id == 6) ? 0 : 1;
                delegateAdapter.setViewMode(mode);
                bookmarkAdapter.notifyItemRangeChanged(0, bookmarkAdapter.getItemCount(), mode);
                bookmarkViewModel.setDisplayMode(mode);
            }
        });
        // The menu is anchored below the action_select item.
        dialog.showAtViewBottom(actionBar.findItemView(R.id.action_select));
    }

    public final void showSortMenu() {
        if (getContext() == null) return;
        // The checked index is the current sort mode, and the chosen index is stored as the sort
        // mode directly. Picking the third entry sets mode 2, which turns off the header and drag
        // reordering.
        DialogBuilder.create(getContext()).setSingleChoiceItems(new String[]{getString(R.string.sort_7), getString(R.string.sort_6), getString(R.string.sort_5)}, bookmarkViewModel.getSortMode(), (v, pos, id) -> bookmarkViewModel.setSortMode(pos)).showAtViewBottom(actionBar.findItemView(R.id.action_select));
    }

    /**
     * An existing dialog is reused. A new one cannot be cancelled by back or by touching outside,
     * so it stays until dismissDialog.
     */
    public final void showProgress() {
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = DialogBuilder.create(requireContext()).setProgressRes(R.string.mas_progress_text_cleaning).setCancelable(false).setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public boolean canNavigateBack() {
        return !selectionTracker.isActive() && searchEdit.getText().length() == 0 && BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setupRecyclerView and observeViewModels read bookmarkViewModel, so it has to be set
        // before onViewCreated runs.
        folderViewModel = new ViewModelProvider(requireParentFragment(), AppServices.getViewModelFactory()).get(FolderViewModel.class);
        bookmarkViewModel = new ViewModelProvider(this, AppServices.getViewModelFactory()).get(FileManagerViewModel.class);
    }

    public final void observeViewModels() {
        bookmarkViewModel.getItems().observe(getViewLifecycleOwner(), list -> {
            boolean hasSelectableItems = false;
            // The loop looks for at least one mutable item. Only mutable rows can be selected.
            for (BookmarkData item : list) {
                if (!item.isImmutable()) {
                    hasSelectableItems = true;
                    break;
                }
            }

            // Positions in a new list may refer to other items, so a selection is cleared on every
            // update. Selection mode is left when nothing selectable remains.
            if (selectionTracker.isActive()) {
                if (!hasSelectableItems) {
                    selectionTracker.setActive(false);
                } else {
                    selectionTracker.clear();
                }
            }
            // The search bar stays visible while text is present even if the list is empty, so the
            // query can still be edited.
            searchToolbar.setSearchVisible(hasSearchText() || !list.isEmpty());
            searchAction.setDisabled(!hasSelectableItems);
            actionBar.updateItem(searchAction);

            // In selection mode every row is rebound so headers and checkboxes match. Otherwise
            // DiffUtil compares old and new lists, the new list is set, and then only the changes
            // are dispatched.
            if (selectionTracker.isActive()) {
                delegateAdapter.setHeaderVisible(!hasSearchText() && bookmarkViewModel.getSortMode() != 2);
                bookmarkAdapter.setItems(list);
                bookmarkAdapter.notifyDataSetChanged();
            } else {
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new BookmarkDiffCallback(bookmarkAdapter.getItems(), list));
                bookmarkAdapter.setItems(list);
                diff.dispatchUpdatesTo(bookmarkAdapter);
            }
            // Restore the cached scroll position once, after the first list arrives
            if (!restored) {
                restored = true;
                int position = 0;
                int offset = 0;
                BaseBundle bundle = CacheStore.getInstance().getBundle("BOOKMARK_CACHE");
                if (bundle != null) {
                    position = bundle.getInt("position", 0);
                    offset = bundle.getInt("offset", 0);
                }
                // With no cached bundle, the list starts at position 0 with offset 0.
                scrollToPosition(position, offset);
            }
        });

        bookmarkViewModel.getEmptyState().observe(getViewLifecycleOwner(), isEmpty -> searchToolbar.setEmpty(isEmpty));

        bookmarkViewModel.getCurrentDirectory().observe(getViewLifecycleOwner(), path -> {
            // The hint names the current folder, or shows the root label when at the root.
            searchEdit.setHint(BookmarkEditEvent.isRoot(path.getId()) ? getString(R.string.local_bookmark_path2) : getString(R.string.local_bookmark_path, path.getTitle()));
            // Once the restore has happened, each folder change scrolls to the top.
            if (restored) scrollToPosition(0, 0);
        });

        bookmarkViewModel.getSelectionCount().observe(getViewLifecycleOwner(), this::showRemoveError);
        bookmarkViewModel.getTitle().observe(getViewLifecycleOwner(), this::showSearchError);
    }

    /**
     * Records where a drag started and where it currently is, mirrors each step to the view model,
     * and persists the order once when the drag ends.
     */
    public class DragCallback extends ItemTouchHelper.SimpleCallback {

        public boolean isDragging = false;
        public int dragStartPosition;
        public int dragTargetPosition;

        public DragCallback() {
            // No swipe directions are given, so swiping never triggers onSwiped.
            super(3, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off because a long press opens menus or starts
            // drag-selection. Drags come from the adapter's drag starter instead.
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Restores the ripple background replaced by the drag highlight.
            super.clearView(recyclerView, viewHolder);
            View itemView = viewHolder.itemView;
            ViewUtils.setBackgroundCompat(itemView, ResourceUtils.getDrawable(itemView.getContext(), R.drawable.recycler_view_ripple));
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Whenever a row becomes active, start and target are both reset to its position.
            // State 2 is a drag, and only then is the row highlighted.
            if (actionState != 0 && viewHolder != null) {
                this.isDragging = actionState == 2;
                this.dragTargetPosition = viewHolder.getAdapterPosition();
                this.dragStartPosition = this.dragTargetPosition;
                if (this.isDragging) {
                    viewHolder.itemView.setBackgroundColor(ResourceUtils.getColor(requireContext(), R.color.dragged_item_background));
                }
            }
            // Persist the new order once the drag has ended
            if (this.isDragging && actionState == 0) {
                this.isDragging = false;
                int i = this.dragStartPosition;
                int i2 = this.dragTargetPosition;
                // A drag that ends where it began changes nothing. A drag from 2 to 5 moves that
                // selection entry and calls updateOrder(2, 5).
                if (i != i2) {
                    selectionTracker.move(this.dragStartPosition, this.dragTargetPosition);
                    bookmarkViewModel.updateOrder(this.dragStartPosition, this.dragTargetPosition);
                }
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Reordering is allowed only when the sort mode is not 2 and there is no search. Rows
            // at or past the view model's item count can move only among themselves, and rows
            // before it cannot cross that boundary. Example: with a count of 5, moving row 6 to
            // row 3 is refused.
            if (bookmarkViewModel.getSortMode() != 2 && !hasSearchText()) {
                int sourcePosition = source.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();
                if (sourcePosition >= bookmarkViewModel.getItemCount()) {
                    if (targetPosition < bookmarkViewModel.getItemCount()) return false;
                } else {
                    // Outside the root, row 0 can neither move nor be displaced.
                    if (!BookmarkEditEvent.isRoot(bookmarkViewModel.getCurrentPathName()) && (sourcePosition == 0 || targetPosition == 0)) {
                        return false;
                    }
                    if (targetPosition >= bookmarkViewModel.getItemCount()) return false;
                }
                bookmarkAdapter.notifyItemMoved(sourcePosition, targetPosition);
                // Returning true lets ItemTouchHelper call onMoved for this step.
                return true;
            }
            return false;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // Each step is mirrored in the view model, and the target is updated so the end of the
            // drag sees the final position.
            bookmarkViewModel.moveItem(fromPos, toPos);
            this.dragTargetPosition = toPos;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}

/*
 * Shows a searchable list of bookmark folders and bookmarks backed by FileListViewModel, with a
 * bottom tab bar that switches between a normal mode and a multi-selection mode. onCreate obtains
 * the list view model and the parent's TabsViewModel. onViewCreated then wires the
 * SelectionManager, the list (adapter, drag reordering, drag-select, debounced search) and the
 * LiveData observers, in that order, and finally restoreState asks the view model for the first
 * folder. The open folder, the query and the scroll position are kept in a BundleCache entry under
 * "BOOKMARK_CACHE": saveState writes it on every pause, cacheFolderPosition replaces it, and the
 * first item list to arrive reads the position back. Opened bookmarks and folders go to
 * TabsViewModel as tabs, while imports, exports, deletions and edits report back through
 * view-model LiveData or fragment results.
 */
package app.bookmark2;

import android.net.Uri;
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

import app.tabs.TabsFragment;
import app.tabs.TabsViewModel;

import builder.ViewBuilder;

import com.drakeet.multitype.MultiTypeAdapter;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TabBar;

import app.di.AppAccessor;

import mark.via.common.widget.SearchListLayout;

import app.ui5.DownloadHelper;
import app.ui5.FilePickerHelper;

import app.ui.choice.DialogBuilder;

import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.R;

import app.util.BuildConfig;
import app.util.DefaultSettings;
import app.util.IntentUtils;
import app.util.InternalUrls;
import app.util.ObjectUtils;
import app.util.UriFiles;

import app.bookmark.edit.BookmarkEditFragment;
import app.bookmark.edit.FolderPickerFragment;
import unnamed.ItemPickerFragment;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;

import app.model.HistoryItem;

import app.select.DragSelectTouchListener;
import app.select.SelectionHost;

import app.ui6.BundleCache;

import app.rx.android.MainThreadSchedulers;

import app.storage.DarkModeFlags;

import ui.list.SelectionManager;

import app.selection.FolderSelection;

import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the tabs screen's back handler: handleBackPressed undoes one layer of state per press,
 * and canLeave reports when no layer is left.
 */
public class BookmarkFragment extends Fragment implements TabsFragment.BackHandler {

    /**
     * These views all come from the single SearchListLayout built in onCreateView.
     */
    public RecyclerView recyclerView;
    public SearchListLayout searchBar;
    public EditText searchInput;
    public View emptyView;
    public TabBar actionBar;
    /**
     * Holds the selected adapter positions, so any change to the item list must clear it or end
     * selection mode, as observeViewModel does.
     */
    public SelectionManager selectionManager;
    public MultiTypeAdapter adapter;
    public BookmarkAdapter itemAdapter;
    public FileListViewModel viewModel;
    public TabsViewModel activityViewModel;
    public ItemTouchHelper itemTouchHelper;
    public DragSelectTouchListener fastScroller;
    /**
     * Kept between showLoading and dismissProgress so that one loading dialog is shown at a time
     * and can be closed when a result arrives.
     */
    public DialogBuilder progressDialog;

    /**
     * Both helpers are built as field initializers, so they exist before any view is made;
     * importBookmarks and exportBookmarks use them.
     */
    public final FilePickerHelper openDocumentLauncher = new FilePickerHelper(this);
    public final DownloadHelper createDocumentLauncher = new DownloadHelper(this, "text/html");
    public int lastPosition = 0;
    /**
     * Becomes true once the first item list has been shown and the cached scroll position applied.
     * Until then, typed text is not passed to the view model and folder changes do not scroll to
     * the top.
     */
    public boolean restored = false;
    /**
     * The tab fields are paired with ids and labels exactly as onCreateView builds them. The click
     * handler in setupList dispatches on the tab id, not on the field.
     */
    public TabBar.Tab selectAllAction;
    public TabBar.Tab copyAction;
    public TabBar.Tab moveAction;
    public TabBar.Tab deleteAction;
    public TabBar.Tab sortAction;
    public TabBar.Tab backAction;

    public BookmarkFragment() {
    }

    /**
     * Points the cached state at folder, with the list opening at its top row.
     */
    public static void cacheFolder(String folder) {
        cacheFolderPosition(folder, 0, 0);
    }

    // Replaces the cached list state so the list opens at the given folder and position
    public static void cacheFolderPosition(String folder, int position, int offset) {
        // The previous entry is dropped before the new one is saved under the same key. The query
        // is written as empty, so restoreState opens the folder with openPath rather than
        // re-running a search. A negative position is clamped, e.g. -3 is stored as 0.
        BundleCache.getInstance().remove("BOOKMARK_CACHE");
        BundleCache.builder()
                .setKey("BOOKMARK_CACHE")
                .setExpiry(180)
                .addString("folder", folder)
                .addString("query", "")
                .addInt("position", Math.max(position, 0))
                .addInt("offset", offset)
                .save();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is one SearchListLayout that fills its parent. The list, search field,
        // empty view and bottom bar are all taken from its fields.
        searchBar = (SearchListLayout) new ViewBuilder(new SearchListLayout(requireContext()), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        ).build();
        recyclerView = searchBar.recyclerView;
        searchInput = searchBar.searchInput;

        // Search stays hidden until the first item list shows there is something to filter (see
        // observeViewModel).
        searchBar.setSearchVisible(false);

        emptyView = searchBar.emptyView;
        actionBar = searchBar.bottomBar;
        // Tabs created hidden here appear only when updateActions turns selection mode on. The tab
        // with the action_select_all id later switches its label to select_none when everything is
        // selected.
        moveAction = new TabBar.Tab(IdRes.action_select_all, getString(R.string.add_tab_));
        moveAction.setHidden(true);
        // The delete tab starts highlighted and disabled, and it stays disabled until the
        // selection count is above zero.
        sortAction = new TabBar.Tab(IdRes.action_delete, getString(R.string.del));
        sortAction.setHighlighted(true);
        sortAction.setDisabled(true);
        sortAction.setHidden(true);
        // The right-hand tab with id action_edit toggles selection mode. updateActions switches
        // its label between edit and select all.
        selectAllAction = new TabBar.Tab(IdRes.action_edit, getString(R.string.edit));
        copyAction = new TabBar.Tab(IdRes.action_more, getString(R.string.more_));
        deleteAction = new TabBar.Tab(IdRes.action_move, getString(R.string.move_to_));
        deleteAction.setHidden(true);
        backAction = new TabBar.Tab(IdRes.action_open, getString(R.string.back));
        backAction.setDisabled(true);
        backAction.setHidden(true);
        // Left tabs are added in this order, and the edit tab is the only tab on the right.
        actionBar.addLeftTab(copyAction);
        actionBar.addLeftTab(moveAction);
        actionBar.addLeftTab(deleteAction);
        actionBar.addLeftTab(sortAction);
        actionBar.addLeftTab(backAction);
        actionBar.addRightTab(selectAllAction);

        return searchBar;
    }

    /**
     * Does nothing when no progress dialog exists. Otherwise it dismisses the dialog and clears
     * the reference, so the next showLoading builds a new one.
     */
    public final void dismissProgress() {
        if (progressDialog == null) {
            return;
        }

        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Builds a file name from the bookmarks and netscape strings, a timestamp and ".html", then
     * lets the create-document helper ask for a target. writeExport receives the chosen Uri.
     */
    public final void exportBookmarks() {
        String time = DefaultSettings.getTimestamp();
        String fileName = requireContext().getResources().getString(R.string.bookmarks) + "_"
                + getString(R.string.netscape) + "_"
                + time + ".html";
        createDocumentLauncher.download(fileName, this::writeExport);
    }

    /**
     * A null Uri means no target was chosen, and nothing happens. Otherwise the loading dialog is
     * shown before the view model writes the export. It is dismissed when showCountResult or
     * showFetchResult runs on a posted result.
     */
    public final void writeExport(Uri itemUri, String mime) {
        if (itemUri == null) {
            return;
        }

        showLoading();
        viewModel.compressItems(UriFiles.openOutputStream(requireContext(), itemUri), mime);
    }

    /**
     * Only text/html files are offered. A null uri, such as when the picker is cancelled, starts
     * no import and shows no dialog.
     */
    public final void importBookmarks() {
        String[] mimeTypes = new String[]{
                "text/html"
        };

        openDocumentLauncher.pickFiles(mimeTypes, uri -> {
            if (uri != null) {
                showLoading();
                viewModel.importFromStream(UriFiles.openInputStream(requireContext(), uri));
            }
        });
    }

    /**
     * Must run before setupList, which hands selectionManager::isSelected to the row adapter. The
     * listener keeps the bottom tabs in step with the selection count and mode.
     */
    public final void setupSelection() {
        selectionManager = new SelectionManager();
        selectionManager.setListener(new SelectionManager.SelectionListener() {
            @Override
            public void onCountChanged(int count) {
                // 判断是否已全选：
                // - 搜索模式/根目录：所有 items 都被选中
                // - 普通目录：除 back item 外所有 items 都被选中
                boolean allSelected = count > 0 && (hasSearchText() || BookmarkFolder.isEmptyId(viewModel.getCurrentPath())
                        ? adapter.getItemCount() == count
                        : adapter.getItemCount() - 1 == count);

                // Worked example: in a subfolder with 6 rows (the back row plus 5 entries), a
                // count of 5 counts as all selected, so this tab offers select_none. At the root
                // or while searching, all 6 rows would have to be selected.
                moveAction.setText(getString(allSelected ? R.string.select_none : R.string.add_tab_));
                deleteAction.setDisabled(count <= 0);
                sortAction.setDisabled(count <= 0);
                sortAction.setSelected(count > 0);
                // With 3 selected, the delete tab shows the selected-count string for 3. At 0 it
                // goes back to the plain delete label and is disabled again.
                sortAction.setText(count == 0 ? getString(R.string.del) : getString(R.string.selected, count));
                backAction.setDisabled(count <= 0);
                actionBar.updateTabs(moveAction, deleteAction, sortAction, backAction);
            }

            @Override
            public void onModeChanged(boolean active) {
                // The row adapter learns the mode first, so the full rebind below draws every row
                // in the new mode.
                itemAdapter.setSelectionMode(active);
                // 非编辑模式下，items_ 永远不显示 options
                itemAdapter.setShowOptions(active && !hasSearchText() && viewModel.getSortMode() != 2);
                // Every row is rebound because the mode affects all of them, not only the selected
                // ones.
                adapter.notifyDataSetChanged();
                updateActions(active);
                if (active) {
                    // 进入编辑模式时刷新按钮状态（count 可能已非 0）
                    onCountChanged(selectionManager.getSelectedCount());
                }
            }
        });
    }

    /**
     * Observers are bound to the view lifecycle owner, so they stop with the view. This must run
     * after setupList because every callback uses adapter, itemAdapter or searchBar.
     */
    public final void observeViewModel() {
        viewModel.getItems().observe(getViewLifecycleOwner(),
                items -> {
                    // allImmutable also stays true for an empty list. An empty folder therefore
                    // disables the edit tab and leaves selection mode.
                    boolean allImmutable = true;
                    for (Object item : items) {
                        if (!((BookmarkData) item).isImmutable()) {
                            allImmutable = false;
                            break;
                        }
                    }

                    // Selected positions refer to the old list. A new list either ends selection
                    // mode, when nothing in it can be selected, or clears the selection.
                    if (selectionManager.isSelectionMode()) {
                        if (allImmutable)
                            selectionManager.setSelectionMode(false);
                        else
                            selectionManager.clearSelection();
                    }

                    // Search stays visible while text is typed even if nothing matches, so the
                    // query can still be edited.
                    boolean hasItems = hasSearchText() || !items.isEmpty();

                    searchBar.setSearchVisible(hasItems);
                    selectAllAction.setDisabled(allImmutable);
                    actionBar.updateTab(selectAllAction);

                    // In selection mode the list is replaced with a full refresh. Otherwise
                    // DiffUtil compares the old and new lists through BookmarkDiffCallback and
                    // dispatches only the changes.
                    if (selectionManager.isSelectionMode()) {
                        itemAdapter.setShowOptions(!hasSearchText() && viewModel.getSortMode() != 2);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                                new BookmarkDiffCallback(adapter.getItems(), items));
                        adapter.setItems(items);
                        result.dispatchUpdatesTo(adapter);
                    }

                    // Only the first list after the view is created restores the cached scroll
                    // position. Later lists keep the current scroll.
                    if (!restored) {
                        restored = true;
                        int position = 0;
                        int top = 0;

                        Bundle cache = BundleCache.getInstance().get("BOOKMARK_CACHE");
                        if (cache != null) {
                            // Missing keys fall back to 0, e.g. when saveState found no visible
                            // child.
                            position = cache.getInt("position", 0);
                            top = cache.getInt("offset", 0);
                        }

                        scrollToPosition(position, top);
                    }
                });

        viewModel.getEmptyState().observe(getViewLifecycleOwner(),
                isEmpty -> searchBar.setEmpty(isEmpty));

        viewModel.getCurrentFolder().observe(getViewLifecycleOwner(),
                selectedItem -> {
                    // At the root the hint is the generic bookmark search text; inside a folder it
                    // names that folder's title.
                    searchInput.setHint(BookmarkFolder.isEmptyId(selectedItem.getId())
                            ? getString(R.string.search_bookmarks)
                            : getString(R.string.bookmarks_from, selectedItem.getTitle()));

                    // After the first list, entering another folder scrolls to the top. Before
                    // that, the folder change comes from restoreState, and the cached position
                    // must win.
                    if (restored)
                        scrollToPosition(0, 0);
                });

        // Both result streams end the loading dialog that import and export started.
        viewModel.getOperationResult().observe(getViewLifecycleOwner(),
                this::showCountResult);

        viewModel.getMessage().observe(getViewLifecycleOwner(),
                this::showFetchResult);
    }

    @Override
    public void onPause() {
        // State is saved on every pause. Coming back while the cache entry is still held reopens
        // the same folder, query and row.
        saveState();
        BuildConfig.hideKeyboard(searchInput);
        super.onPause();
    }

    /**
     * Depends on selectionManager from setupSelection and on the views from onCreateView.
     */
    public final void setupList() {
        ItemTouchHelper.Callback callback = new DragCallback();
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Starts empty; observeViewModel supplies the items.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        itemAdapter = new BookmarkAdapter();
        itemAdapter.setSelectionPredicate(selectionManager::isSelected);
        // A tap in selection mode toggles the row. Passing the new state as payload lets the row
        // update without a full rebind.
        itemAdapter.setOnItemClickListener((view, position, row) -> {
            BookmarkData item = (BookmarkData) row;
            if (selectionManager.isSelectionMode()) {
                // Immutable rows can never be selected by tapping.
                if (!item.isImmutable()) {
                    selectionManager.toggle(position);
                    adapter.notifyItemChanged(position, selectionManager.isSelected(position));
                }
            } else {
                BookmarkFolder bookmarkFolder = item.getBookmarkFolder();

                if (bookmarkFolder != null) {
                    if (hasSearchText()) {
                        // Clearing the query makes the opened folder show unfiltered.
                        searchInput.setText(null);
                    }
                    viewModel.loadFolder(bookmarkFolder);
                } else {
                    BookmarkItem bookmarkItem = item.getBookmarkItem();
                    if (bookmarkItem != null)
                        activityViewModel.addTab(bookmarkItem.getUrl(), 0);
                }
            }
        });
        itemAdapter.setOnItemLongClickListener((view, position, row) -> {
            BookmarkData item = (BookmarkData) row;
            if (selectionManager.isSelectionMode()) {
                // In selection mode a long press starts drag-select from this row instead of
                // opening a menu.
                fastScroller.beginSelection(true, position);
                return true;
            }
            if (item.getBookmarkFolder() != null) {
                // 非根目录下，第一项（back）不响应长按
                if (!BookmarkFolder.isEmptyId(viewModel.getCurrentPath()) && position <= 0) {
                    return false;
                }
                // Folders open showBookmarkMenu and bookmarks open showFolderMenu, each anchored
                // to the pressed view.
                showBookmarkMenu(item.getBookmarkFolder(), view, position);
            } else if (item.getBookmarkItem() != null) {
                showFolderMenu(item.getBookmarkItem(), view, position);
            }
            return true;
        });
        // Dragging starts only from the adapter's touch callback, because DragCallback turns off
        // long-press drag. It is refused while search text is present, and DragCallback.onMove
        // refuses the same case.
        itemAdapter.setTouchListener((holder) -> {
            if (hasSearchText()) {
                return;
            }
            itemTouchHelper.startDrag(holder);

        });
        // Any view mode other than 1 is shown as mode 0.
        int displayMode = viewModel.getViewMode() != 1 ? 0 : 1;
        itemAdapter.setDisplayMode(displayMode);
        adapter.register(BookmarkData.class, itemAdapter);
        recyclerView.setAdapter(adapter);

        // Connects drag-select to the selection manager. canSelect blocks rows the view model
        // reports as locked, and blocks all rows outside selection mode.
        SelectionHost selectionHost = new SelectionHost() {
            @Override
            public boolean isSelected(int position) {
                return selectionManager.isSelected(position);
            }

            @Override
            public void setSelected(int position, boolean selected) {
                // Only rows whose state actually changed are redrawn.
                if (selectionManager.setSelected(position, selected)) {
                    adapter.notifyItemChanged(position, selected);
                }
            }

            @Override
            public boolean canSelect(int position) {
                return selectionManager.isSelectionMode() && !viewModel.isItemLocked(position);
            }
        };
        fastScroller = new DragSelectTouchListener(requireContext(), selectionHost);
        // The side edge is 48 dp, positive in right-to-left layouts and negative in left-to-right
        // ones.
        fastScroller.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        fastScroller.setListener(new DragSelectTouchListener.DragSelectListener() {
            @Override
            public void onSelectModeChanged(boolean active) {
                // While drag-select is active, the tabs view model is told the screen is not
                // editable, and this is reversed when it stops.
                activityViewModel.setEditable(!active);
            }

            @Override
            public void onAutoScrollChanged(boolean autoScrollStarted) {
            }
        });
        recyclerView.addOnItemTouchListener(fastScroller);

        actionBar.setOnActionClickListener((v, item) -> {
            int id = item.getId();
            if (id == IdRes.action_edit) {
                // choose
                selectionManager.setSelectionMode(!selectionManager.isSelectionMode());
            } else if (id == IdRes.action_select_all) {
                // select all / none
                boolean skipFirst = !BookmarkFolder.isEmptyId(viewModel.getCurrentPath()) && !hasSearchText();
                // Worked example: in a subfolder with 6 rows, startIndex is 1 and endIndex is 5.
                // If 5 rows are selected, rows 1 to 5 are deselected; otherwise they are selected.
                // The range notify then covers 5 rows from index 1.
                int startIndex = skipFirst ? 1 : 0;
                int adjustedItemCount = adapter.getItemCount();
                // Nothing is selectable when the only row is the skipped first one, or the list is
                // empty at the root.
                if (adjustedItemCount == startIndex) return;
                int endIndex = adjustedItemCount - startIndex;
                if (endIndex == selectionManager.getSelectedCount()) {
                    selectionManager.deselectRange(startIndex, adjustedItemCount);
                } else {
                    selectionManager.selectRange(startIndex, adjustedItemCount);
                }
                adapter.notifyItemRangeChanged(startIndex, endIndex);
            } else if (id == IdRes.action_delete) {
                // del
                if (selectionManager.getSelectedCount() == 0) {
                    return;
                }
                // The confirming action is attached to the negative slot with the OK label, and
                // cancel sits in the positive slot with no action.
                DialogBuilder.create(requireContext())
                        .setTitleRes(R.string.del)
                        .setMessageRes(R.string.confirm_delete)
                        .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                            int[] selectedIndexes = selectionManager.getSelectedIndices(true);
                            viewModel.deleteSelected(selectedIndexes);
                        })
                        .setPositiveButtonRes(android.R.string.cancel, null)
                        .show();
            } else if (id == IdRes.action_move) {
                // move to folder
                showFolderPicker();
            } else if (id == IdRes.action_more) {
                // overflow menu
                showOverflowMenu();
            } else if (id == IdRes.action_open) {
                // Indices are sorted so tabs open in list order. The first resolved path gets tab
                // mode 1 and every later one gets mode 3.
                int[] selectedIndexes = selectionManager.getSelectedIndices(false);
                Arrays.sort(selectedIndexes);

                viewModel.getSelectedPaths(selectedIndexes)
                        .map(items -> {
                            List<FolderSelection> selections = new ArrayList<>();
                            int size = items.size();
                            for (int i = 0; i < size; i++) {
                                FolderSelection selection = new FolderSelection(items.get(i), i == 0 ? 1 : 3);
                                selections.add(selection);
                            }
                            return selections;
                        })
                        .to(LifecycleProvider.scope(getViewLifecycleOwner()))
                        .subscribe(selections -> activityViewModel.addTabs(selections));
            }
        });

        // skip(1) drops the stream's first emission. Each later change bumps the request id at
        // once, but only the last text within 100 ms reaches loadPath, on the main thread.
        TextChangeObservable.create(searchInput)
                .skip(1L)
                .doOnNext(p -> viewModel.bumpRequestId())
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.scope(getViewLifecycleOwner()))
                .subscribe(sequence -> {
                            // Texts that arrive before the first list are ignored, since
                            // restoreState loads its cached query itself.
                            if (!restored) return;
                            viewModel.loadPath(sequence.toString());
                        },
                        Logger::logError);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical scroll while the search field has focus drops focus and hides the
                // keyboard.
                if (dy != 0 && searchInput != null && searchInput.hasFocus()) {
                    searchInput.clearFocus();
                    BuildConfig.hideKeyboard(searchInput);
                }
            }
        });
    }

    /**
     * Search mode means only that the field holds text. Selection, drag and select-all logic all
     * branch on this check.
     */
    public final boolean hasSearchText() {
        return searchInput.getText().length() > 0;
    }

    /**
     * Called last in onViewCreated, after the observers exist, so the first load reaches them.
     * With no cache entry the root folder is loaded.
     */
    public final void restoreState() {
        Bundle bundle = BundleCache.getInstance().get("BOOKMARK_CACHE");
        if (bundle == null) {
            // 默认：加载根目录
            viewModel.loadFolder(null);
            return;
        }

        // scrollY is only present when saveState found a visible child, so otherwise it defaults
        // to 0.
        recyclerView.setScrollY(bundle.getInt("scrollY", 0));

        String path = bundle.getString("folder", "");
        String word = bundle.getString("query", "");
        // A cached query re-runs the search inside the cached folder through renameEntry. Without
        // a query, the cached folder opens directly.
        if (!word.isEmpty()) {
            searchInput.setText(word);
            viewModel.renameEntry(word, path);
        } else {
            viewModel.openPath(path);
        }
    }

    public final void showFolderPicker() {
        // The listener is registered on the activity's fragment manager under the picker's request
        // key. It removes itself after one result, so each pick is handled once.
        requireActivity().getSupportFragmentManager().setFragmentResultListener(ItemPickerFragment.REQUEST_KEY, this, (requestKey, result) -> {
            String id = result.getString("result_id");

            String currentPath = viewModel.getCurrentPath();
            // Nothing moves when the picker returns no id or returns the folder already open.
            // Otherwise the selected indices go to moveSelectedTo with the chosen folder id.
            if (id != null && !ObjectUtils.equalsSafe(id, currentPath)) {
                int[] indexes = selectionManager.getSelectedIndices(false);
                int top = adapter.getItemCount();
                int bottom = 0;
                for (int index : indexes) {
                    bottom = Math.max(bottom, index);
                    top = Math.min(top, index);
                }
                viewModel.moveSelectedTo(indexes, id);
            }

            requireActivity().getSupportFragmentManager().clearFragmentResultListener(ItemPickerFragment.REQUEST_KEY);
        });

        FragmentUtils.show(requireActivity(), ItemPickerFragment.class, ItemPickerFragment.createArguments(viewModel.getCurrentPath(), true));
    }

    public final void showBookmarkEditor(String bookmarkId, String folder) {
        Fragment parentFragment = getParentFragment() == null ? this : getParentFragment();
        // The listener sits on the same fragment manager that shows the editor (the parent's if
        // there is a parent). It clears itself after one result.
        parentFragment.getParentFragmentManager().setFragmentResultListener(BookmarkEditFragment.TAG, getViewLifecycleOwner(), (requestKey, result) -> {
            String id = result.getString("id");
            boolean folderCreated = result.getBoolean("folder_created", false);

            // A saved bookmark id, or a folder created from the editor, reloads the current
            // folder.
            if (id != null || folderCreated) {
                viewModel.reloadCurrent();
            }

            (getParentFragment() == null ? this : getParentFragment()).getParentFragmentManager().clearFragmentResultListener(requestKey);
        });

        // An empty bookmarkId opens the editor for a new bookmark in folder. Otherwise it edits
        // the bookmark with that id.
        Bundle arguments = StringUtils.isEmpty(bookmarkId)
                ? BookmarkEditFragment.createArguments(null, null, folder, false)
                : BookmarkEditFragment.createArgumentsForId(bookmarkId, false);

        FragmentUtils.show(parentFragment, BookmarkEditFragment.class, arguments);
    }

    public final void showFolderEditor(String id, String currentPath) {
        Fragment parentFragment = getParentFragment() == null ? this : getParentFragment();
        // Like showBookmarkEditor, this listens on the fragment manager the editor is shown from
        // and removes itself after the first result. A returned id reloads the folder.
        parentFragment.getParentFragmentManager().setFragmentResultListener(FolderPickerFragment.TAG, this, (requestKey, result) -> {
            String resultId = result.getString("id");
            if (resultId != null) {
                viewModel.reloadCurrent();
            }

            (getParentFragment() == null ? this : getParentFragment()).getParentFragmentManager().clearFragmentResultListener(requestKey);
        });

        // A null id opens the folder editor in create mode under currentPath; a non-null id edits
        // that folder.
        boolean edit = id != null;

        Bundle arguments = FolderPickerFragment.createArgs(id, currentPath, edit);

        FragmentUtils.show(parentFragment, FolderPickerFragment.class, arguments);
    }

    @Override
    public boolean handleBackPressed() {
        if (selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(false);
            return true;
        }

        boolean hasText = searchInput.getText().length() > 0;
        if (hasText) {
            searchInput.setText("");
            searchInput.clearFocus();
            BuildConfig.hideKeyboard(searchInput);
            return true;
        }

        if (BookmarkFolder.isEmptyId(viewModel.getCurrentPath())) {
            return false;
        }

        BookmarkFolder currentItem = viewModel.getCurrentEntry();
        // Moves up one level by opening the current folder's parent id.
        viewModel.openPath(currentItem.getParentFolderId());
        return true;
    }

    public final void saveState() {
        // Skipped until the list and its layout manager exist.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        BundleCache.CacheEntryBuilder builder = BundleCache.builder()
                .setKey("BOOKMARK_CACHE")
                .setExpiry(180)
                .addString("folder", viewModel.getCurrentPath())
                .addString("query", searchInput.getText().toString());

        // The first attached child's adapter position and top edge are stored, so scrollToPosition
        // can put that row back at the same spot. For example, a row 40 px above the edge has
        // offset -40.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstVisibleChild = layoutManager.getChildAt(0);

        // With no child attached only the folder and query are saved, and readers default the
        // position and offset to 0.
        if (firstVisibleChild != null) {
            builder.addInt("scrollY", recyclerView.getScrollY())
                    .addInt("position", layoutManager.getPosition(firstVisibleChild))
                    .addInt("offset", firstVisibleChild.getTop());
        }

        builder.save();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: setupList uses selectionManager, the observers use the adapters, and
        // restoreState starts the first load that those observers receive.
        setupSelection();
        setupList();
        observeViewModel();

        restoreState();
    }

    /**
     * Does nothing before the list and its layout manager exist. The offset is in pixels from the
     * list's top.
     */
    public final void scrollToPosition(int position, int offset) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Normal mode shows only the more tab and the edit tab. Selection mode hides the more tab,
     * shows the four tabs created hidden in onCreateView, and relabels the edit tab as select all.
     */
    public final void updateActions(boolean active) {
        copyAction.setHidden(active);
        selectAllAction.setText(getString(active ? R.string.select_all : R.string.edit));

        moveAction.setHidden(!active);
        deleteAction.setHidden(!active);
        sortAction.setHidden(!active);
        backAction.setHidden(!active);

        actionBar.updateTabs(copyAction, selectAllAction, moveAction, deleteAction, sortAction, backAction);
    }

    /**
     * Menu for a folder row. The list item index chosen decides the action, and index is not used.
     */
    public final void showBookmarkMenu(BookmarkFolder bookmarkItem, View v, int index) {
        DialogBuilder.create(requireContext())
                .setSimpleItems(new String[]{
                        getString(R.string.open_in_new_tab),
                        getString(R.string.open_in_new_tab_background),
                        getString(R.string.edit),
                        getString(R.string.pin_to_home),
                        getString(R.string.del)
                }, (dialog, view1, which, id) -> {
                    // Items 0 and 1 fall through to open every path loaded for the folder as tabs.
                    // Item 0 gives the first tab mode 2, item 1 gives it mode 1, and all later
                    // tabs get mode 3.
                    int tabMode = 0;
                    if (which == 0) {
                        tabMode = 2;
                    } else if (which == 1) {
                        tabMode = 1;
                    } else if (which == 2) {
                        showFolderEditor(bookmarkItem.getId(), null);
                        return;
                    } else if (which == 4) {
                        // Confirming calls createFolder with this folder's id and marks
                        // DarkModeFlags dirty. Cancel does nothing.
                        DialogBuilder.create(requireContext())
                                .setTitleRes(R.string.delete_folder)
                                .setMessageText(getString(R.string.sure_delete_folder, bookmarkItem.getTitle()))
                                .setNegativeButtonRes(android.R.string.ok, (d, w) -> {
                                    viewModel.createFolder(bookmarkItem.getId());
                                    DarkModeFlags.getInstance().setDirty(true);
                                })
                                .setPositiveButtonRes(android.R.string.cancel, null)
                                .show();
                        return;
                    } else if (which == 3) {
                        // The pinned HistoryItem takes the URL built by makeBookmarksFolderUrl as
                        // its first argument and the folder title as its second. A toast appears
                        // only when updateBookmark returns true.
                        String url = bookmarkItem.getTitle();
                        String title = InternalUrls.makeBookmarksFolderUrl(bookmarkItem.getId(), url);
                        if (activityViewModel.updateBookmark(new HistoryItem(title, url))) {
                            UiUtils.showMessageRes(requireContext(), R.string.toast_pin_success);
                        }
                        return;
                    } else {
                        return;
                    }
                    int finalTabMode = tabMode;

                    // The path list is loaded asynchronously and bound to the view lifecycle, so
                    // results after the view is destroyed are dropped.
                    viewModel.loadItemPaths(bookmarkItem.getId())
                            .map(items -> {
                                List<FolderSelection> selections = new ArrayList<>();
                                int size = items.size();
                                for (int i = 0; i < size; i++) {
                                    FolderSelection selection = new FolderSelection(items.get(i), i == 0 ? finalTabMode : 3);
                                    selections.add(selection);
                                }
                                return selections;
                            })
                            .to(LifecycleProvider.scope(getViewLifecycleOwner()))
                            .subscribe(items -> activityViewModel.addTabs(items));
                })
                .showAt(v);
    }

    /**
     * Menu for a single bookmark row, with seven entries handled by index.
     */
    public final void showFolderMenu(BookmarkItem item, View v, int index) {
        DialogBuilder.create(requireContext())
                .setSimpleItems(new String[]{
                        getString(R.string.open_in_new_tab),
                        getString(R.string.open_in_new_tab_background),
                        getString(R.string.edit),
                        getString(R.string.pin_to_home),
                        getString(R.string.del),
                        getString(R.string.copy_link),
                        getString(R.string.share_link)
                }, (dialog, view1, which, id) -> {
                    switch (which) {
                        case 0:
                        case 1:
                            // Index 0 opens the bookmark in tab mode 2 and index 1 in tab mode 1.
                            int tabMode = which == 1 ? 1 : 2;
                            activityViewModel.addTab(item.getUrl(), tabMode);
                            break;
                        case 2:
                            showBookmarkEditor(item.getId(), item.getFolderId());
                            break;
                        case 3:
                            String url = item.getUrl();
                            String title = item.getTitle();
                            // Here HistoryItem gets the bookmark URL first and its title second.
                            // The success toast appears only when updateBookmark returns true.
                            if (activityViewModel.updateBookmark(new HistoryItem(url, title))) {
                                UiUtils.showMessageRes(requireContext(), R.string.toast_pin_success);
                            }
                            break;
                        case 4:
                            // delete
                            DialogBuilder.create(requireContext())
                                    .setTitleRes(R.string.del)
                                    .setMessageText(getString(R.string.sure_delete, item.getTitle()))
                                    .setNegativeButtonRes(android.R.string.ok, (d, w) -> {
                                        // Confirming passes the bookmark id to createFile.
                                        viewModel.createFile(item.getId());
                                    })
                                    .setPositiveButtonRes(android.R.string.cancel, null)
                                    .show();
                            break;
                        case 5:
                            // copy link
                            UiUtils.copyTextWithResId(requireContext(), item.getUrl(), R.string.url_copy);
                            break;
                        case 6:
                            // share link
                            IntentUtils.shareText(requireContext(), item.getUrl());
                            break;
                    }
                })
                .showAt(v);
    }

    public final void showFetchResult(String data) {
        dismissProgress();

        // A null result is the failure message; an empty result (no display path) is success
        // without a path, and any other text is shown in the success alert.
        if (data == null) {
            UiUtils.showMessageRes(requireContext(), R.string.toast_web_failed);
        } else if (data.isEmpty()) {
            UiUtils.showMessageRes(requireContext(), R.string.title_suc);
        } else {
            UiUtils.showAlert(requireContext(), getString(R.string.title_suc),
                    getString(R.string.title_suc_msg, data));
        }
    }

    public void showCountResult(int count) {
        // Any positive count shows the success string with that count, while zero or a negative
        // count shows the failure message.
        dismissProgress();

        if (count > 0) {
            UiUtils.showMessage(requireContext(), getString(R.string.success_count, count));
        } else {
            UiUtils.showMessageRes(requireContext(), R.string.toast_qr_failed);
        }
    }

    /**
     * The handler dispatches on item ids rather than positions, because import (3) and export (4)
     * are only added at the root.
     */
    public final void showOverflowMenu() {
        DialogBuilder dialogBuilder = DialogBuilder.create(requireContext());
        List<DialogBuilder.ListItem> color = new ArrayList<>();
        color.add(new DialogBuilder.ListItem(5, getString(R.string.goto_shortcut)));
        color.add(new DialogBuilder.ListItem(1, getString(R.string.addBookMark)));
        color.add(new DialogBuilder.ListItem(2, getString(R.string.sort_by)));

        // Only one of ids 6 and 7 is offered: the switch to the other display mode.
        if (itemAdapter.getDisplayMode() == 1) {
            color.add(new DialogBuilder.ListItem(6, getString(R.string.file_list)));
        } else {
            color.add(new DialogBuilder.ListItem(7, getString(R.string.grid_list)));
        }

        if (BookmarkFolder.isEmptyId(viewModel.getCurrentPath())) {
            color.add(new DialogBuilder.ListItem(3, getString(R.string.ime_import)));
            color.add(new DialogBuilder.ListItem(4, getString(R.string.ime_export)));
        }

        dialogBuilder.setListItems(color, (dialog, view1, which, id) -> {
            if (id == 1) {
                showFolderEditor(null, viewModel.getCurrentPath());
            } else if (id == 2) {
                showSortMenu();
            } else if (id == 3) {
                importBookmarks();
            } else if (id == 4) {
                exportBookmarks();
            } else if (id == 5) {
                showBookmarkEditor(null, viewModel.getCurrentPath());
            } else if (id == 6 || id == 7) {
                // 切换网格/列表
                int mode = id == 6 ? 0 : 1;
                itemAdapter.setDisplayMode(mode);
                // The new mode is sent as payload so rows rebind for the new layout, then the view
                // model persists it.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), mode);
                viewModel.setViewMode(mode);
            }
        });

        // The menu is anchored to the more tab and shifted left by its width. Without the tab it
        // falls back to a plain dialog.
        View overflow = actionBar.findTab(IdRes.action_more);
        if (overflow != null) {
            dialogBuilder.showAtOffset(overflow, -overflow.getWidth(), 0);
        } else {
            dialogBuilder.show();
        }
    }

    public final void showSortMenu() {
        // Returns quietly when the fragment is detached, since the dialog needs a context.
        if (getContext() == null) {
            return;
        }

        // The chosen index becomes the sort mode. Mode 2 also turns off row dragging in
        // DragCallback and the row options in selection mode.
        DialogBuilder dialogBuilder = DialogBuilder.create(getContext())
                .setSingleChoiceItems(new String[]{
                        getString(R.string.sort_by_name),
                        getString(R.string.sort_by_time),
                        getString(R.string.sort_by_customize)},
                        viewModel.getSortMode(),
                        (dialog, view1, which, id) -> viewModel.setSortMode(which));

        View overflow = actionBar.findTab(IdRes.action_more);
        if (overflow != null) {
            dialogBuilder.showAtOffset(overflow, -overflow.getWidth(), 0);
        } else {
            dialogBuilder.show();
        }
    }

    public final void showLoading() {
        // An existing dialog is shown again. A new one cannot be closed by back or an outside
        // touch, so it stays until dismissProgress runs on a result.
        DialogBuilder builder = progressDialog;
        if (builder != null) {
            builder.show();
        } else {
            progressDialog = DialogBuilder.create(requireContext())
                    .setProgressRes(R.string.loading)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public boolean canLeave() {
        // True only at the root folder with no search text and no selection, exactly when
        // handleBackPressed would return false.
        return !selectionManager.isSelectionMode() && searchInput.getText().length() == 0 && BookmarkFolder.isEmptyId(viewModel.getCurrentPath());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tabs view model is the tabs screen's (the parent), which hands the picks on; the list
        // view model belongs to this fragment.
        activityViewModel = new ViewModelProvider(requireParentFragment(), AppAccessor.getViewModelFactory()).get(TabsViewModel.class);
        viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(FileListViewModel.class);
    }

    /**
     * A drag runs in two stages. onMove and onMoved move the row live in both the adapter and the
     * view model. When the drag ends, onSelectedChanged commits the net move, from start to final
     * position, once to the selection and the view model.
     */
    public class DragCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * The start position and latest target of the current drag. When they are equal, nothing
         * is committed.
         */
        public int dragStartPosition;
        public boolean isDragging = false;
        public int dragTargetPosition;


        public DragCallback() {
            // Allows up and down drags only, with no swipe directions.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // At drag start, both positions are set to the row's adapter position and the row gets
            // the drag background.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                isDragging = (actionState == ItemTouchHelper.ACTION_STATE_DRAG);
                dragStartPosition = viewHolder.getAdapterPosition();
                dragTargetPosition = dragStartPosition;
                if (isDragging) {
                    viewHolder.itemView.setBackgroundColor(ActivityUtils.getColor(requireContext(), ColorRes2.drag_background));
                }
            }

            // Worked example: dragging a row from 2 to 5 through 3 and 4 sets dragTargetPosition
            // to 5 in onMoved. Here the selection and the view model are then told once about 2 to
            // 5 and DarkModeFlags is marked dirty.
            if (isDragging && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                isDragging = false;

                if (dragStartPosition != dragTargetPosition) {
                    DarkModeFlags.getInstance().setDirty(true);
                    selectionManager.move(dragStartPosition, dragTargetPosition);
                    viewModel.reorderItems(dragStartPosition, dragTargetPosition);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // 恢复视图样式
            View itemView = viewHolder.itemView;
            // Restores the normal item background after the drag tint.
            ViewUtils.setBackgroundDrawable(itemView, ActivityUtils.getDrawable(itemView.getContext(), DrawableRes.item_background));
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returns false, so a drag starts only through startDrag from the adapter's touch
            // callback.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder,
                             int direction) {
            // 不需要实现滑动删除功能
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // No reordering under sort mode 2 or while search text is present.
            if (viewModel.getSortMode() == 2 || hasSearchText()) {
                return false;
            }
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();
            // Folders fill the first getFolderCount rows: a bookmark cannot enter that block and a
            // folder cannot leave it. In a subfolder, row 0 can neither move nor be replaced. With
            // 3 folder rows, 4 to 2 is refused, 1 to 2 is allowed and 1 to 3 is refused.
            if (fromPos >= viewModel.getFolderCount() && toPos < viewModel.getFolderCount()) {
                return false;
            } else if (fromPos < viewModel.getFolderCount()) {
                if (!BookmarkFolder.isEmptyId(viewModel.getCurrentPath()) && (fromPos == 0 || toPos == 0)) {
                    return false;
                }
                if (toPos >= viewModel.getFolderCount()) {
                    return false;
                }
            }
            adapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // Each step goes to the view model at once, and dragTargetPosition keeps the latest
            // target for the commit in onSelectedChanged.
            viewModel.moveItem(fromPos, toPos);
            dragTargetPosition = toPos;
        }
    }
}

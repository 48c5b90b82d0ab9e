/*
 * Shows stored Pass entries as a searchable list with a name header over each group, plus a bottom
 * tab bar for selecting and deleting several entries. createContentView builds the views and tabs;
 * onViewCreated must follow it, because it wires those fields and sets repository before the first
 * reload. reload and search read the repository on an IO thread, then groupByCategory and
 * submitItems feed the MultiTypeAdapter on the main thread, and updateEmptyState adjusts the
 * search bar and select tab. SelectionManager holds selected adapter positions shared by the row
 * adapter, drag selection and tab bar. Editing and copying a password pass through dialogHelper
 * first.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.ItemDiffCallback;
import passlist.SelectableFaviconAdapter;
import app.auth.Authenticator;
import app.auth.BiometricAuthenticator;
import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import logging.Logger;
import app.pass.Pass;
import app.pass.PassService;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;
import app.select.DragSelectTouchListener;
import app.select.SelectionHost;
import app.skin.SkinDrawables;
import app.ui.choice.DialogBuilder;
import app.ui2.PackageNameComparator;
import app.util.ToolbarTitle;
import builder.ViewBuilder;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TabBar;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mark.via.common.widget.SearchListLayout;

import io.reactivex.rxjava3.core.Single;

import ui.list.SelectionManager;

public class FileListFragment extends BaseListFragment {
    /**
     * Runs the given task's onSuccess only after the user passes the prompt; it is used before
     * opening an entry for editing and before copying its password.
     */
    public final Authenticator dialogHelper = new BiometricAuthenticator(this);
    /**
     * Holds selection mode and the selected adapter positions; headers also occupy positions, so
     * select-all and canSelect only pass positions of Pass rows.
     */
    public final SelectionManager selectionState = new SelectionManager();
    public SearchListLayout searchLayout;
    public TabBar actionBar;
    public com.drakeet.multitype.MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    public EditText searchInput;
    public TabBar.Tab selectModeAction;
    public TabBar.Tab selectAllAction;
    public TabBar.Tab deleteAction;
    public View emptyView;
    public DragSelectTouchListener dragSelectHelper;
    public PassService repository;
    /**
     * Last empty state applied to the layout; it starts false, so a first empty result is applied
     * while a first non-empty result is skipped as unchanged.
     */
    public boolean isEmptyState;

    private void updateEmptyState(boolean isEmpty) {
        // The search bar stays visible while the query has text even when nothing matches, so a
        // search with no results can still be edited or cleared.
        searchLayout.setSearchVisible(searchInput.length() > 0 || !isEmpty);

        if (isEmpty == isEmptyState) {
            return;
        }
        searchLayout.setEmpty(isEmpty);

        isEmptyState = isEmpty;

        // Selection mode can't be entered while the list is empty.
        selectModeAction.setDisabled(isEmpty);
        actionBar.updateTabs(selectModeAction);
    }

    private void search(String query) {
        // A null or empty query shows the full list instead of searching.
        if (query == null || query.isEmpty()) {
            reload();
            return;
        }

        // The query runs on an IO thread, the result is handled on the main thread, and the
        // subscription is bound to the view lifecycle through LifecycleProvider.
        Single.fromCallable(() -> repository.search(query))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(filteredItems -> {
                    submitItems(groupByCategory(filteredItems));
                    updateEmptyState(filteredItems.isEmpty());
                }, Logger::logError);
    }

    // A full refresh when switching between empty and non-empty, otherwise a dispatched diff.
    private void submitItems(List<Object> newItems) {
        // Example: going from no rows to five rows takes the else branch and a full refresh, while
        // going from five rows to three is diffed.
        if (newItems.isEmpty() == adapter.getItems().isEmpty()) {
            // The callback takes adapter.getItems() before adapter.setItems replaces the items, so the diff is
            // computed old against new.
            ItemDiffCallback callback = new ItemDiffCallback(adapter.getItems(), newItems);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
            adapter.setItems(newItems);
            result.dispatchUpdatesTo(adapter);
        } else {
            adapter.setItems(newItems);
            adapter.notifyDataSetChanged();
        }
    }

    // Sorts the entries by name and puts a header before each group with the same name.
    private List<Object> groupByCategory(List<Pass> list) {
        // An empty input returns an immutable empty list without sorting or adding headers.
        if (list.isEmpty()) {
            return Collections.emptyList();
        }

        PackageNameComparator comparator = new PackageNameComparator();
        // The caller's list is sorted in place.
        Collections.sort(list, (o1, o2) -> comparator.comparePackageNames(o1.getName(), o2.getName()));

        List<Object> entries = new ArrayList<>();
        // category starts null, so the first entry always gets a header; after that, a header is
        // added only when the name differs from the previous entry's. Example: sorted names a, a,
        // b give header a, a, a, header b, b.
        String category = null;
        for (Pass item : list) {
            if (!item.getName().equals(category)) {
                category = item.getName();
                entries.add(new HeaderItem(category));
            }
            entries.add(item);
        }

        return entries;
    }

    private void reload() {
        Single.fromCallable(() -> repository.listAll())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(items -> {
                    submitItems(groupByCategory(items));
                    updateEmptyState(items.isEmpty());
                }, Logger::logError);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = AppAccessor.getContentBlocker();
        // The first emitted value is dropped and later edits are debounced by 100 ms before
        // searching; each search also leaves selection mode, since selected positions refer to
        // rows of the list being replaced.
        TextChangeObservable
                .textChanges(searchInput)
                .skip(1L)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.bindLifecycle(getViewLifecycleOwner()))
                .subscribe(text -> {
                    search(text.toString());
                    selectionState.setSelectionMode(false);
                }, Logger::logError);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty, and submitItems compares against its items to choose between a
        // diff and a full refresh.
        adapter = new com.drakeet.multitype.MultiTypeAdapter(Collections.emptyList());
        adapter.register(HeaderItem.class, new HeaderItemAdapter());

        SelectableFaviconAdapter itemAdapter = new SelectableFaviconAdapter();
        itemAdapter.setSelectionTracker(selectionState);
        // In selection mode a tap toggles that row; otherwise the user must authenticate before
        // PickFolderTask opens the entry for editing.
        itemAdapter.setOnItemClickListener((itemView, position, item) -> {
            if (selectionState.isSelectionMode()) {
                selectionState.toggle(position);
                adapter.notifyItemChanged(position);
                return;
            }

            String id = ((Pass) item).getId();
            dialogHelper.authenticate(getString(ResourceIds.edit), getString(ResourceIds.authToEdit), new PickFolderTask(this, requireContext(), id));
        });
        // In selection mode a long press starts a drag selection from this row; otherwise it opens
        // a menu whose indices 0, 1 and 2 are copy username, copy password and delete.
        itemAdapter.setOnItemLongClickListener((itemView, position, item) -> {
            if (selectionState.isSelectionMode()) {
                dragSelectHelper.beginSelection(true, position);
                return true;
            }

            DialogBuilder.create(requireContext()).setSimpleItems(new String[]{getString(ResourceIds.copyUsername), getString(ResourceIds.copyPassword), getString(ResourceIds.delete)}, (parent, menuView, which, id) -> {
                if (which == 2) {
                    DialogBuilder.create(requireContext())
                            .setTitleRes(ResourceIds.delete)
                            .setMessageText(getString(ResourceIds.deleteConfirm, ((Pass) item).getUsername()))
                            .setNegativeButtonRes(android.R.string.ok, (dialog, button) -> {
                                // The list reloads only if repository.hasEntry returns true for
                                // this id.
                                if (repository.hasEntry(((Pass) item).getId())) {
                                    reload();
                                }
                            })
                            .setPositiveButtonRes(android.R.string.cancel, null).show();
                } else if (which == 0) {
                    // Copying the username needs no authentication, unlike the password, which
                    // goes through dialogHelper and DeleteItemTask.
                    UiUtils.copyTextWithResId(requireContext(), ((Pass) item).getUsername(), ResourceIds.copied);
                } else if (which == 1) {
                    String passId = ((Pass) item).getId();
                    dialogHelper.authenticate(getString(ResourceIds.copyPassword), getString(ResourceIds.authToCopy), new DeleteItemTask(this, requireContext(), passId));
                }
            }).showAtAnchor(itemView);
            return true;
        });
        adapter.register(Pass.class, itemAdapter);

        recyclerView.setAdapter(adapter);

        actionBar.setOnActionClickListener((button, action) -> {
            int id = action.getId();
            if (id == IdRes.actionDelete) {
                deleteSelected();
            } else if (id == IdRes.actionSelect) {
                selectionState.setSelectionMode(!selectionState.isSelectionMode());
            } else if (id == IdRes.actionSelectAll) {
                // Select all acts only on Pass rows, skipping headers, and works as a toggle: with
                // five entries and five selected it deselects them, with two selected it selects
                // all five.
                List<Integer> selectableItems = new ArrayList<>();
                for (int i = 0, count = adapter.getItemCount(); i < count; ++i) {
                    if (adapter.getItems().get(i) instanceof Pass) {
                        selectableItems.add(i);
                    }
                }

                if (!selectableItems.isEmpty()) {
                    int[] positions = ArrayUtils.toIntArray(selectableItems);
                    if (positions.length == selectionState.getSelectedCount()) {
                        selectionState.deselectAll(positions);
                    } else {
                        selectionState.selectAll(positions);
                    }

                    // A full refresh redraws the selected state of every row at once.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Bridges the drag-select listener to selectionState; a row is redrawn only when
        // selectionState.setSelected returns true.
        SelectionHost selectionHost = new SelectionHost() {
            @Override
            public boolean isSelected(int position) {
                return selectionState.isSelected(position);
            }

            @Override
            public void setSelected(int position, boolean selected) {
                if (selectionState.setSelected(position, selected)) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public boolean canSelect(int position) {
                // Drags can select only Pass rows, and only while selection mode is on.
                return selectionState.isSelectionMode() && adapter.getItems().get(position) instanceof Pass;
            }
        };

        dragSelectHelper = new DragSelectTouchListener(requireContext(), selectionHost);
        // The side edge is 48 dp, positive in right-to-left layouts and negative otherwise.
        dragSelectHelper.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        dragSelectHelper.setListener(new DragSelectTouchListener.DragSelectListener() {
            @Override
            public void onAutoScrollChanged(boolean scrolling) {
            }

            @Override
            public void onSelectModeChanged(boolean selectMode) {
            }
        });
        recyclerView.addOnItemTouchListener(dragSelectHelper);

        // A mode change redraws every row and swaps the tabs, and entering the mode refreshes the
        // count labels at once.
        selectionState.addListener(new SelectionManager.Listener() {
            @Override
            public void onModeChanged(boolean selectMode) {
                adapter.notifyDataSetChanged();
                applyMode(selectMode);

                if (selectMode) {
                    onCountChanged(selectionState.getSelectedCount());
                }
            }

            // The select-all and delete tabs are shown only in selection mode, and the select
            // tab's text switches to the exit label.
            public final void applyMode(boolean selectMode) {
                selectModeAction.setText(getString(selectMode ? ResourceIds.exitSelection : ResourceIds.select));
                selectAllAction.setHidden(!selectMode);
                deleteAction.setHidden(!selectMode);
                actionBar.updateTabs(selectModeAction, selectAllAction, deleteAction);
            }

            @Override
            public void onCountChanged(int count) {
                // selectedSize counts every Pass row, that is the selectable rows; the label
                // becomes deselect all only when that count is above zero and equals the selected
                // count, for example four entries with four selected.
                int selectedSize = 0;
                for (int i = 0, j = adapter.getItemCount(); i < j; ++i) {
                    if (adapter.getItems().get(i) instanceof Pass) {
                        ++selectedSize;
                    }
                }
                boolean selectAll = selectedSize > 0 && selectedSize == count;

                selectAllAction.setText(getString(selectAll ? ResourceIds.deselectAll : ResourceIds.selectAll));
                // With nothing selected the delete tab is disabled and shows the plain label; with
                // three selected it shows the deleteCount text for 3.
                deleteAction.setDisabled(count <= 0);
                deleteAction.setSelected(count > 0);
                deleteAction.setText(count == 0 ? getString(ResourceIds.delete) : getString(ResourceIds.deleteCount, count));
                actionBar.updateTabs(selectAllAction, deleteAction);
            }
        });

        // The first load comes last, after the adapter and repository exist, since its result goes
        // through submitItems and updateEmptyState.
        reload();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        SearchListLayout layout = new ViewBuilder<>(
                new SearchListLayout(requireContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();
        // The search bar stays hidden until updateEmptyState sees a non-empty list or query text.
        layout.setSearchVisible(false);
        recyclerView = layout.recyclerView;
        recyclerView.setHasFixedSize(true);
        emptyView = layout.emptyView;
        searchInput = layout.searchInput;
        actionBar = layout.bottomBar;
        // Select all and delete start hidden until selection mode, and delete also starts disabled
        // until a row is selected.
        selectAllAction = new TabBar.Tab(IdRes.actionSelectAll, getString(ResourceIds.selectAll));
        selectAllAction.setHidden(true);
        deleteAction = new TabBar.Tab(IdRes.actionDelete, getString(ResourceIds.delete));
        deleteAction.setHighlighted(true);
        deleteAction.setDisabled(true);
        deleteAction.setHidden(true);
        selectModeAction = new TabBar.Tab(IdRes.actionSelect, getString(ResourceIds.select));
        actionBar.addRightTab(selectModeAction);
        actionBar.addLeftTab(selectAllAction);
        actionBar.addLeftTab(deleteAction);
        searchLayout = layout;
        setPendingAction(layout::applyTheme);
        return layout;
    }

    @Override
    public void onHeaderActionCreated(TitleBar actionBar) {
        ToolbarTitle.bindTitle(actionBar, getString(ResourceIds.passwords));
        // The add item opens the edit screen with a null id and, unlike editing an entry, without
        // authentication.
        actionBar.addMenuItem(
                new TitleBar.MenuItem2(
                        1, 1, SkinDrawables.getDrawable(requireContext(), DrawableRes.add, ResourceIds.addIconTint),
                        getString(ResourceIds.add)), v -> showFolderPicker(null));
    }

    public final void deleteSelected() {
        // Does nothing outside selection mode or with no selection, so the action tab can call it
        // unconditionally.
        if (!selectionState.isSelectionMode() || selectionState.getSelectedCount() <= 0) {
            return;
        }

        int[] positions = selectionState.getSelectedIndices(true);
        if (positions == null || positions.length == 0) {
            return;
        }

        String message;
        // A single selected entry is named by its username in the message; several are given as a
        // count.
        if (positions.length == 1) {
            String itemName = ((Pass) adapter.getItems().get(positions[0])).getUsername();
            message = getString(ResourceIds.deleteConfirm, itemName);
        } else {
            message = getString(ResourceIds.deleteItemsConfirm, positions.length);
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.delete)
                .setMessageText(message)
                .setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                    // Deletes the selected entries and keeps the others on screen.
                    List<Pass> remaining = new ArrayList<>();
                    // deleted counts the selected entries for which hasEntry returned true.
                    // remaining keeps the unselected entries, and those whose delete failed, in
                    // their current order.
                    int deleted = 0;
                    // Headers are skipped here; groupByCategory rebuilds them from the remaining
                    // entries, so a group whose entries were all removed loses its header.
                    for (int i = 0, count = adapter.getItemCount(); i < count; ++i) {
                        Object entry = adapter.getItems().get(i);
                        if (entry instanceof Pass) {
                            if (ArrayUtils.contains(positions, i)) {
                                if (repository.hasEntry(((Pass) entry).getId())) {
                                    ++deleted;
                                } else {
                                    remaining.add((Pass) entry);
                                }
                            } else {
                                remaining.add((Pass) entry);
                            }
                        }
                    }
                    // The list is only resubmitted when at least one entry counted as deleted,
                    // while selection mode ends in every case.
                    if (deleted > 0) {
                        updateEmptyState(remaining.isEmpty());
                        submitItems(groupByCategory(remaining));
                    }
                    selectionState.setSelectionMode(false);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Registers the listener before starting AccountEditFragment with selectedFolderId, which is
     * null when adding an entry from the header menu.
     */
    public final void showFolderPicker(String selectedFolderId) {
        // Reloads the list once the opened screen reports a result.
        getParentFragmentManager().setFragmentResultListener("result", this, (requestKey, result) -> {
            String result2 = result.getString("result", null);
            if (result2 != null) {
                reload();
            }
            // Clearing the listener after the first result, with or without a string, makes it
            // one-shot, so each call registers a fresh one.
            getParentFragmentManager().clearFragmentResultListener("result");
        });

        FragmentUtils.startFragment(this, AccountEditFragment.class, AccountEditFragment.createArguments(selectedFolderId), null);
    }
}

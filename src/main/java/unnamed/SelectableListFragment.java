/*
 * Abstract fragment that shows a searchable, sorted list of string items with a selection mode for
 * bulk deletion. Subclasses supply loading, opening, renaming and deleting. This class keeps
 * allItems as the sorted full list and displayedItems as the filtered view, and every selection
 * index refers to displayedItems. Search text, taps, long presses, drag gestures and toolbar
 * actions all act on the shared SelectionSet, whose listener keeps rows and toolbar actions in
 * step through updateActionStates.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import reactive.TextChangeObservable;

import logging.Logger;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public abstract class SelectableListFragment extends BaseFormFragment {
    /**
     * Holds positions in displayedItems. filterItems ends selection mode whenever that list is
     * replaced, so selection mode never spans two different lists.
     */
    public final SelectionSet selection = new SelectionSet();
    public MultiTypeAdapter adapter;
    public SearchLayout contentView;
    /**
     * Full list returned by loadItems; reloadItems sorts it in place.
     */
    public List allItems;
    /**
     * Starts empty so that the first filter pass diffs from nothing.
     */
    public List displayedItems = Collections.emptyList();
    /**
     * Switches selection mode on and off; its title shows Edit or Done.
     */
    public ActionBar.ActionItem selectAllAction;
    /**
     * Selects or deselects every displayed row; it is shown only in selection mode.
     */
    public ActionBar.ActionItem clearAction;
    public ActionBar.ActionItem deleteAction;

    @Override
    public void onDestroyView() {
        // The listener is detached first, so ending selection mode here cannot reach
        // updateActionStates for a view that is being destroyed.
        this.selection.setListener(null);
        this.selection.setActive(false);
        this.displayedItems = Collections.emptyList();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        // Drag selection reads and writes the same SelectionSet. A position counts as selected
        // when the set contains it, and a row is redrawn only when setSelected reports a change.
        // getFlag allows dragging only in selection mode and only over positions within the
        // adapter's count.
        final DragSelectTouchListener dragSelect = new DragSelectTouchListener(requireContext(), new FlagStore() {
            @Override
            public boolean isFlagSet(int position) {
                return getSelection(SelectableListFragment.this).contains(position);
            }

            @Override
            public void setFlag(int position, boolean selected) {
                if (getSelection(SelectableListFragment.this).setSelected(position, selected)) {
                    getAdapter(SelectableListFragment.this).notifyItemChanged(position);
                }

            }

            @Override
            public boolean getFlag(int position) {
                return getSelection(SelectableListFragment.this).isActive() && position >= 0 && position < getAdapter(SelectableListFragment.this).getItemCount();
            }
        });
        DragSelectTouchListener dragSelectListener = dragSelect;
        // Edge width is 48dp converted to pixels: negative for left-to-right layouts, positive for
        // right-to-left.
        dragSelectListener.setEdgeWidth(ViewUtils.dpToPx(this.requireContext(), LayoutDirectionUtils.isRtl(this.requireContext()) ? 48.0F : -48.0F));
        this.contentView.recyclerView.addOnItemTouchListener(dragSelectListener);
        SelectionClickAdapter clickAdapter = new SelectionClickAdapter(this.selection);
        // In selection mode a tap toggles the row; otherwise it opens the item.
        clickAdapter.setClickListener((itemView, position, item) -> {
            if (this.selection.isActive()) {
                this.selection.toggle(position);
                this.adapter.notifyItemChanged(position);
                return;
            }
            this.openItem((String) item);
        });
        // In selection mode a long press starts a drag selection at that row; otherwise it shows
        // the edit/delete menu. Either way the event is consumed.
        clickAdapter.setLongClickListener((itemView, position, item) -> {
            if (this.selection.isActive()) {
                dragSelectListener.startDragSelection(true, position);
                return true;
            }
            this.showItemMenu((String) item, itemView);
            return true;
        });
        this.adapter.register(String.class, clickAdapter);
        this.contentView.recyclerView.setAdapter(this.adapter);
        // The actions must exist before reloadItems, because filterItems ends in
        // updateActionStates, which dereferences them.
        this.setupActions();
        this.reloadItems();
        ((SubscribeProxy) TextChangeObservable.textChanges(this.contentView.searchInput).skip(1L).to(LifecycleFlowAdapters.fromLifecycleOwner(this.getViewLifecycleOwner()))).subscribe((text) -> {
            this.filterItems(((CharSequence) text).toString());
        }, (error) -> Logger.error((Throwable) error));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // onViewCreated and filterItems use this view's recycler, search input and action bar, so
        // it has to be created here first.
        this.contentView = new SearchLayout(this.requireContext());
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.setContentProvider(this.contentView::provideContent);
        return this.contentView;
    }

    @Override
    public void onCreateToolbar(TitleBar fl) {
        super.onCreateToolbar(fl);
        fl.addMenuItem(new TitleBar.MenuItem2(0, 0, SkinDrawables.getDrawable(this.requireContext(), ResourceIds10.icAdd, ResourceIds7.addHint), this.getString(ResourceIds7.add)), (view) -> {
            // A null item opens the dialog in add mode.
            this.showEditDialog((String)null, false);
        });
    }

    public abstract void renameItem(String oldItem, String newItem);

    public abstract void deleteItems(List items);

    public abstract void openItem(String item);

    public abstract List loadItems();

    /**
     * Maps the selected positions back to displayedItems strings and hands them to deleteItems.
     * Every index must lie within the displayed list.
     */
    public final void onSelectedIndices(int[] items) {
        List<String> selected = new ArrayList(items.length);

        for (int i : items) {
            selected.add((String)this.displayedItems.get(i));
        }

        this.deleteItems(selected);
    }

    public final void filterItems(String query) {
        // Selection mode ends first because the displayed list is about to change.
        this.selection.setActive(false);
        // Matching ignores case and surrounding spaces: " Exa " becomes "exa", and every item
        // whose lowercased display host contains it is kept.
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        List filteredItems;
        if (normalizedQuery.isEmpty()) {
            // A blank query shows allItems itself, not a copy.
            filteredItems = this.allItems;
        } else {
            filteredItems = new ArrayList();

            for (Object element : this.allItems) {
                String item = (String)element;
                String displayName = ParseUtils.toDisplayHost(item);
                if (displayName.toLowerCase(Locale.ROOT).contains(normalizedQuery)) {
                    filteredItems.add(item);
                }
            }
        }

        // The diff runs from old to new before displayedItems is replaced. The adapter then gets
        // the new list, followed by the diff's row updates.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback2(this.displayedItems, filteredItems));
        this.displayedItems = filteredItems;
        this.adapter.setItems(this.displayedItems);
        diffResult.dispatchUpdatesTo(this.adapter);
        // Uses the raw query, so the search box stays visible while any text, even spaces, is
        // entered. It is hidden only when both the query and the item list are empty.
        this.contentView.setSearchVisible(!query.isEmpty() || !this.allItems.isEmpty());
        this.contentView.setEmpty(this.displayedItems.isEmpty());
        this.updateActionStates();
    }

    public final void reloadItems() {
        this.allItems = this.loadItems();
        // Sorting is in place, so loadItems must return a mutable list. The current search text is
        // then applied again.
        Collections.sort(this.allItems, new PackageNameComparator());
        this.filterItems(this.contentView.searchInput.getText().toString());
    }

    public final void setupActions() {
        this.selectAllAction = new ActionBar.ActionItem(ResourceIds4.actionEdit, this.getString(ResourceIds7.edit));
        this.clearAction = new ActionBar.ActionItem(ResourceIds4.actionSelectAll, this.getString(ResourceIds7.selectAll));
        this.deleteAction = new ActionBar.ActionItem(ResourceIds4.actionDelete, this.getString(ResourceIds7.delete));
        this.deleteAction.setHighlighted(true);
        this.contentView.actionBar.addPrimaryItem(this.selectAllAction);
        this.contentView.actionBar.addItem(this.clearAction);
        this.contentView.actionBar.addItem(this.deleteAction);
        this.contentView.actionBar.setOnActionClickListener((view, actionItem) -> {
            if (actionItem == this.selectAllAction) {
                this.selection.setActive(!this.selection.isActive());
            } else if (actionItem == this.clearAction) {
                // When every displayed row is selected, this clears the selection; otherwise it
                // adds positions 0 up to the size, selecting all of them. The whole list is
                // rebound afterwards.
                if (this.selection.getSize() == this.displayedItems.size()) {
                    this.selection.clear();
                } else {
                    this.selection.addRange(0, this.displayedItems.size());
                }

                this.adapter.notifyDataSetChanged();
            } else if (actionItem == this.deleteAction) {
                // Deletion runs only after the confirmation dialog returns the chosen indices.
                ConfirmDialog.show(view, this.selection, (indices) -> {
                    this.onSelectedIndices((int[])indices);
                });
            }

        });
        // Count changes refresh the toolbar; mode changes also rebind every row.
        this.selection.setListener(new SelectionSet.Listener() {
            @Override
            public void onCountChanged(int count) {
                SelectableListFragment.this.updateActionStates();
            }

            @Override
            public void onActiveChanged(boolean active) {
                SelectableListFragment.this.adapter.notifyDataSetChanged();
                SelectableListFragment.this.updateActionStates();
            }
        });
    }

    public final void showItemMenu(String item, View view) {
        DialogBuilder.create(this.requireContext()).setList(Arrays.asList(new DialogBuilder.ListItem(0, this.getString(ResourceIds7.edit), ResourceIds10.icEdit), new DialogBuilder.ListItem(1, this.getString(ResourceIds7.delete), ResourceIds10.icDelete, true)), (dialog, index, id) -> {
            // Entry 0 edits the item; any other index deletes it.
            if (index == 0) {
                this.showEditDialog(item, false);
            } else {
                this.deleteItems(Collections.singletonList(item));
            }

        }).showAtView(view);
    }

    public final void showEditDialog(String item, boolean hasActions) {
        // A null item means add: the title says Add, the field starts empty, and renameItem later
        // receives null as the old value.
        DialogBuilder builder = DialogBuilder.create(this.requireContext()).setTitleRes(item != null ? ResourceIds7.edit : ResourceIds7.add).setCanceledOnTouchOutside(false);
        builder = builder.addEditTextHint(item != null ? item : "", "www.example.com", 1).setCheckButtonRes(android.R.string.ok, (dialog, values) -> {
            if (!ColorUtils2.isShorterThan(values.inputs, 1)) {
                // Input is trimmed; if it contains "://" it is reduced with
                // UrlHelper.getAuthority, and the result is then normalised with
                // ParseUtils.normalizeHost.
                String value = values.inputs[0].trim();
                if (value.contains("://")) {
                    value = UrlHelper.INSTANCE.getAuthority(value);
                }

                value = ParseUtils.normalizeHost(value);
                // Nothing happens when the result is empty or equals the current item, so
                // confirming an unchanged value triggers no rename.
                if (!value.isEmpty() && !value.equals(item)) {
                    this.renameItem(item, value);
                }
            }

        }).setPositiveButtonRes(android.R.string.cancel, null);
        // The Delete button is offered only when hasActions is true.
        if (hasActions) {
            builder.setNeutralButtonRes(ResourceIds7.delete, (view) -> {
                this.deleteItems(Collections.singletonList(item));
            });
        }

        builder.show();
    }

    /**
     * Derives every toolbar state from the selection. Outside selection mode, clear and delete are
     * hidden. Inside it, the clear action reads Deselect all only when a non-empty selection
     * covers every displayed row, and delete is enabled and titled with the count. Example: with 3
     * of 3 rows selected it reads Deselect all and the delete title is formatted with 3; with 2 of
     * 3 it reads Select all.
     */
    public final void updateActionStates() {
        boolean isActive = this.selection.isActive();
        boolean hasSelection = this.selection.getSize() > 0;
        this.selectAllAction.setTitle(this.getString(isActive ? ResourceIds7.done : ResourceIds7.edit));
        this.selectAllAction.setDisabled(this.displayedItems.isEmpty());
        this.clearAction.setHidden(!isActive);
        this.clearAction.setTitle(this.getString(hasSelection && this.selection.getSize() == this.displayedItems.size() ? ResourceIds7.deselectAll : ResourceIds7.selectAll));
        this.deleteAction.setHidden(!isActive);
        this.deleteAction.setDisabled(!hasSelection);
        this.deleteAction.setSelected(hasSelection);
        this.deleteAction.setTitle(hasSelection ? this.getString(ResourceIds7.deleteCount, this.selection.getSize()) : this.getString(ResourceIds7.delete));
        this.contentView.actionBar.updateItems(this.selectAllAction, this.clearAction, this.deleteAction);
    }

    /**
     * These static accessors let the anonymous FlagStore reach the fragment's selection and
     * adapter.
     */
    public static SelectionSet getSelection(SelectableListFragment instance) {
        return instance.selection;
    }

    public static MultiTypeAdapter getAdapter(SelectableListFragment instance) {
        return instance.adapter;
    }

    public static void updateActions(SelectableListFragment instance) {
        instance.updateActionStates();
    }
}

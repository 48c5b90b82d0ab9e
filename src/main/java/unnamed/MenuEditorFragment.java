/*
 * Edits the browser menu as two ordered groups, active and inactive, shown in a five-column grid
 * as [active header, active items, inactive header, inactive items]. activeItems and inactiveItems
 * are the source of truth. rebuildList flattens them into items, the list the adapter displays, so
 * it must run after every change before positions are computed. Taps move an entry between groups
 * with toggleItem, and drags reorder it with moveItemTo. Both return the entry's new flat
 * position, which the adapter animates to. Entry 10 is pinned to the active group, and reloadItems
 * and saveMenus move data between settings and the two lists.
 */
package unnamed;

import app.browser.menu.BrowserMenuWrapper;

import app.di.AppAccessor;
import logging.Logger;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import mark.via.settings.search.SettingsSearchLocator;
import app.util.ToolbarTitle;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class MenuEditorFragment extends RecyclerListFragment {
    /**
     * True while ItemTouchHelper holds a selected view, so taps that end a drag do not also toggle
     * the entry.
     */
    public boolean dragging;
    public SettingsStore settings;
    public Context themedContext;
    public MultiTypeAdapter adapter;
    public final List activeItems = new ArrayList();
    public final List inactiveItems = new ArrayList();
    /**
     * Flat display list shared with the adapter. It is created in onViewCreated, and is otherwise
     * only cleared and refilled in place by rebuildList, so the adapter keeps the same list
     * object.
     */
    public List items;

    /**
     * Search entries are keyed by menu id, and entry 34 carries two extra keyword strings.
     */
    public static List buildAllItems(Context context) {
        final int[] allowedKeyIds = {
            ResourceIds7.settingsRootTitle,
            ResourceIds7.menuEditorTitle
        };

        SearchIndexBuilder searchIndexBuilder = new SearchIndexBuilder(context, MenuEditorFragment.class, allowedKeyIds);

        searchIndexBuilder.add(1, ResourceIds7.menuLabel1);
        searchIndexBuilder.add(2, ResourceIds7.menuLabel2);
        searchIndexBuilder.add(3, ResourceIds7.menuLabel3);
        searchIndexBuilder.add(4, ResourceIds7.menuLabel4);
        searchIndexBuilder.add(5, ResourceIds7.menuLabel5);
        searchIndexBuilder.add(6, ResourceIds7.menuLabel6);
        searchIndexBuilder.add(7, ResourceIds7.menuLabel7);
        searchIndexBuilder.add(8, ResourceIds7.menuLabel8);
        searchIndexBuilder.add(9, ResourceIds7.menuLabel9);
        searchIndexBuilder.add(10, ResourceIds7.menuLabel10);
        searchIndexBuilder.add(11, ResourceIds7.menuLabel11);
        searchIndexBuilder.add(12, ResourceIds7.menuLabel12);
        searchIndexBuilder.add(13, ResourceIds7.menuLabel13);
        searchIndexBuilder.add(14, ResourceIds7.menuLabel14);
        searchIndexBuilder.add(15, ResourceIds7.menuLabel15);
        searchIndexBuilder.add(16, ResourceIds7.menuLabel16);
        searchIndexBuilder.add(17, ResourceIds7.menuLabel17);
        searchIndexBuilder.add(18, ResourceIds7.menuLabel18);
        searchIndexBuilder.add(19, ResourceIds7.menuLabel19);
        searchIndexBuilder.add(20, ResourceIds7.menuLabel20);
        searchIndexBuilder.add(23, ResourceIds7.menuLabel23);
        searchIndexBuilder.add(24, ResourceIds7.menuLabel24);
        searchIndexBuilder.add(25, ResourceIds7.menuLabel25);
        searchIndexBuilder.add(26, ResourceIds7.menuLabel26);
        searchIndexBuilder.add(27, ResourceIds7.menuLabel27);
        searchIndexBuilder.add(28, ResourceIds7.menuLabel28);
        searchIndexBuilder.add(31, ResourceIds7.menuLabel31);
        searchIndexBuilder.add(29, ResourceIds7.menuLabel29);
        searchIndexBuilder.add(30, ResourceIds7.menuLabel30);
        searchIndexBuilder.add(32, ResourceIds7.menuLabel32);
        searchIndexBuilder.add(33, ResourceIds7.menuLabel33);
        searchIndexBuilder.add(34, ResourceIds7.menuLabel34, "快捷方式", "添加到主屏幕");
        searchIndexBuilder.add(35, ResourceIds7.menuEditorTitle);
        searchIndexBuilder.add(36, ResourceIds7.menuLabel36);
        searchIndexBuilder.add(37, ResourceIds7.menuLabel37);
        searchIndexBuilder.add(38, ResourceIds7.menuLabel38);
        searchIndexBuilder.add(39, ResourceIds7.menuLabel39);
        searchIndexBuilder.add(40, ResourceIds7.menuLabel40);
        searchIndexBuilder.add(41, ResourceIds7.menuLabel41);

        return searchIndexBuilder.build();
    }

    /**
     * Called from onPause, so reordering is persisted when the screen is left. Entry 10 is forced
     * into the active list first so that the saved active ids always contain it.
     */
    public final void saveMenus() {
        Logger.log("save menus");

        // Make sure item 10 is in the active items
        ensureMenuItem();

        List activeIds = new ArrayList(activeItems.size());
        List inactiveIds = new ArrayList(inactiveItems.size());

        for (BrowserMenuWrapper bmw : (List<BrowserMenuWrapper>) activeItems) {
            activeIds.add(bmw.getId());
        }

        for (BrowserMenuWrapper bmw : (List<BrowserMenuWrapper>) inactiveItems) {
            inactiveIds.add(bmw.getId());
        }

        // Save the menu order
        settings.setActiveMenuIds(ArrayUtil.join(activeIds));
        settings.setInactiveMenuIds(ArrayUtil.join(inactiveIds));
    }

    public final int getHeaderIndex() {
        return 0;
    }

    /**
     * With 3 active items the flat list is [header 0, items 1 to 3, inactive header 4, ...], so
     * this returns 4, the index of the inactive header.
     */
    public final int getActiveEnd() {
        // Index of the inactive header: active entries plus the active header
        return activeItems.size() + 1;
    }

    public final boolean isActiveRange(int position) {
        int realPos = position;

        // Exclusive on both ends, so neither header counts as an active position.
        return realPos > getHeaderIndex() && realPos < getActiveEnd();
    }

    public final boolean isInactiveRange(int position) {
        int realPos = position;

        return realPos > getActiveEnd() && realPos < items.size();
    }

    public final int toItemPosition(int position) {
        // Adjust for header which is index #0
        return position - 1;
    }

    /**
     * Maps a flat position below the inactive header to an index in inactiveItems. With 3 active
     * items, position 5 gives 5 - 4 - 1 = 0.
     */
    public final int toInactiveIndex(int position) {
        // Adjust for header which is index #0 and active entries
        return position - getActiveEnd() - 1;
    }

    /**
     * Ensures that entry 10 ends in activeItems, appended at the end if it had to be moved or
     * created, and always marked as added.
     */
    public final void ensureMenuItem() {
        BrowserMenuWrapper bmw;

        // Move item 10 from the inactive items to the active items
        for (int i = 0; i < inactiveItems.size(); i++) {
            bmw = (BrowserMenuWrapper) inactiveItems.get(i);
            if (bmw.getId() == 10) {
                inactiveItems.remove(i);
                bmw.setAdded(true);

                activeItems.add(bmw);
                return;
            }
        }

        // Must return if item 10 is already in active items
        for (BrowserMenuWrapper bmw2 : (List<BrowserMenuWrapper>) activeItems) {
            if (bmw2.getId() == 10) {
                bmw2.setAdded(true);
                return;
            }
        }

        // At this point, item 10 could not be found and must be added
        bmw = createItem(10, true);
        activeItems.add(bmw);
    }

    /**
     * Computes the flat position from the two lists directly, so the result matches items only
     * after rebuildList. An inactive index is shifted by the active count plus both headers: with
     * 3 active items, inactive index 0 gives position 5. It returns -1 when the entry is in
     * neither list.
     */
    public final int getItemPosition(BrowserMenuWrapper bmw) {
        int idx = activeItems.indexOf(bmw);

        if (idx < 0) {
            idx = inactiveItems.indexOf(bmw);

            if (idx < 0) {
                return -1;
            }

            // Adjust for Active count and the two headers
            return idx + (activeItems.size() + 2);
        }

        // Skip the Active header
        return idx + 1;
    }

    /**
     * Icon and title come from the registry entry looked up with the themed context. The installed
     * flag starts the entry's added state.
     */
    public final BrowserMenuWrapper createItem(int menuId, boolean installed) {
        MenuItem2 menuItem = MenuRegistry.getMenuItem(themedContext, menuId);

        return new BrowserMenuWrapper(menuId, menuItem.getIcon(), menuItem.getTitle(), installed);
    }

    /**
     * Rebuilds both lists from settings against the set of registry ids. Each id is consumed on
     * first use, so ids that are duplicated or unknown in the stored orders are dropped, and an id
     * stored in both orders stays active. Registry ids that appear in neither order are appended
     * to the inactive list in ascending order. Entry 10 is then forced active. This needs the
     * adapter, so it can only run after onViewCreated has created it.
     */
    public final void reloadItems() {
        activeItems.clear();
        inactiveItems.clear();

        Set unusedIds = MenuRegistry.getAllIds();

        for (int menuId : settings.getActiveMenuIds()) {
            if (unusedIds.contains(menuId)) {
                unusedIds.remove(menuId);
                activeItems.add(createItem(menuId, true));
            }
        }

        for (int menuId : settings.getInactiveMenuIds()) {
            if (unusedIds.contains(menuId)) {
                unusedIds.remove(menuId);
                inactiveItems.add(createItem(menuId, false));
            }
        }

        if (unusedIds.size() > 0) {
            // Remaining ids which are inactive.
            // Sort the IDs so added items are in order.
            int[] addedIds = new int[unusedIds.size()];

            int count = 0;
            for (int addedId : (Set<Integer>) unusedIds) {
                addedIds[count++] = addedId;
            }

            Arrays.sort(addedIds);

            for (int extraId : addedIds) {
                inactiveItems.add(createItem(extraId, false));
            }
        }

        ensureMenuItem();

        // Rebuild the list and refresh the adapter
        rebuildList();
        adapter.notifyDataSetChanged();
    }

    public final int moveItemTo(BrowserMenuWrapper bmw, int target) {
        // Rejects entries not on screen, out-of-range targets and the active header. Entry 10 may
        // not go to or past the inactive header, judged with the active count before removal.
        if (getItemPosition(bmw) == -1) {
            return -1;
        }

        if (target < 0 || target >= items.size()) {
            return -1;
        }

        if (target == getHeaderIndex()) {
            return -1;
        }

        if (bmw.getId() == 10 && target >= getActiveEnd()) {
            return -1;
        }

        // Removing first means the range checks below use the shrunken active list. For example,
        // with 3 active items, dragging the first one to target 3 gives getActiveEnd() == 3 after
        // the removal, so the entry takes the inactive-header branch and is appended to the active
        // items.
        boolean fromActive = activeItems.remove(bmw);
        boolean fromInactive = !fromActive && inactiveItems.remove(bmw);

        if (!fromActive && !fromInactive) {
            return -1;
        }

        if (target == getActiveEnd()) {
            // Dropped on the inactive header: append to the active items or put on top of the inactive items
            if (fromActive) {
                bmw.setAdded(true);
                activeItems.add(bmw);
            } else {
                bmw.setAdded(false);
                inactiveItems.add(0, bmw);
            }
        } else if (isActiveRange(target)) {
            bmw.setAdded(true);

            // Move to a position in the list of active items
            int activePosition = toItemPosition(target);

            // The index is clamped, so a target just past the end of the shortened list appends
            // instead of throwing.
            activeItems.add(Math.max(0, Math.min(activePosition, activeItems.size())), bmw);
        } else if (isInactiveRange(target)) {
            bmw.setAdded(false);

            // Move to a position in the list of inactive items
            int inactivePosition = toInactiveIndex(target);

            inactiveItems.add(Math.max(0, Math.min(inactivePosition, inactiveItems.size())), bmw);
        } else {
            bmw.setAdded(true);

            // Anywhere else: append to the active items
            activeItems.add(bmw);
        }

        // The list must be rebuilt before getItemPosition, whose result the drag callback passes
        // to adapter.moveItem.
        rebuildList();
        return getItemPosition(bmw);
    }

    public final void rebuildList() {
        items.clear();

        // Active label
        items.add(new TextHolder(getString(ResourceIds7.activeMenusHeader)));

        // Active items
        items.addAll(activeItems);

        // Inactive label
        items.add(new TextHolder(getString(ResourceIds7.inactiveMenusHeader)));

        // Inactive items
        items.addAll(inactiveItems);
    }

    /**
     * Active entries go to the top of the inactive list and inactive entries go to the end of the
     * active list. The method returns the new flat position, or -1 when the entry is in neither
     * list.
     */
    public final int toggleItem(BrowserMenuWrapper bmw) {
        if (activeItems.remove(bmw)) {
            bmw.setAdded(false);

            // Add to the top of the inactive items
            inactiveItems.add(0, bmw);
        } else if (inactiveItems.remove(bmw)) {
            bmw.setAdded(true);
            activeItems.add(bmw);
        } else {
            // Not in either list
            return -1;
        }

        // Rebuild the items and return the new position of bmw
        rebuildList();
        return getItemPosition(bmw);
    }

    @Override
    public void onPause() {
        saveMenus();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = AppAccessor.getSettings();
        // The themed context is used only by createItem, so menu icons and titles resolve under
        // that theme rather than the fragment's.
        themedContext = new ContextThemeWrapper(getContext(), ResourceIds8.resourceIdC);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers, and any position outside items, span all 5 columns, while menu entries
                // take one cell each.
                return (position < 0 || position >= items.size() || !(items.get(position) instanceof BrowserMenuWrapper) ? 5 : 1);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList();
        adapter = new MultiTypeAdapter(items);

        ClickableAdapter clickAdapter = new MenuEntryBinder();
        clickAdapter.setClickListener((view1, position, item) -> {
            BrowserMenuWrapper bmw = (BrowserMenuWrapper) item;

            // Taps are ignored during a drag and while the list animates, and entry 10 is never
            // toggled by a tap, which keeps it active.
            if (!dragging && position >= 0 && !ViewUtils.isItemAnimating(recyclerView)) {
                if (bmw.getId() != 10) {
                    int newPos = toggleItem(bmw);

                    if (newPos != -1) {
                        // Moves the row from its old flat position to the one toggleItem computed,
                        // rather than rebinding the whole list.
                        adapter.moveItem(position, newPos);
                    }
                }
            }
        });

        adapter.register(BrowserMenuWrapper.class, clickAdapter);
        adapter.register(TextHolder.class, new HeaderTextAdapter());

        recyclerView.setAdapter(adapter);

        // makes it so search can scroll to the proper item
        SettingsSearchLocator.b(this, recyclerView);

        // Support drag-to-reorder
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Don't process click events while dragging
                dragging = actionState != 0;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Swiping is not enabled
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // Only menu entries can be dragged. 15 combines the UP, DOWN, LEFT and RIGHT drag
                // directions, because entries sit in a grid, and swiping is turned off with 0.
                return position != -1 && position < items.size() && items.get(position) instanceof BrowserMenuWrapper
                        ? ItemTouchHelper.Callback.makeMovementFlags(15, 0) : ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetHolder) {
                int sourcePosition = viewHolder.getAdapterPosition();
                int targetPosition = targetHolder.getAdapterPosition();

                if (sourcePosition == -1 || targetPosition == -1 || sourcePosition == targetPosition) {
                    return false;
                } else if (sourcePosition < items.size() && targetPosition < items.size()) {
                    if (!(items.get(sourcePosition) instanceof BrowserMenuWrapper)) {
                        return false;
                    }

                    BrowserMenuWrapper bmw = (BrowserMenuWrapper) items.get(sourcePosition);
                    // moveItemTo updates the backing lists and items. The adapter is told to move
                    // the row only when that succeeds, and returning true lets ItemTouchHelper
                    // continue the drag from the new position.
                    int newPosition = moveItemTo(bmw, targetPosition);

                    if (newPosition != -1) {
                        adapter.moveItem(sourcePosition, newPosition);
                        return true;
                    }

                    return false;
                } else {
                    return false;
                }
            }
        });

        helper.attachToRecyclerView(recyclerView);

        // Runs last, after the adapter exists, because reloadItems notifies it.
        reloadItems();
    }

    @Override
    public void setupSearchItems(TitleBar toolbar) {
        super.setupSearchItems(toolbar);

        ToolbarTitle.bindTitle(toolbar, getString(ResourceIds7.menuEditorTitle));
        // Adds a highlighted reset action that asks for confirmation first. On confirm, it passes
        // null for both stored orders and reloads, so the lists are rebuilt from what settings
        // then return, with leftover registry ids appended in sorted order.
        toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds7.resetLabel))
                    .setHighlighted(true),
                view -> ConfirmDialog.create(view.getContext(), getString(ResourceIds7.resetMenusMessage), ResourceIds7.resetLabel, () -> {
                    // Reset items
                    settings.setActiveMenuIds(null);
                    settings.setInactiveMenuIds(null);

                    reloadItems();
                }).showAt(view));
    }
}

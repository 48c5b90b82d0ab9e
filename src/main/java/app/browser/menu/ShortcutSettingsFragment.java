/*
 * Lets the user arrange the browser menu grid. Entries are split into a shown list and a hidden
 * list; a tap moves an entry between the two, and a drag reorders entries within a list or across
 * both. shownItems and hiddenItems are the source of truth. rebuildItems flattens them into
 * allItems as header, shown entries, header, hidden entries, and every index helper assumes that
 * layout. reloadItems builds both lists from stored ids, onPause writes them back through
 * saveMenus, and the entry with id 10 is kept in the shown list by ensureSpacerItem and by the tap
 * and drag guards.
 */
package app.browser.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.di.AppAccessor;
import app.ui.choice.DialogBuilder;
import app.fragment.ListPageFragment;
import logging.Logger;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import app.browser.menu.item.BrowserMenuItem;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import app.resources.ids.ResourceIds;

import app.storage.WebViewSettings;

import app.util.ToolbarTitle;

public class ShortcutSettingsFragment extends ListPageFragment {

    /**
     * Entries of the first section in display order; code that adds an entry here also sets added
     * to true.
     */
    private final List<BrowserMenuWrapper> shownItems = new ArrayList<>();
    /**
     * Entries of the second section in display order, each with added set to false.
     */
    private final List<BrowserMenuWrapper> hiddenItems = new ArrayList<>();
    private WebViewSettings store;
    /**
     * Flattened adapter rows derived from the two lists. Call rebuildItems after changing
     * shownItems or hiddenItems rather than editing this list directly.
     */
    private List<Object> allItems;
    private MultiTypeAdapter adapter;
    /**
     * True while ItemTouchHelper has a non-idle action running; taps are ignored while it is set.
     */
    private boolean dragging;

    /**
     * Builds settings-search entries for this screen, one per numbered string resource, with two
     * extra literal keywords for entry 34. highlightIds go to SearchItemBuilder together with this
     * class.
     */
    public static List createSettingsItems(Context context) {
        final int[] highlightIds = {
                ResourceIds.resFc,
                ResourceIds.resd3,
        };
        final SearchItemBuilder builder = new SearchItemBuilder(context, ShortcutSettingsFragment.class, highlightIds);
        builder.addWithKeywords(1, ResourceIds.resQ);
        builder.addWithKeywords(2, ResourceIds.resj);
        builder.addWithKeywords(3, ResourceIds.resI);
        builder.addWithKeywords(4, ResourceIds.resD);
        builder.addWithKeywords(5, ResourceIds.resJ);
        builder.addWithKeywords(6, ResourceIds.resf0);
        builder.addWithKeywords(7, ResourceIds.resc);
        builder.addWithKeywords(8, ResourceIds.resU);
        builder.addWithKeywords(9, ResourceIds.resh0);
        builder.addWithKeywords(10, ResourceIds.resBc);
        builder.addWithKeywords(11, ResourceIds.resG);
        builder.addWithKeywords(12, ResourceIds.resa0);
        builder.addWithKeywords(13, ResourceIds.resd0);
        builder.addWithKeywords(14, ResourceIds.resi0);
        builder.addWithKeywords(15, ResourceIds.resg0);
        builder.addWithKeywords(16, ResourceIds.resH);
        builder.addWithKeywords(17, ResourceIds.resI6);
        builder.addWithKeywords(18, ResourceIds.resvb);
        builder.addWithKeywords(19, ResourceIds.resF0);
        builder.addWithKeywords(20, ResourceIds.resQ8);
        builder.addWithKeywords(23, ResourceIds.resM);
        builder.addWithKeywords(24, ResourceIds.resY9);
        builder.addWithKeywords(25, ResourceIds.resQb);
        builder.addWithKeywords(26, ResourceIds.resXc);
        builder.addWithKeywords(27, ResourceIds.resIc);
        builder.addWithKeywords(28, ResourceIds.resG1);
        builder.addWithKeywords(31, ResourceIds.resm2);
        builder.addWithKeywords(29, ResourceIds.resed);
        builder.addWithKeywords(30, ResourceIds.resba);
        builder.addWithKeywords(32, ResourceIds.resLa);
        builder.addWithKeywords(33, ResourceIds.resUa);
        builder.addWithKeywords(34, ResourceIds.resA0, "快捷方式", "添加到主屏幕");
        builder.addWithKeywords(35, ResourceIds.resd3);
        builder.addWithKeywords(36, ResourceIds.resZa);
        builder.addWithKeywords(37, ResourceIds.resH9);
        builder.addWithKeywords(38, ResourceIds.resc6);
        builder.addWithKeywords(39, ResourceIds.resR0);
        builder.addWithKeywords(40, ResourceIds.resd);
        builder.addWithKeywords(41, ResourceIds.reshb);
        return builder.getItems();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        store = AppAccessor.getPreferences();

        // The grid has five columns. Each menu entry takes one column, while headers and
        // out-of-range positions take all five, so every header sits on a row of its own.
        GridLayoutManager glm = new GridLayoutManager(requireContext(), 5);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 0 || position >= allItems.size()) {
                    return 5;
                }
                Object item = allItems.get(position);
                if (item instanceof BrowserMenuWrapper)
                    return 1;
                else
                    return 5;
            }
        });
        recyclerView.setLayoutManager(glm);

        allItems = new ArrayList<>();
        adapter = new MultiTypeAdapter(allItems);

        ItemBinder binder = new MenuItemAdapter();
        // Taps are dropped during a drag, for a stale position, and while the list is still
        // animating, so that a tap does not start a move while another is running.
        binder.setOnItemClickListener((itemView, position, i) -> {
            BrowserMenuWrapper item = (BrowserMenuWrapper) i;
            if (dragging || position < 0) {
                return;
            }
            if (ViewUtils.isAnimating(recyclerView)) {
                return;
            }
            // 编号 10 的菜单项不能切换显示状态
            if (item.getId() == 10) {
                return;
            }
            // toggleItem has already rebuilt allItems; notifyItemMoved animates the entry from its
            // old row to the row it now holds.
            int newPosition = toggleItem(item);
            if (newPosition != -1) {
                adapter.notifyItemMoved(position, newPosition);
            }
        });
        adapter.register(BrowserMenuWrapper.class, binder);
        adapter.register(SectionHeader.class, new SectionHeaderAdapter());
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);

        ItemTouchHelper ith = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION
                        || position >= allItems.size()
                        || !(allItems.get(position) instanceof BrowserMenuWrapper)) {
                    return makeMovementFlags(0, 0);
                }
                return makeMovementFlags(15, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition == RecyclerView.NO_POSITION
                        || toPosition == RecyclerView.NO_POSITION
                        || fromPosition == toPosition
                        || fromPosition >= allItems.size()
                        || toPosition >= allItems.size()) {
                    return false;
                }

                if (!(allItems.get(fromPosition) instanceof BrowserMenuWrapper)) {
                    return false;
                }

                BrowserMenuWrapper fromItem = (BrowserMenuWrapper) allItems.get(fromPosition);
                int movedTo = moveItem(fromItem, toPosition);
                if (movedTo == RecyclerView.NO_POSITION) {
                    return false;
                }
                adapter.notifyItemMoved(fromPosition, movedTo);
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Any non-idle state counts as dragging.
                dragging = actionState != ItemTouchHelper.ACTION_STATE_IDLE;
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        ith.attachToRecyclerView(recyclerView);

        reloadItems();
    }

    @Override
    public void onPause() {
        // Writes the current lists to the store before passing on to super.onPause().
        saveMenus();
        super.onPause();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.resd3));
        // The dialog's negative button, labelled like the action itself, performs the reset, and
        // its positive button only dismisses the dialog.
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null,
                getString(ResourceIds.resZ)), v -> {
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.ressb)
                    .setMessageRes(ResourceIds.resK3)
                    .setNegativeButtonRes(ResourceIds.resZ, (dialog, which) -> {
                        store.setShownMenuIds(null);
                        store.setHiddenMenuIds(null);
                        reloadItems();
                    })
                    .setPositiveButtonRes(android.R.string.cancel, null)
                    .show();
        });
    }

    /**
     * Hiding puts the entry first in the hidden list, and showing puts it last in the shown list.
     * Example with 3 shown and 2 hidden: tapping the shown entry at row 2 leaves 2 shown entries,
     * moves the second header to row 3 and places the entry at row 4, which is returned. Returns
     * NO_POSITION if the entry is in neither list.
     */
    private int toggleItem(BrowserMenuWrapper item) {
        if (shownItems.remove(item)) {
            item.setAdded(false);
            hiddenItems.add(0, item);
        } else if (hiddenItems.remove(item)) {
            item.setAdded(true);
            shownItems.add(item);
        } else {
            return RecyclerView.NO_POSITION;
        }
        rebuildItems();
        return indexOfItem(item);
    }

    /**
     * Row layout used by these helpers: with 3 shown and 2 hidden entries, row 0 is a header, rows
     * 1-3 are shown entries, row 4 is the second header and rows 5-6 are hidden entries.
     */
    private int headerIndex() {
        return 0;
    }

    private int toShownIndex(int allIndex) {
        return allIndex - 1;
    }

    /**
     * Row of the second header, which is one past the last shown row. It is computed from the
     * current shownItems size, so it drops as soon as a shown entry is removed.
     */
    private int getShownBoundary() {
        return shownItems.size() + 1;
    }

    private int toHiddenIndex(int allIndex) {
        return allIndex - getShownBoundary() - 1;
    }

    private boolean isShownSection(int allIndex) {
        return allIndex > headerIndex() && allIndex < getShownBoundary();
    }

    private boolean isHiddenSection(int allIndex) {
        return allIndex > getShownBoundary() && allIndex < allItems.size();
    }

    /**
     * Moves id 10 from the hidden list to the end of the shown list, or marks it added if it is
     * already shown, or creates it at the end of the shown list if it is in neither. It stops at
     * the first match.
     */
    private void ensureSpacerItem() {
        for (int i = 0; i < hiddenItems.size(); i++) {
            BrowserMenuWrapper item = hiddenItems.get(i);
            if (item.getId() == 10) {
                hiddenItems.remove(i);
                item.setAdded(true);
                shownItems.add(item);
                return;
            }
        }

        for (BrowserMenuWrapper item : shownItems) {
            if (item.getId() == 10) {
                item.setAdded(true);
                return;
            }
        }

        BrowserMenuWrapper item = createItem(10, true);
        shownItems.add(item);
    }

    /**
     * Inverse of the row layout: a shown entry's row is its index + 1, a hidden entry's row is
     * shown size + 2 + its index, and an entry in neither list gets NO_POSITION.
     */
    private int indexOfItem(BrowserMenuWrapper item) {
        int shownIndex = shownItems.indexOf(item);
        if (shownIndex >= 0) {
            return shownIndex + 1;
        }
        int hiddenIndex = hiddenItems.indexOf(item);
        if (hiddenIndex >= 0) {
            return shownItems.size() + 2 + hiddenIndex;
        }
        return RecyclerView.NO_POSITION;
    }

    private BrowserMenuWrapper createItem(int itemId, boolean added) {
        // Takes only the icon and the title from the item MenuItemFactory builds for this id, and
        // adds the id and the added flag.
        BrowserMenuItem item = MenuItemFactory.create(requireContext(), itemId);
        return new BrowserMenuWrapper(itemId, item.getIcon(), item.getTitle(), added);
    }

    /**
     * Stored shown ids come first in stored order, then stored hidden ids, then any visible id
     * found in neither stored list, sorted and appended to the hidden list. An id no longer
     * visible is dropped, and an id is placed only once because it leaves the set when used.
     * Example: visible {1, 2, 3, 5}, stored shown [3, 9, 1] and stored hidden [2] give shown 3, 1
     * and hidden 2, 5; ensureSpacerItem then appends id 10 to shown.
     */
    private void reloadItems() {
        shownItems.clear();
        hiddenItems.clear();

        Set<Integer> ids = MenuItemFactory.getVisibleIds();
        final int[] shown = store.getShownMenuIds();

        for (int id : shown) {
            if (ids.contains(id)) {
                ids.remove(id);
                shownItems.add(createItem(id, true));
            }
        }

        final int[] hidden = store.getHiddenMenuIds();

        for (int id : hidden) {
            if (ids.contains(id)) {
                ids.remove(id);
                hiddenItems.add(createItem(id, false));
            }
        }

        if (ids.size() > 0) {
            int[] oks = new int[ids.size()];
            Iterator<Integer> iterator = ids.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                oks[i] = iterator.next();
                i++;
            }
            // Sorting puts the leftover ids in ascending order whatever order the set iterates in.
            Arrays.sort(oks);
            for (int id : oks) {
                hiddenItems.add(createItem(id, false));
            }
        }

        ensureSpacerItem();
        rebuildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Places the entry for a drop on row targetAllIndex and returns the entry's row after
     * rebuilding. It returns NO_POSITION when the drop is refused: the target is row 0, the target
     * is out of range, or id 10 is dropped at or past the second header.
     */
    private int moveItem(BrowserMenuWrapper item, int targetAllIndex) {
        if (indexOfItem(item) == RecyclerView.NO_POSITION
                || targetAllIndex < 0
                || targetAllIndex >= allItems.size()) {
            return RecyclerView.NO_POSITION;
        }

        if (targetAllIndex == headerIndex()) {
            return RecyclerView.NO_POSITION;
        }
        // 编号 10 的菜单项不可以拖到分隔线或分隔线后面
        if (item.getId() == 10 && targetAllIndex >= getShownBoundary()) {
            return RecyclerView.NO_POSITION;
        }

        // Captured before the removal below, because getShownBoundary drops by one once a shown
        // entry is taken out; only the drop-on-header test uses this old value.
        int shownBoundary = getShownBoundary();
        // 将此项从 可见列表 or 隐藏列表中移除
        boolean removeFromShown = shownItems.remove(item);
        boolean removeFromHidden = false;
        if (!removeFromShown) {
            removeFromHidden = hiddenItems.remove(item);
        }
        if (!removeFromShown && !removeFromHidden) {
            return RecyclerView.NO_POSITION;
        }

        // 分隔线
        if (targetAllIndex == shownBoundary) {
            if (removeFromShown) {
                item.setAdded(true);
                shownItems.add(item);
            } else {
                item.setAdded(false);
                hiddenItems.add(0, item);
            }
        }
        // 显示区
        else if (isShownSection(targetAllIndex)) {
            item.setAdded(true);

            // The section tests use the boundary after removal, which lands the entry on the
            // target row. Example with 3 shown: dragging row 1 onto row 2 leaves the boundary at
            // 3, so the entry is inserted at index 1 and ends at row 2. The index is clamped to
            // the list size.
            int shownIndex = toShownIndex(targetAllIndex);
            int safeIndex = Math.max(0, Math.min(shownIndex, shownItems.size()));
            shownItems.add(safeIndex, item);
        }
        // 隐藏区
        else if (isHiddenSection(targetAllIndex)) {
            item.setAdded(false);

            // Example with 3 shown and 2 hidden: dragging shown row 3 onto row 5 leaves the
            // boundary at 3, so the hidden index is 5 - 3 - 1 = 1. After rebuilding there are 2
            // shown entries, the header is at row 3 and the entry is at row 5.
            int hiddenIndex = toHiddenIndex(targetAllIndex);
            int safeIndex = Math.max(0, Math.min(hiddenIndex, hiddenItems.size()));
            hiddenItems.add(safeIndex, item);
        } else {
            // Reached when the target equals the boundary after removal. For example, with 3
            // shown, dropping row 1 on row 3 appends the entry to the shown list, which puts it
            // back at row 3.
            item.setAdded(true);
            shownItems.add(item);
        }

        rebuildItems();
        return indexOfItem(item);
    }

    private void rebuildItems() {
        // Header objects are recreated on each rebuild, and callers notify the adapter themselves.
        allItems.clear();
        allItems.add(new SectionHeader(getString(ResourceIds.resC6)));
        allItems.addAll(shownItems);
        allItems.add(new SectionHeader(getString(ResourceIds.resB6)));
        allItems.addAll(hiddenItems);
    }

    private void saveMenus() {
        Logger.debug("save menus");

        // Makes sure the saved shown list contains id 10.
        ensureSpacerItem();

        List<Integer> shows = new ArrayList<>(shownItems.size());
        List<Integer> hidds = new ArrayList<>(hiddenItems.size());

        for (BrowserMenuWrapper item : shownItems) {
            shows.add(item.getId());
        }
        for (BrowserMenuWrapper item : hiddenItems) {
            hidds.add(item.getId());
        }

        // Ids are saved in display order, which reloadItems restores.
        store.setShownMenuIds(ArrayUtils.toArray(shows));
        store.setHiddenMenuIds(ArrayUtils.toArray(hidds));
    }
}

/*
 * Lets the user reorder settings entries by drag and hide them by tap or drag-select.
 * onViewCreated wires the adapter, touch helper and drag-select listener, then loadItems fetches
 * SettingsData off the main thread. buildItems merges that data with the stored order, pinned id
 * and hidden list into rows, and refreshItems applies them with DiffUtil. The adapter's own item
 * list is the shared state: OrderTouchCallback reorders it in place, taps and drag-select flip
 * ChoiceItem selection, and saveOrder and saveDisabledItems read it back into preferences.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.widget.TitleBar;

import app.fragment.ListPageFragment;
import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.lifecycle.LifecycleProvider;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import logging.Logger;
import app.order.OrderDiffCallback;
import app.order.OrderItemBinder;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.ResourceIds;
import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.select.DragSelectTouchListener;
import app.select.SelectionHost;
import app.settings3.SettingsData;
import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import app.util.RegionHelper;
import app.util.ToolbarTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChoiceItem;
import unnamed.OrderComparator;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

/**
 * Screen for reordering settings entries by drag and hiding them by tap or drag-select. Row 0 is
 * the toggle and row 1 the hint header. The entries (ChoiceItems) start at row 2, and every position check below
 * relies on this layout.
 */
public class SettingsOrderFragment extends ListPageFragment {

    /**
     * Source of the order string, hidden list, pinned id and toggle flag; assigned in
     * onViewCreated.
     */
    public WebViewSettings settingsStore;
    public MultiTypeAdapter adapter;
    public OrderComparator sortComparator;
    /**
     * Raw entries from the last load, kept so the toggle can rebuild rows without loading again.
     */
    public List<SettingsData> items = new ArrayList<>();
    public ItemTouchHelper touchHelper;
    public DragSelectTouchListener dragSelector;

    /**
     * Produces the toggle row reflecting the stored flag, the hint header, then one ChoiceItem per
     * entry in stored order.
     */
    private List<Object> buildItems() {
        List<Object> items = new ArrayList<>();
        ExtendedFlags enterSettings = settingsStore.getExtendedFlags();
        boolean isAll = enterSettings.isSettingsOrderEnabled();
        items.add(new CheckableItem(1, getString(ResourceIds.toggle_enable_settings), isAll));
        sortComparator.setOrder(settingsStore.getSettingsOrder());
        // Sorts the field in place, so this.items itself ends up in saved order.
        Collections.sort(this.items, sortComparator);
        int firstId = settingsStore.getPinnedSettingId();
        // The hidden list is one comma-separated string of ids, split on ','.
        int[] hideIds = StringUtils.toIntArray(StringUtils.nullToEmpty(settingsStore.getHiddenSettings()), ',');
        items.add(new HeaderItem(getString(ResourceIds.title_drag_hint)));
        for (SettingsData data : this.items) {
            // Only the pinned entry gets a non-empty value. The tap handler and setSelected both
            // ignore rows with a value, so it cannot be toggled.
            String name = firstId == data.getId() ? getString(ResourceIds.setting_title) : "";
            // The pinned entry counts as shown even when its id is in the hidden list; every other
            // entry is shown unless listed.
            boolean enabled = firstId == data.getId() || !ArrayUtils.contains(hideIds, data.getId());
            items.add(new ChoiceItem(data.getId(), data.getKey(), name, enabled, !isAll));
        }
        return items;
    }

    /**
     * Registers this screen for settings search under its title path, plus a keyword entry for the
     * toggle row id 1.
     */
    public static List createSearchEntries(Context context) {
        SearchItemBuilder builder = new SearchItemBuilder(
                context,
                SettingsOrderFragment.class,
                new int[]{
                        ResourceIds.title_settings_order,
                        ResourceIds.title_drag_order,
                        ResourceIds.desc_order_hint
                }
        );
        builder.addWithKeywords(1, ResourceIds.toggle_enable_settings);
        return builder.getItems();
    }

    /**
     * Loads entries on the io scheduler, then on the main thread replaces this.items and diffs in
     * rebuilt rows. The subscription ends with the view lifecycle, and errors are only logged.
     */
    private void loadItems() {
        ((autodispose2.SingleSubscribeProxy) Single.fromCallable(() -> RegionHelper.getAllRegionItems(requireContext()))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.autoDispose(getViewLifecycleOwner())))
                .subscribe(result -> {
                    this.items.clear();
                    this.items.addAll((List<SettingsData>) result);
                    List<Object> newItems = buildItems();
                    refreshItems(newItems);
                }, error -> Logger.error((Throwable) error));
    }

    /**
     * 使用 DiffUtil
     * 更新列表内容
     *
     * @param newItems 更新后的数据
     */
    private void refreshItems(List<Object> newItems) {
        // Ignores calls that arrive before onViewCreated created the adapter.
        if (adapter == null) {
            return;
        }
        // The diff is taken against the adapter's current list before it is replaced, so only
        // changed rows are notified.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new OrderDiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        settingsStore = AppAccessor.getPreferences();
        sortComparator = new OrderComparator();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // OrderTouchCallback turns off long-press drag, so a drag starts only through startDrag
        // from the row's drag listener; long press starts drag-select instead.
        touchHelper = new ItemTouchHelper(new OrderTouchCallback());
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new MultiTypeAdapter(Collections.emptyList());

        CheckableItemAdapter checkableItemAdapter = new CheckableItemAdapter();
        checkableItemAdapter.setOnItemClickListener((itemView, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            int key = checkableItem.getId();
            // Only id 1, the toggle row, acts: it inverts the stored flag from the row's current
            // checked state, then rebuilds all rows so every ChoiceItem picks up the new flag.
            switch (key) {
                case 1: {
                    ExtendedFlags enterSettings = settingsStore.getExtendedFlags();
                    enterSettings.setSettingsOrderEnabled(!checkableItem.isChecked2());
                    settingsStore.setExtendedFlags(enterSettings);
                    List<Object> newItems = buildItems();
                    refreshItems(newItems);
                    break;
                }
            }
        });
        adapter.register(CheckableItem.class, checkableItemAdapter);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());

        OrderItemBinder orderItemViewBinder = new OrderItemBinder();
        orderItemViewBinder.setOnItemClickListener((itemView, position, item) -> {
            ChoiceItem orderItem = (ChoiceItem) item;
            if (!TextUtils.isEmpty(orderItem.getValue())) {
                return;
            }
            // Each tap flips one row and saves the whole hidden list at once.
            orderItem.setSelected(!orderItem.isSelected());
            adapter.notifyItemChanged(position);
            saveDisabledItems();
        });
        orderItemViewBinder.setOnItemLongClickListener((itemView, position, item) -> {
            // Long press starts drag-select from this row; rows toggled while dragging are saved
            // when select mode ends.
            dragSelector.beginSelection(true, position);
            return true;
        });
        orderItemViewBinder.setOnDragListener((viewHolder) -> touchHelper.startDrag(viewHolder));
        adapter.register(ChoiceItem.class, orderItemViewBinder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        SelectionHost selectionHost = new SelectionHost() {
            @Override
            public boolean isSelected(int position) {
                // Positions 0 and 1 are the toggle and header, so they never report or take
                // selection; the casts below rely on every later row being a ChoiceItem.
                if (position < 2) {
                    return false;
                }
                ChoiceItem orderItem = (ChoiceItem) adapter.getItems().get(position);
                return orderItem.isSelected();
            }

            @Override
            public void setSelected(int position, boolean selected) {
                if (position < 2) {
                    return;
                }
                ChoiceItem orderItem = (ChoiceItem) adapter.getItems().get(position);
                if (orderItem.isSelected() != selected && TextUtils.isEmpty(orderItem.getValue())) {
                    orderItem.setSelected(selected);
                    // Passing the new state as a payload asks RecyclerView for a partial rebind of
                    // just this row.
                    adapter.notifyItemChanged(position, selected);
                }
            }

            @Override
            public boolean canSelect(int position) {
                return position >= 2;
            }
        };
        dragSelector = new DragSelectTouchListener(requireContext(), selectionHost);
        // The side edge is 48 dp, negative for left-to-right layouts and positive for
        // right-to-left.
        dragSelector.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? 48F : -48F));
        dragSelector.setListener(new DragSelectTouchListener.DragSelectListener() {
            @Override
            public void onSelectModeChanged(boolean selectMode) {
                // 拖动选择需要禁用手势
                setGestureEnabled(!selectMode);
                // The hidden list is saved once when drag-select ends, not for each row it
                // toggles.
                if (!selectMode) {
                    saveDisabledItems();
                }
            }

            @Override
            public void onAutoScrollChanged(boolean autoScrolling) {

            }
        });
        recyclerView.addOnItemTouchListener(dragSelector);
        loadItems();
    }

    /**
     * Finds the swipe container by ViewUtils.containerId and does nothing when it is absent.
     */
    public final void setGestureEnabled(boolean value) {
        EdgeSwipeLayout swipeLayout = (EdgeSwipeLayout) requireView().findViewById(ViewUtils.containerId);
        if (swipeLayout != null) {
            swipeLayout.setGestureEnabled(value);
        }
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.desc_order_hint));
    }

    /**
     * Persists the displayed order as comma-joined ChoiceItem ids. For example, rows with ids 4, 1,
     * 7 give "4,1,7". The toggle and header rows are skipped.
     */
    public final void saveOrder() {
        StringBuilder builder = new StringBuilder();
        for (Object dataObject : adapter.getItems()) {
            if (!(dataObject instanceof ChoiceItem)) {
                continue;
            }
            ChoiceItem data = (ChoiceItem) dataObject;
            int id = data.getIndex();
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        String result = builder.toString();
        settingsStore.setSettingsOrder(result);
        Logger.debug("update order: %s", builder);
    }

    /**
     * Stores the ids of unselected ChoiceItems, comma-joined in row order. Example: rows 4
     * selected, 1 unselected and 7 unselected give "1,7"; when every row is selected it stores an
     * empty string.
     */
    public final void saveDisabledItems() {
        StringBuilder builder = new StringBuilder();
        for (Object dataObject : adapter.getItems()) {
            if (!(dataObject instanceof ChoiceItem)) {
                continue;
            }
            ChoiceItem data = (ChoiceItem) dataObject;
            int id = data.getIndex();
            boolean enabled = data.isSelected();
            if (!enabled) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(id);
            }
        }
        String result = builder.toString();
        settingsStore.setHiddenSettings(result);
    }


    /**
     * Allows vertical drags only; the zero swipe flags turn swiping off, so onSwiped is never
     * reached.
     */
    public class OrderTouchCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Set by any completed move and cleared at the next idle state, so the order is saved once
         * per drag rather than per step.
         */
        public boolean moved = false;

        public OrderTouchCallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder source,
                RecyclerView.ViewHolder target
        ) {
            // Refuses moves from or onto positions 0 and 1, keeping the toggle and header fixed at
            // the top.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition == toPosition || fromPosition < 2 || toPosition < 2) {
                return false;
            }
            // Only notifies here; the backing list is reordered in onMoved, which ItemTouchHelper
            // calls after onMove returns true.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onMoved(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder,
                int fromPos,
                RecyclerView.ViewHolder target,
                int toPos,
                int x,
                int y
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            List<Object> items = adapter.getItems();
            // Remove-then-insert shifts the rows in between by one: moving from 2 to 4 turns A, B,
            // C at rows 2 to 4 into B, C, A.
            Object data = items.remove(fromPos);
            items.add(toPos, data);
            moved = true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Tints the dragged row; clearView restores the normal background when the drag ends.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                int colorRes = ColorIds.drag_background;
                int color = ActivityUtils.getColor(requireContext(), colorRes);
                viewHolder.itemView.setBackgroundColor(color);
            }
            // Saves only when the drag actually moved a row.
            if (moved && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                moved = false;
                saveOrder();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            View itemView = viewHolder.itemView;
            int drawableRes = DrawableIds.item_background;
            Drawable drawable = ActivityUtils.getDrawable(itemView.getContext(), drawableRes);
            ViewUtils.setBackgroundDrawable(itemView, drawable);
        }
    }
}

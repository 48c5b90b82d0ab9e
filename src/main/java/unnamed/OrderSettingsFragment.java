/*
 * Settings screen listing entries the user can reorder by dragging and enable or disable by tap or
 * drag-select, plus a toggle for the gestures preference. Entries load off the main thread, are
 * sorted by the saved order, and buildItems turns them into rows: the toggle at position 0, a
 * header at 1, then one ChoiceItem per entry. updateAdapter diffs those rows into MultiTypeAdapter.
 * Every user change is written straight to WebViewSettings, as a comma-separated order after a drag
 * or a comma-separated disabled list after a toggle. Positions below 2 are treated as fixed
 * everywhere.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.Colors;
import res.Drawables;
import res.Strings;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class OrderSettingsFragment extends RecyclerListFragment {
    /**
     * Touch callback that drags choice rows, with swiping off. It saves the new order once, when a
     * drag that actually moved something ends.
     */
    public class DragCallback extends ItemTouchHelper.SimpleCallback {
        /**
         * Set when a row moves during the current drag and cleared when the order is saved, so a
         * drag that ends in place writes nothing.
         */
        public boolean dragging;

        public DragCallback() {
            // 3 is ItemTouchHelper.UP | DOWN for drag directions, and 0 turns off swiping.
            super(3, 0);
            this.dragging = false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            // actionState 2 is ACTION_STATE_DRAG, so the picked-up row gets the drag background.
            // clearView later restores the normal item background.
            if(actionState == 2 && holder != null) {
                holder.itemView.setBackgroundColor(ResourceUtil.getColor(OrderSettingsFragment.this.getContext(), Colors.dragBackground));
            }

            // Only the return to ACTION_STATE_IDLE (0) after at least one move saves the order.
            if(!this.dragging || actionState != 0) {
                return;
            }

            this.dragging = false;
            OrderSettingsFragment.saveOrder(OrderSettingsFragment.this);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            View itemView = holder.itemView;
            ViewUtils.setBackground(itemView, ResourceUtil.getDrawable(itemView.getContext(), Drawables.itemBackground));
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long press is taken by drag-select, so drags start only through the drag-start
            // listener set on the choice adapter.
            return false;
        }

        // The first two rows (toggle and header) cannot be moved
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Both ends must be at position 2 or later, so a row can neither move onto nor be
            // dropped on the toggle or the header.
            if(from != to && from >= 2 && to >= 2) {
                OrderSettingsFragment.getAdapter(OrderSettingsFragment.this).moveItem(from, to);
                return true;
            }

            return false;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
            List list = OrderSettingsFragment.getAdapter(OrderSettingsFragment.this).getItems();
            // Moves the element from fromPos to toPos in the adapter's item list, so saveOrder,
            // which reads that list, sees the order as shown. Example: moving 4 to 2 in [t, h, A,
            // B, C] gives [t, h, C, A, B].
            list.add(toPos, ((Object)list.remove(fromPos)));
            this.dragging = true;
        }
    }

    public MultiTypeAdapter adapter;
    /**
     * Raw entries from OrderEntryLoader. onItemsLoaded replaces them whole, and buildItems
     * re-sorts them in place.
     */
    public List items;
    public OrderComparator sorter;
    public WebViewSettings settings;
    public DragSelectTouchListener swipeHelper;
    public ItemTouchHelper touchHelper;

    public OrderSettingsFragment() {
        super();
        this.items = new ArrayList();
    }

    public static boolean onChoiceItemLongClick(OrderSettingsFragment fragment, View view, int position, ChoiceItem item) {
        fragment.swipeHelper.startDragSelect(true, position);
        return true;
    }

    public static void onItemsLoaded(OrderSettingsFragment fragment, List list) {
        fragment.items.clear();
        fragment.items.addAll(list);
        // Rows are rebuilt from the new entries and diffed in, so this is where loaded data first
        // reaches the screen.
        fragment.updateAdapter(fragment.buildItems());
    }

    public static void onCheckableItemClick(OrderSettingsFragment fragment, View view, int position, CheckableItem item) {
        // Type 1 is the gestures toggle created in buildItems, and other checkable rows are
        // ignored.
        if(item.getType() != 1) {
            return;
        }

        Preference preference = fragment.settings.getPreference();
        // The stored setting becomes the opposite of the row's checked state. The rows are then
        // rebuilt so the toggle and every ChoiceItem receive the new value.
        preference.setGesturesEnabled(!item.isChecked());
        fragment.settings.savePreference(preference);
        fragment.updateAdapter(fragment.buildItems());
    }

    public static void onChoiceItemClick(OrderSettingsFragment fragment, View view, int position, ChoiceItem item) {
        // A non-empty value marks the current entry, which buildItems always shows as selected, so
        // it cannot be turned off here.
        if(!TextUtils.isEmpty((item.getValue()))) {
            return;
        }

        item.setSelected(!item.isSelected());
        fragment.adapter.toggleItem(position);
        fragment.saveDisabledIds();
    }

    private List buildItems() {
        List list = new ArrayList();
        boolean gesturesEnabled = this.settings.getPreference().isGesturesEnabled();
        list.add(new CheckableItem(1, this.getString(Strings.gesturesTitle), gesturesEnabled));
        // The sorter gets the saved order before every sort, so each rebuild follows the latest
        // stored order.
        this.sorter.setOrder(this.settings.getSettingsOrder());
        Collections.sort(this.items, this.sorter);
        int currentIndex = this.settings.getCurrentIndex();
        // Disabled ids are stored as a comma-separated string, and a null setting becomes empty,
        // meaning nothing is disabled.
        int[] disabledIds = StringUtils.splitToInts(StringUtils.trimToEmpty(this.settings.getHiddenSettings()), ',');
        list.add(new MessageException(this.getString(Strings.orderHeader)));
        for(OrderEntry entry : (List<OrderEntry>) this.items) {
            // An entry is selected unless its id is disabled, and the current entry is always
            // selected and labelled. Example: with currentIndex 3 and disabled "3,5", entry 3 is
            // selected and labelled, and entry 5 is unselected.
            list.add(new ChoiceItem(entry.getId(), entry.getTitle(),
                    currentIndex == entry.getId() ? this.getString(Strings.currentLabel) : "",
                    currentIndex == entry.getId() || !ArrayUtil.contains(disabledIds, entry.getId()),
                    !gesturesEnabled));
        }

        return list;
    }

    /**
     * Builds the settings-search entries for this page from its keyword strings, and adds the
     * gestures toggle title under key 1.
     */
    public static List createSearchIndex(Context context) {
        int[] keywords = new int[]{Strings.searchKeyword, Strings.searchAlias, Strings.pageTitle};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, OrderSettingsFragment.class, keywords);
        builder.add(1, Strings.gesturesTitle);
        return builder.build();
    }

    public static MultiTypeAdapter getAdapter(OrderSettingsFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Loads entries on the IO scheduler and delivers them to onItemsLoaded on the main scheduler,
     * bound to the fragment's lifecycle. Failures are only logged and leave the list as it was.
     */
    private void loadItems() {
        ((LifecycleObservable) AsyncRunner.runAsync(() -> OrderEntryLoader.load(this.getContext()))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(LifecycleFlowAdapters.fromLifecycleOwner(this.getViewLifecycleOwner())))
                .combine(result -> onItemsLoaded(this, (List) result), error -> AppLogger.logError((Throwable) error));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.settings = AppAccessor.getSettings();
        this.sorter = new OrderComparator();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.touchHelper = new ItemTouchHelper(new DragCallback());
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        // Starts empty until loadItems fills it through updateAdapter. Each row class gets its own
        // binder: CheckableItem for the toggle, MessageException for the header and ChoiceItem for
        // entries.
        this.adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ClickableAdapter toggleAdapter = new ToggleItemAdapter();
        toggleAdapter.setClickListener((itemView, position, item) -> onCheckableItemClick(this, itemView, position, (CheckableItem) item));
        this.adapter.registerBinder(CheckableItem.class, toggleAdapter);
        this.adapter.registerBinder(MessageException.class, new HeaderBinder());
        ChoiceItemAdapter choiceAdapter = new ChoiceItemAdapter();
        choiceAdapter.setClickListener((itemView, position, item) -> onChoiceItemClick(this, itemView, position, (ChoiceItem) item));
        choiceAdapter.setLongClickListener((itemView, position, item) -> onChoiceItemLongClick(this, itemView, position, (ChoiceItem) item));
        choiceAdapter.setDragStartListener(holder -> this.touchHelper.startDrag(holder));
        this.adapter.registerBinder(ChoiceItem.class, choiceAdapter);
        this.recyclerView.setAdapter(this.adapter);
        SettingsSearchLocator.bind(this, this.recyclerView);
        // Flag view over adapter positions for the drag-select helper, in which positions 0 and 1
        // are never flagged or changed.
        FlagStore flagStore = new FlagStore() {
            @Override
            public boolean isFlagSet(int pos) {
                return pos < 2 ? false : ((ChoiceItem) OrderSettingsFragment.getAdapter(OrderSettingsFragment.this).getItems().get(pos)).isSelected();
            }

            @Override
            public boolean getFlag(int pos) {
                return pos >= 2 ? true : false;
            }

            @Override
            public void setFlag(int pos, boolean value) {
                boolean editable = true;
                if(pos < 2) {
                    return;
                }

                ChoiceItem item = (ChoiceItem) OrderSettingsFragment.getAdapter(OrderSettingsFragment.this).getItems().get(pos);
                // Unchanged rows and the current entry, which has a non-empty value, are left
                // alone, so drag-select cannot disable the current entry.
                if(item.isSelected() == value) {
                    return;
                }

                if(!TextUtils.isEmpty((item.getValue()))) {
                    editable = false;
                }

                if(!editable) {
                    return;
                }

                item.setSelected(value);
                OrderSettingsFragment.getAdapter(OrderSettingsFragment.this).notifyItemSelectionChanged(pos, value);
            }
        };
        this.swipeHelper = new DragSelectTouchListener(this.getContext(), flagStore);
        // The edge width is 48 dp, positive on right-to-left layouts and negative otherwise.
        this.swipeHelper.setEdgeWidth(ViewUtils.dpToPx(this.getContext(), DeviceUtils.isRightToLeft(this.getContext()) ? 48.0F : -48.0F));
        this.swipeHelper.setSelectionListener(new DragSelectTouchListener.SelectionListener() {
            @Override
            public void onAutoScrollChanged(boolean state) {
            }

            @Override
            public void onSelectionModeChanged(boolean state) {
                // While drag-select is active, the container's gestures are off so they do not
                // compete with the selection. When it ends they return and the disabled ids are
                // saved once for the whole selection.
                OrderSettingsFragment.setSwipeEnabled(OrderSettingsFragment.this, !state);
                if(state) {
                    return;
                }

                OrderSettingsFragment.saveDisabledIds(OrderSettingsFragment.this);
            }
        });
        this.recyclerView.addOnItemTouchListener(this.swipeHelper);
        this.loadItems();
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);
        ToolbarTitle.bindTitle(toolbar, this.getString(Strings.pageTitle));
    }

    /**
     * Writes the indices of unselected ChoiceItems in shown order, comma-separated. Example:
     * indices 3 and 5 unselected give "3,5", and none unselected gives an empty string.
     */
    public final void saveDisabledIds() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.adapter.getItems().iterator();
        while(iterator.hasNext()) {
            Object entry = iterator.next();
            if(!(entry instanceof ChoiceItem)) {
                continue;
            }

            int index = ((ChoiceItem)entry).getIndex();
            if(!((ChoiceItem)entry).isSelected()) {
                if(builder.length() > 0) {
                    builder.append(',');
                }

                builder.append(index);
            }
        }

        this.settings.setHiddenSettings(builder.toString());
    }

    public static void saveDisabledIds(OrderSettingsFragment fragment) {
        fragment.saveDisabledIds();
    }

    /**
     * Writes every ChoiceItem index in shown order, comma-separated, so after a drag the stored
     * order matches the screen. buildItems reads it back through the sorter.
     */
    public final void saveOrder() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.adapter.getItems().iterator();
        while(iterator.hasNext()) {
            Object entry = iterator.next();
            if(!(entry instanceof ChoiceItem)) {
                continue;
            }

            int index = ((ChoiceItem)entry).getIndex();
            if(builder.length() > 0) {
                builder.append(',');
            }

            builder.append(index);
        }

        this.settings.setSettingsOrder(builder.toString());
        AppLogger.log("update order: %s", builder);
    }

    public static void saveOrder(OrderSettingsFragment fragment) {
        fragment.saveOrder();
    }

    public final void setGestureEnabled(boolean enabled) {
        // getView() is dereferenced directly, so this must run while the view exists. A missing
        // container changes nothing.
        NestedScrollContainer container = (NestedScrollContainer) this.getView().findViewById(ViewUtils.VIEW_ID);
        if(container != null) {
            container.setGestureEnabled(enabled);
        }
    }

    public static void setSwipeEnabled(OrderSettingsFragment fragment, boolean enabled) {
        fragment.setGestureEnabled(enabled);
    }

    private void updateAdapter(List list) {
        MultiTypeAdapter adapter = this.adapter;
        // The adapter is null until onViewCreated creates it, and rows built before then are
        // dropped.
        if(adapter == null) {
            return;
        }

        // The diff is taken against the old list before setItems, and updates are dispatched
        // afterwards, so the adapter already holds the new list when the notifications arrive.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        this.adapter.setItems(list);
        result.dispatchUpdatesTo(this.adapter);
    }
}

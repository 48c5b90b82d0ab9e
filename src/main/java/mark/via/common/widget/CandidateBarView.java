/*
 * Shows a horizontal, scrollable strip of SettingsData entries as text chips, followed by one menu
 * icon at the end, with at most one chip marked as selected. setItems stores the options, finds
 * the selected one with findIndex, and rebuilds the adapter list through buildItems and
 * updateAdapter, which applies a DiffUtil diff. Tapping a chip asks the SelectionListener to
 * accept it before the highlight moves, and tapping the menu icon calls onAction. The binders,
 * click handlers, setItems and selectMatch all read and write selectedIndex. Because buildItems
 * puts the items first, an index into items is also the adapter position of that chip.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import apps.InstalledAppChecker;

import builder.ViewBuilder;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SpacingItemDecoration;
import com.valmeno.support.widget.TitleBar;

import ui.list.ItemViewHolder;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.settings3.SettingsData;

import app.skin.SkinDrawables;

import unnamed.Pair2;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.util.RegionHelper;
import app.util.ViewStyles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CandidateBarView extends FrameLayout {
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public int textColor;
    public int iconTint;
    public SelectionListener callback;
    /**
     * Adapter position of the highlighted chip, or -1 when none is selected; it also indexes
     * items, since chips occupy positions 0 to items.size() - 1.
     */
    public int selectedIndex = -1;
    /**
     * Options in display order; the adapter list is a copy of this list with the menu entry
     * appended.
     */
    public final List<SettingsData> items = new ArrayList<>();

    public CandidateBarView(Context context) {
        this(context, null);
    }

    public CandidateBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Copies items and appends a single menu entry with id 1, so the menu row is always at
     * position items.size(); three options give four rows, with the menu at position 3.
     */
    public final List<Object> buildItems() {
        List<Object> result = new ArrayList<>(items);
        result.add(new TitleBar.MenuItem2(1, 0,
                SkinDrawables.getDrawable(getContext(), DrawableRes.menuIcon, ResourceIds.menuIconVariant),
                getContext().getString(ResourceIds.menuTitle)));
        return result;
    }

    /**
     * Returns the first item whose region resolves the keyword, paired with the resolved string,
     * or null when no item matches; it does not look at the current selection.
     */
    public Pair2<SettingsData, String> findItem(String keyword) {
        Pair2<Integer, String> result = findIndex(items, keyword);
        if (result.first < 0) {
            return null;
        }
        return Pair2.of(items.get(result.first), result.second);
    }

    /**
     * Linear scan where the first match wins; a null or empty list or keyword returns (-1, null)
     * without looking anything up. If option 0 resolves to null and option 1 to a non-empty
     * string, the result is (1, that string).
     */
    public final Pair2<Integer, String> findIndex(List<SettingsData> options, String keyword) {
        if (options == null || options.isEmpty() || keyword == null || keyword.isEmpty()) {
            return Pair2.of(-1, null);
        }
        for (int i = 0, size = options.size(); i < size; i++) {
            SettingsData option = options.get(i);
            // The region found from the option's id and content decides whether the keyword maps
            // to a site; an empty result counts as no match.
            String site = RegionHelper.findRegion(option.getId(), option.getContent()).resolveUrl(keyword);
            if (site != null && !site.isEmpty()) {
                return Pair2.of(i, site);
            }
        }
        return Pair2.of(-1, null);
    }

    /**
     * Runs from the constructor, so recyclerView and adapter exist before any other method is
     * called.
     */
    public final void initViews() {
        // The 12dp padding with clipping turned off lets chips scroll through the padded edges
        // instead of being cut at them.
        recyclerView = (RecyclerView) new ViewBuilder(new RecyclerView(getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .padding(TypedValue.COMPLEX_UNIT_DIP, 12)
                .apply(given -> {
                    RecyclerView view = (RecyclerView) given;
                    view.setClipToPadding(false);
                    view.setItemAnimator(new DefaultItemAnimator());
                    view.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                    view.addItemDecoration(new SpacingItemDecoration(ViewUtils.dpToPx(getContext(), 6.0f),
                            ViewUtils.dpToPx(getContext(), 4.0f)));
                    ViewStyles.disableOverScrollGlow(view);
                }).build();
        addView(recyclerView);
        // Starts empty; updateAdapter later swaps in the real list and diffs it against this one.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder<SettingsData, ItemViewHolder> themeItemBinder = new ItemBinder<SettingsData, ItemViewHolder>() {

            @Override
            public long itemId(SettingsData item) {
                return item.getId();
            }

            @Override
            public void bindItem(ItemViewHolder holder, SettingsData item) {
                super.bindClickable(holder, item);
                final TextView view = (TextView) holder.itemView;
                view.setText(item.getKey());
                // The selected state is compared with the adapter position, which matches the
                // index in items because the chips come first.
                view.setSelected(holder.getAdapterPosition() == selectedIndex);
                applyTextColor(holder);
                TextViewUtils.applyDefaultTypeface(view);
            }

            @Override
            public void bindItemWithPayloads(ItemViewHolder holder, SettingsData item, List<Object> payloads) {
                super.bindItemWithPayloads(holder, item, payloads);
                // No payloads means a full rebind. The payload sent by setColors only refreshes
                // the text color, leaving the text and selected state unchanged.
                if (payloads.isEmpty()) {
                    bindItem(holder, item);
                    return;
                }
                applyTextColor(holder);
            }

            private void applyTextColor(ItemViewHolder holder) {
                final TextView view = (TextView) holder.itemView;
                // Skips building a new ColorStateList when the chip's default color already equals
                // textColor.
                if (view.getTextColors().getDefaultColor() == textColor) {
                    return;
                }
                view.setTextColor(ThemeDrawables.createColorStateList(CandidateBarView.this.getContext(), textColor));
            }

            @Override
            public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
                TextView view = (TextView) new ViewBuilder(new TextView(context), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        .setBackground(ThemeDrawables.createButtonBackground(context))
                        .padding(TypedValue.COMPLEX_UNIT_DIP, 12)
                        .apply(given -> {
                            TextView textView = (TextView) given;
                            TextViewUtils.setTextSizePx(textView, ThemeDrawables.getSmallSize(textView.getContext()));
                            textView.setGravity(Gravity.CENTER);
                            textView.setSingleLine();
                            textView.setLines(1);
                            textView.setMaxLines(1);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            // The 96dp cap and end ellipsis stop one long key from filling the
                            // whole strip.
                            textView.setMaxWidth(ViewUtils.dpToPx(textView.getContext(), 96.0f));
                            textView.setTypeface(Typeface.DEFAULT);
                        }).build();
                return new ItemViewHolder(view);
            }
        };
        themeItemBinder.setOnItemClickListener((view, position, item) -> {
            SettingsData option = (SettingsData) item;
            // The selection moves only when a different chip is tapped and the listener returns
            // true. Without a callback, or when the already selected chip is tapped, nothing
            // changes.
            if (position != selectedIndex && callback != null && callback.onSelect(option)) {
                int oldPosition = selectedIndex;
                selectedIndex = position;
                // Rebinding the old and new rows is enough, since only their selected state
                // differs.
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(position);
            }
        });
        adapter.register(SettingsData.class, themeItemBinder);
        ItemBinder<TitleBar.MenuItem2, ItemViewHolder> menuBinder = new ItemBinder<TitleBar.MenuItem2, ItemViewHolder>() {

            @Override
            public long itemId(TitleBar.MenuItem2 item) {
                // Matches the id 1 given to the menu entry in buildItems.
                return item.menuId;
            }

            @Override
            public void bindItem(ItemViewHolder holder, TitleBar.MenuItem2 item) {
                super.bindClickable(holder, item);
                final ImageView view = (ImageView) holder.itemView;
                view.setContentDescription(item.title);
                view.setImageDrawable(item.icon);
                applyTint(holder);
            }

            @Override
            public void bindItemWithPayloads(ItemViewHolder holder, TitleBar.MenuItem2 menuItem, List<Object> payloads) {
                super.bindItemWithPayloads(holder, menuItem, payloads);
                if (payloads.isEmpty()) {
                    bindItem(holder, menuItem);
                    return;
                }
                applyTint(holder);
            }

            private void applyTint(ItemViewHolder holder) {
                final ImageView view = ((ImageView) holder.itemView);
                ViewUtils.tintImages(iconTint, view);
            }

            @Override
            public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
                // Fixed 48dp width with 4dp margins, filling the strip's height.
                ImageView view = (ImageView) new ViewBuilder(new ImageView(CandidateBarView.this.getContext()), new LinearLayout.LayoutParams(
                        ViewUtils.dpToPx(CandidateBarView.this.getContext(), 48.0f), ViewGroup.LayoutParams.MATCH_PARENT))
                        .setMargins(TypedValue.COMPLEX_UNIT_DIP, 4)
                        .setImageResource(DrawableRes.menuItemDrawable).build();
                return new ItemViewHolder(view);
            }
        };
        // Menu taps go to onAction whatever the current selection is.
        menuBinder.setOnItemClickListener((view, position, item) -> {
            if (callback != null) {
                callback.onAction();
            }
        });
        adapter.register(TitleBar.MenuItem2.class, menuBinder);
        recyclerView.setAdapter(adapter);
    }

    public void setColors(int iconTint, int textColor) {
        // Does nothing when both colors are unchanged. Otherwise it rebinds every row with a fresh
        // non-null payload, so both binders take their payload branch and only recolor or retint.
        if (adapter != null && (this.iconTint != iconTint || this.textColor != textColor)) {
            this.iconTint = iconTint;
            this.textColor = textColor;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), new Object());
        }
    }

    /**
     * The selection is computed against the new options before items is replaced. Passing null
     * clears the chips but keeps the menu row.
     */
    public void setItems(List<SettingsData> options, String selectedKeyword) {
        Pair2<Integer, String> position = findIndex(options, selectedKeyword);
        int oldIndex = selectedIndex;
        selectedIndex = position.first;
        items.clear();
        if (options != null) {
            items.addAll(options);
        }
        updateAdapter(buildItems());
        // DiffUtil leaves rows with equal content untouched, so when the selected index changes,
        // the chip rows are rebound here to update their highlight; the range stops before the
        // menu row.
        if (oldIndex != selectedIndex) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Returns false at once when InstalledAppChecker reports the id as installed. Otherwise it
     * selects the first item whose region resolves the id, scrolls to it, and returns whether any
     * item matched. It never consults the callback.
     */
    public boolean selectMatch(String id) {
        if (InstalledAppChecker.isInstalled(getContext(), id)) {
            return false;
        }
        Pair2<Integer, String> position = findIndex(items, id);
        if (position.first != selectedIndex) {
            int oldPosition = selectedIndex;
            selectedIndex = position.first;
            adapter.notifyItemChanged(oldPosition);
            adapter.notifyItemChanged(selectedIndex);
            // With no match, selectedIndex is -1 and the strip stays where it is.
            if (selectedIndex >= 0) {
                recyclerView.smoothScrollToPosition(selectedIndex);
            }
        }
        return selectedIndex >= 0;
    }

    /**
     * The diff reads adapter.getItems() as the old list. calculateDiff runs before setItems, so
     * the old size and rows are still the current ones; if the order were swapped, both sides
     * would see the new list.
     */
    public final void updateAdapter(List<Object> newItems) {
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public int getOldListSize() {
                return adapter.getItemCount();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Equal content means an unchanged row, which DiffUtil then does not rebind.
                return newItems.get(newItemPosition).equals(adapter.getItems().get(oldItemPosition));
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Object oldItem = adapter.getItems().get(oldItemPosition);
                Object newItem = newItems.get(newItemPosition);
                // Rows of different classes never count as the same item. SettingsData rows match
                // by id and menu rows match by menuId.
                if (oldItem.getClass() != newItem.getClass()) {
                    return false;
                }
                if (oldItem instanceof SettingsData) {
                    return ((SettingsData) oldItem).getId() == ((SettingsData) newItem).getId();
                }
                return oldItem instanceof TitleBar.MenuItem2 && ((TitleBar.MenuItem2) oldItem).menuId == ((TitleBar.MenuItem2) newItem).menuId;
            }
        });
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * onSelect returns whether the tapped item may become selected; onAction reports a tap on the
     * menu icon.
     */
    public interface SelectionListener {
        boolean onSelect(SettingsData item);
        void onAction();
    }
}

/*
 * Shows a list of Tab items in a RecyclerView above an add button, inside the popup frame from
 * BasePopupFragment, and forwards clicks, long clicks, swipes, drags and menu choices to a
 * ListListener. setListener also registers this fragment with the listener as a TabObserver, and
 * the observer callbacks turn tab changes into targeted adapter notifications plus a height
 * update. The list height is capped by getMaxContentHeight, which uses the "max_height" argument
 * read in onAttach, and animateHeight applies it. createContentView builds the views and the
 * ItemTouchHelper; onViewCreated then creates the adapter over the items field, so setItems called
 * earlier only stores data.
 */
package app.popup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks2.UrlHelper;
import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.tab.Tab;
import app.tab.TabObserver;
import app.ui.choice.DialogBuilder;
import app.util.ViewStyles;
import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.drakeet.multitype.MultiTypeAdapter;

import ui.ThemeDrawables;

public class RecyclerListFragment extends BasePopupFragment implements TabObserver {
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public ItemTouchHelper itemTouchHelper;

    public interface ListListener {
        void onItemClick(int position);        void onAddClick();
        void onLinkAction(int position);
        void onRemove(int position);
        boolean onMove(int fromPosition, int toPosition);
        void onMenuAction(int position, int actionId);
        void register(TabObserver observer);
        void unregister(TabObserver observer);
        void onAddLongClick();
    }

    public ListListener listener;
    public boolean dragging;
    /**
     * Pixel cap for the whole content, list plus add button plus padding; onAttach can replace it
     * with the "max_height" argument.
     */
    public int maxHeight = 500;
    public ValueAnimator heightAnimator;
    /**
     * The same list object is handed to the adapter; setItems swaps the reference and passes the
     * new list to the adapter as well.
     */
    public List items = new ArrayList<>();
    /**
     * -1 means no selection; setItems turns any out-of-range index into -1.
     */
    public int selectedIndex = -1;

    public void onDestroyView() {
        if (listener != null) {
            // Unregistering before the views are destroyed stops tab callbacks from reaching this
            // fragment through the old listener.
            listener.unregister(this);
            listener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onTabMoved(int fromPosition, int toPosition, int selectedPosition) {
        // Stored even before the adapter exists, so onViewCreated later scrolls to the right row.
        selectedIndex = selectedPosition;
        // The row count is unchanged, so no height update is needed here, unlike insert and
        // remove.
        if (adapter != null) adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onTabRemoved(int removedIndex) {
        if (adapter == null) return;
        adapter.notifyItemRemoved(removedIndex);
        // getMaxContentHeight depends on the item count, so the list is resized after every insert
        // or removal.
        updateHeight();
    }

    @Override
    public void onTabInserted(Tab tab, int position) {
        if (adapter == null) return;
        adapter.notifyItemInserted(position);
        updateHeight();
    }

    @Override
    public void onSelectionChanged(int oldIndex, int newIndex) {
        selectedIndex = newIndex;
        if (adapter == null) return;
        // Example: selection moving from 2 to 5 rebinds rows 2 and 5; old and new both 5 rebinds
        // row 5 once; an old index of -1 rebinds only the new row.
        if (oldIndex >= 0) adapter.notifyItemChanged(oldIndex);
        if (newIndex >= 0 && newIndex != oldIndex) adapter.notifyItemChanged(newIndex);
    }

    @Override
    public void onTabStateChanged(Tab tab, int index) {
        if (adapter == null || index < 0) return;
        adapter.notifyItemChanged(index);
    }

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds.list_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click lambdas read the listener field when an event fires, so a listener set after
        // this point still receives events.
        adapter = new MultiTypeAdapter(items);
        TabListAdapter tabAdapter = new TabListAdapter();
        tabAdapter.setOnItemClickListener((view1, position, item) -> {
            if (listener != null) listener.onItemClick(position);
        });
        tabAdapter.setOnItemLongClickListener((view1, position, item) -> {
            // A long press during a drag is consumed without opening the menu.
            if (dragging) return true;
            showContextMenu(view1, (Tab) item, position);
            return true;
        });
        tabAdapter.setRemoveListener(position -> {
            if (listener != null) listener.onRemove(position);
        });
        tabAdapter.setTouchListener(viewHolder -> {
            // With fewer than two items there is nothing to reorder, so no drag starts;
            // itemTouchHelper already exists because createContentView ran during onCreateView.
            if (items.size() < 2) return;
            dragging = true;
            itemTouchHelper.startDrag(viewHolder);
        });
        adapter.register(Tab.class, tabAdapter);
        recyclerView.setAdapter(adapter);
        // The RecyclerView call brings the row into the layout, then the fragment's own
        // scrollToPosition passes it to ViewUtils.focusItemAt.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            recyclerView.scrollToPosition(selectedIndex);
            scrollToPosition(selectedIndex);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The starting height is getMaxContentHeight at this moment, which is 0 when items is
        // empty; later changes go through animateHeight.
        recyclerView = (RecyclerView) new ViewBuilder(new RecyclerView(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getMaxContentHeight()))
                .id(IdRes.list)
                .build();

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // For a bottom-gravity popup rows are stacked from the end, so a short list sits at the
        // bottom of the RecyclerView, next to the add button.
        layoutManager.setStackFromEnd((gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
        recyclerView.setLayoutManager(layoutManager);
        ViewStyles.disableOverScrollGlow(recyclerView);
        // With a fixed size, adapter changes do not resize the RecyclerView; its height changes
        // only through the layout params set in animateHeight.
        recyclerView.setHasFixedSize(true);

        // Moves, additions and changes take 100 ms; removals keep the animator's default duration.
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(100L);
        animator.setAddDuration(100L);
        animator.setChangeDuration(100L);
        recyclerView.setItemAnimator(animator);

        int sz = ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.button_height);
        int pd = ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.button_padding);

        ImageView addButton = (ImageView) new ViewBuilder(new ImageView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sz)
        )
                .padding(pd)
                .background(ActivityUtils.getDrawable(requireContext(), DrawableRes.item_background))
                .id(IdRes.add_button)
                .apply(view -> {
                    ImageView iv = (ImageView) view;
                    iv.setContentDescription(requireContext().getString(ResourceIds.add_description));
                    iv.setImageDrawable(ColorUtils.tint(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_add, ResourceIds.add_icon_key), ColorUtils.resolveColor(requireContext(), ColorRes.icon_tint)));
                    iv.setOnClickListener(v -> {
                        if (listener != null) listener.onAddClick();
                    });
                    iv.setOnLongClickListener(v -> {
                        if (listener != null) {
                            listener.onAddLongClick();
                            return true;
                        }
                        // Without a listener the long click is not consumed.
                        return false;
                    });
                })
                .build();

        // Rows can be dragged up or down and swiped to either side; a swipe is handed to
        // listener.onRemove.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the row touch listener set in onViewCreated, through
                // startDrag.
                return false;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int fromPos = from.getAdapterPosition();
                int toPos = to.getAdapterPosition();
                // A false result, or no listener, tells ItemTouchHelper the move was refused; this
                // callback sends no adapter notification itself, onTabMoved is the path here that
                // calls notifyItemMoved.
                return listener != null && listener.onMove(fromPos, toPos);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder vh, int dir) {
                int pos = vh.getAdapterPosition();
                // Removal is left to the listener; onTabRemoved then sends notifyItemRemoved and
                // resizes the list.
                if (listener != null) listener.onRemove(pos);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int state) {
                super.onSelectedChanged(vh, state);
                // The dragged row gets a highlight, changed only while getContext() is non-null; clearView
                // restores the normal background.
                if (state == ItemTouchHelper.ACTION_STATE_DRAG && vh != null && RecyclerListFragment.this.getContext() != null) {
                    vh.itemView.setBackgroundColor(ActivityUtils.getColor(RecyclerListFragment.this.requireContext(), ColorRes2.drag_background));
                } else if (state == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Returning to idle clears dragging, which lets long presses open the context
                    // menu again.
                    dragging = false;
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
                super.clearView(rv, vh);
                if (RecyclerListFragment.this.getContext() != null) {
                    // Resets the row to item_background, replacing the drag highlight set in
                    // onSelectedChanged.
                    ViewUtils.setBackgroundDrawable(vh.itemView, ActivityUtils.getDrawable(RecyclerListFragment.this.requireContext(), DrawableRes.item_background));
                }
            }

        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

        // This local container shadows the inherited field; it stacks the list above the button
        // with list_padding at top and bottom, which getMaxContentHeight counts twice.
        ViewGroup container = (LinearLayout) new ViewBuilder(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .verticalPadding(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.list_padding))
                .apply(v -> {
                    LinearLayout ll = (LinearLayout) v;
                    ll.setOrientation(LinearLayout.VERTICAL);
                })
                .build();

        container.addView(recyclerView);
        container.addView(addButton);
        return container;
    }

    /**
     * Example: maxHeight 500, bar height 48 and padding 8 give available 500 - 48 - 16 = 436; with
     * item height 56, five items need 280 and get 280, ten need 560 and are capped at 436.
     */
    public final int getMaxContentHeight() {
        int itemH = ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.item_height);
        int addBtnH = ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.bar_height);
        int pad = ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.list_padding) * 2;
        // Math.max keeps the result at 0 or more when maxHeight is smaller than the button and
        // padding together.
        int available = Math.max(0, maxHeight - addBtnH - pad);
        int requiredH = itemH * items.size();
        return Math.min(available, requiredH);
    }

    @Override
    public void focusContent() {
        // With a selection, focus goes to the selected row rather than the whole content.
        if (recyclerView != null && selectedIndex >= 0) {
            recyclerView.scrollToPosition(selectedIndex);
            scrollToPosition(selectedIndex);
        } else {
            super.focusContent();
        }
    }

    public final void updateHeight() {
        // Always asks for animation; animateHeight still sets the height at once when the fragment
        // is not added.
        animateHeight(true);
    }

    /**
     * A running animation is cancelled first so two animators never write lp.height at once. It
     * animates over 350 ms only when requested and isAdded() holds; otherwise the height jumps.
     */
    public final void animateHeight(boolean animate) {
        if (recyclerView == null) return;
        // The update listener writes into this same LayoutParams object on every frame and
        // reassigns it to trigger a layout.
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        int targetH = getMaxContentHeight();
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        if (animate && isAdded()) {
            heightAnimator = ValueAnimator.ofInt(lp.height, lp.height, targetH);
            heightAnimator.setInterpolator(ThemeDrawables.createInterpolator());
            heightAnimator.setDuration(350L);
            heightAnimator.addUpdateListener(anim -> {
                lp.height = (Integer) anim.getAnimatedValue();
                recyclerView.setLayoutParams(lp);
            });
            heightAnimator.start();
        } else {
            lp.height = targetH;
            recyclerView.setLayoutParams(lp);
        }
    }

    public final void scrollToPosition(int pos) {
        ViewUtils.focusItemAt(recyclerView, pos);
    }

    public void setListener(ListListener listener) {
        if (this.listener != null) this.listener.unregister(this);
        // The old listener is unregistered before the new one registers, so this fragment observes
        // one listener at a time; passing null only detaches.
        if (listener != null) listener.register(this);
        this.listener = listener;
    }

    public void setItems(List items, int selectedIndex) {
        this.items = items;
        // Example: with three items an index of 3 becomes -1, and index 2 is kept.
        this.selectedIndex = (selectedIndex >= 0 && selectedIndex < items.size()) ? selectedIndex : -1;
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            updateHeight();
            // Scrolling is posted to run after the data change has been laid out; it reads
            // this.selectedIndex when it runs, so the latest setItems value is used.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(this.selectedIndex);
                scrollToPosition(this.selectedIndex);
            });
        }
    }

    public final void showContextMenu(View anchor, Tab item, int position) {
        int count = adapter.getItemCount();
        String url = item.getUrl();
        List options = new ArrayList<>();

        // Actions 4 and 1 need at least two rows; 3 and 2 only for a row that is neither first nor
        // last. For five rows at position 2 with an http URL the menu lists 4, 1, 3, 2, 6 and,
        // unless the URL is a file URL, 5.
        if (count > 1) {
            options.add(new DialogBuilder.ListItem(4, getString(ResourceIds.menu_action_4)));
            options.add(new DialogBuilder.ListItem(1, getString(ResourceIds.menu_action_1)));
        }

        if (position != 0 && position != count - 1) {
            options.add(new DialogBuilder.ListItem(3, getString(ResourceIds.menu_action_3)));
            options.add(new DialogBuilder.ListItem(2, getString(ResourceIds.menu_action_2)));
        }
        if (UrlHelper.INSTANCE.isHttpScheme(url)) {
            options.add(new DialogBuilder.ListItem(6, getString(ResourceIds.menu_action_6)));
        }

        if (!UrlHelper.INSTANCE.isFileUrl(url)) {
            options.add(new DialogBuilder.ListItem(5, getString(ResourceIds.menu_action_5)));
        }

        // Possible only for a single row whose URL is not http and is a file URL.
        if (options.isEmpty()) return;

        // the item id of each option is its action id
        DialogBuilder.with(requireContext()).items(options, (dialog, anchor1, groupPosition, optionId) -> {
            // Each option's id is passed back as optionId; ids 1 to 4 go to onMenuAction
            // unchanged, 5 shares the URL, 6 goes to onLinkAction.
            int choice = (int) optionId;
            switch (choice) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (listener != null) listener.onMenuAction(position, choice);
                    break;
                case 5:
                    UiUtils.share(requireContext(), url, ResourceIds.share_title);
                    break;
                case 6:
                    if (listener != null) listener.onLinkAction(position);
                    break;
            }
        }).showAt(anchor);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            // Read with the same fallback to the current value as the base class; it is set before
            // createContentView sizes the list from it.
            maxHeight = args.getInt("max_height", maxHeight);
        }
    }


}

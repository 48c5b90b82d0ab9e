/*
 * Shows a list of tabs in a RecyclerView inside a height-capped container, with an add button
 * below it. The list is filled through setItems, and every user action goes out through the
 * Listener: clicks, drag moves, swipes or close taps, menu choices and the add button. Registering
 * a listener with setListener calls its onAttached with this fragment, so the listener's owner can
 * push later changes through the TabListObserver callbacks. Those callbacks update selectedIndex
 * and the adapter, and after a removal the container shrinks to fit the remaining items, with an
 * animation when the list has been laid out.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.resources.ids.DimenRes;
import app.resources.ids.IdRes;
import app.resources.ids.ColorIds;
import app.popup.BasePopupFragment;
import builder.ViewBuilder;

import android.content.Context;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class ThumbnailStripFragment extends BasePopupFragment implements TabListObserver {

    /**
     * Moves return whether the reorder was accepted. onAttached and onDetached bracket each
     * registration made through setListener, and D1 also calls onDetached.
     */
    public interface Listener {
        void onItemClicked(int position);
        void onItemDeleted(int position);
        void onMenuAction(int position, int actionId);
        void onAddClicked();
        boolean onItemMoved(int from, int to);
        void onItemSwiped(int position);
        void onAttached(TabListObserver fragment);
        void onDetached(TabListObserver fragment);
    }

    /**
     * Pixel cap for the whole panel, replaced by the "max_height" argument in onAttach;
     * computeHeight subtracts chrome height and padding from it before capping the list.
     */
    public int maxHeight = 500;

    public FrameLayout container;
    public RecyclerView recyclerView;

    /**
     * The same list object is handed to the adapter, so replacing it through setItems must also
     * reach the adapter.
     */
    public List<Tab> items = new java.util.ArrayList<>();
    /**
     * -1 means no selection; setItems clamps out-of-range values to -1, and onItemRemoved shifts
     * it when an earlier row goes away.
     */
    public int selectedIndex = -1;
    /**
     * Set only when a drag begins from a row's drag handle and cleared when the touch helper
     * returns to idle; while set, long presses open no menu.
     */
    public boolean isDragging;

    public MultiTypeAdapter adapter;
    public ItemTouchHelper touchHelper;
    public Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The default of 500 is kept when the Bundle is missing or empty, or has no "max_height"
        // key.
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            maxHeight = args.getInt("max_height", maxHeight);
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds7.titleRes);
    }

    @Override
    public View createContentView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstanceState) {

        // The same gravity test is repeated in animateContainerHeight to decide whether the list
        // height must be pinned during a shrink.
        boolean isBottomGravity = (gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM;

        // 容器
        this.container = new FrameLayout(requireContext());
        // The height is fixed here from the items present at creation; afterwards only
        // animateContainerHeight changes it, and only downward.
        this.container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, computeHeight()));

        // RecyclerView
        recyclerView = new ViewBuilder(new RecyclerView(requireContext()), new FrameLayout.LayoutParams(-1, -1, android.view.Gravity.BOTTOM))
            .setId(IdRes.tabList).getView();

        var lm = new androidx.recyclerview.widget.LinearLayoutManager(requireContext());
        lm.setStackFromEnd(isBottomGravity);
        recyclerView.setLayoutManager(lm);
        ViewStyles.disableOverscroll(recyclerView);
        recyclerView.setHasFixedSize(true);

        var animator = new DefaultItemAnimator();
        animator.setRemoveDuration(100);
        animator.setAddDuration(100);
        animator.setMoveDuration(180);
        animator.setChangeDuration(100);
        recyclerView.setItemAnimator(animator);

        // 拖拽排序
        touchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
                @Override
                public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh1, RecyclerView.ViewHolder vh2) {
                    // The listener's answer tells the touch helper whether the rows really
                    // swapped; with no listener every move is refused.
                    int from = vh1.getAdapterPosition();
                    int to = vh2.getAdapterPosition();
                    return listener != null && listener.onItemMoved(from, to);
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // Swipes in either horizontal direction take the same path as the row's close
                    // button, both ending in onItemSwiped.
                    int position = viewHolder.getAdapterPosition();
                    if (listener != null) {
                        listener.onItemSwiped(position);
                    }
                }

                @Override
                public boolean isLongPressDragEnabled() { return false; }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // A drag tints the lifted row; the idle state clears the flag that the
                    // drag-start listener set, so long presses work again.
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null && ThumbnailStripFragment.this.getContext() != null) {
                        viewHolder.itemView.setBackgroundColor(ResourceUtils.getColor(ThumbnailStripFragment.this.requireContext(), ColorIds.dragBackground));
                    } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        isDragging = false;
                    }
                }

                @Override
                public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
                    super.clearView(rv, vh);
                    if (ThumbnailStripFragment.this.getContext() != null) {
                        // Puts back the same item background drawable the rows use, undoing the
                        // drag tint.
                        ViewUtils.setBackground(vh.itemView, ResourceUtils.getDrawable(ThumbnailStripFragment.this.requireContext(), ResourceIds10.itemBackground));
                    }
                }
            });
        touchHelper.attachToRecyclerView(recyclerView);

        // 添加按钮
            var addBtn = new ViewBuilder(new ImageView(requireContext()), new FrameLayout.LayoutParams(-1, ResourceUtils.getDimen(requireContext(), DimenRes.addButtonHeight)))
            .setPaddingAll(ResourceUtils.getDimen(requireContext(), DimenRes.addButtonPadding))
            .setBackgroundDrawable(ResourceUtils.getDrawable(requireContext(), ResourceIds10.itemBackground))
            .setId(IdRes.addButton)
            .applyTo(view -> {
                ImageView iv = (ImageView) view;
                iv.setContentDescription(requireContext().getString(ResourceIds7.contentDescriptionAdd));
                iv.setImageDrawable(DrawableUtils.tint(
                        IconDrawables.create(requireContext(), ResourceIds10.addIcon, ResourceIds7.addIconAttr),
                        DrawableUtils.getColorStateList(requireContext(), ThemeAttrs.iconTint)));
                iv.setOnClickListener(v -> {
                    if (listener != null) listener.onAddClicked();
                });
            })
            .getView();

        var rootLayout = new ViewBuilder(new BlurLayout(requireContext()), new FrameLayout.LayoutParams(-1, -2))
            .setPaddingVertical(ResourceUtils.getDimen(requireContext(), DimenRes.padding))
            .applyTo(v -> ((BlurLayout) v).setOrientation(LinearLayout.VERTICAL))
            .getView();

        // The container is added before the add button, so in the vertical layout the button
        // always sits below the list.
        container.addView(recyclerView);
        rootLayout.addView(container);
        rootLayout.addView(addBtn);

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter wraps the current items list; Tab rows are handled by the delegate
        // registered below.
        adapter = new MultiTypeAdapter(items);

        var tabDelegate = new RecentSiteAdapter();
            tabDelegate.setOnItemClickListener((v, position, item) -> {
                if (listener != null) listener.onItemClicked(position);
                });
            tabDelegate.setOnItemLongClickListener((v, position, item) -> {
                // The long press is consumed either way, so a press that starts a drag never also
                // opens the menu.
                if (isDragging) return true;
                showItemMenu(v, (Tab) item, position);
                return true;
                });
            tabDelegate.setOnCloseListener(pos -> {
                // Tapping close reports onItemSwiped, the same callback as a swipe.
                if (listener != null) listener.onItemSwiped(pos);
                });
            tabDelegate.setOnDragStartListener(holder -> {
                // With fewer than two rows there is nothing to reorder, so no drag starts and
                // isDragging stays false.
                if (items.size() < 2) return;
                isDragging = true;
                touchHelper.startDrag(holder);
                });

        adapter.register(Tab.class, tabDelegate);

        recyclerView.setAdapter(adapter);

                // On first display, scroll to the selected row, but only when the index is within
                // the current items.
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                        recyclerView.scrollToPosition(selectedIndex);
            scrollToPosition(selectedIndex);
        }
    }

    public void setItems(List<Tab> items, int selected) {
        this.items = items;
        // For example, selected 5 with three items becomes -1, while selected 2 stays 2.
        this.selectedIndex = (selected >= 0 && selected < items.size()) ? selected : -1;
        if (adapter != null) {
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            // Posted so the scroll runs after the list has taken in the new data.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(selectedIndex);
                scrollToPosition(selectedIndex);
            });
        }
    }

    public void refreshItem(int position) {
        if (adapter != null) adapter.notifyItemChanged(position);
    }

    public void setListener(Listener listener) {
        // The old listener is detached before the new one is attached, even when both are the same
        // object, which then receives onDetached followed by onAttached.
        if (this.listener != null) {
            this.listener.onDetached(this);
        }
        if (listener != null) {
            listener.onAttached(this);
        }
        this.listener = listener;
    }

    public final void scrollToPosition(int position) {
        ViewUtils.focusItemAt(recyclerView, position);
    }

    @Override
    public void focusContent() {
        if (recyclerView != null && selectedIndex >= 0) {
            recyclerView.scrollToPosition(selectedIndex);
            scrollToPosition(selectedIndex);
        } else {
            super.focusContent();
        }
    }

    public final void showItemMenu(View anchor, Tab item, int position) {
        // The count comes from the adapter rather than from items, so it reflects what the list
        // shows.
        int count = adapter.getItemCount();
        String urlStr = item.getUrl();
        List<DialogBuilder.ListItem> opts = new java.util.ArrayList<>();
        // Move to top and move to bottom need at least two rows.
        if (count > 1) {
            opts.add(new DialogBuilder.ListItem(4, getString(ResourceIds7.labelMoveToTop), ResourceIds10.iconMoveToTop, true));
            opts.add(new DialogBuilder.ListItem(1, getString(ResourceIds7.labelMoveToBottom), ResourceIds10.iconMoveToBottom, true));
        }
        // Move up and move down appear only for inner rows; with two rows both positions are ends,
        // so these two never show.
        if (position != 0 && position != count - 1) {
            opts.add(new DialogBuilder.ListItem(3, getString(ResourceIds7.labelMoveUp), ResourceIds10.iconMoveUp, true));
            opts.add(new DialogBuilder.ListItem(2, getString(ResourceIds7.labelMoveDown), ResourceIds10.iconMoveDown, true));
        }
        // Delete appears only for http-scheme URLs, and open external for any URL that is not a
        // file URL.
        if (UrlHelper.INSTANCE.isHttpScheme(urlStr)) {
            opts.add(new DialogBuilder.ListItem(6, getString(ResourceIds7.labelDelete), ResourceIds10.iconDelete));
        }
        if (!UrlHelper.INSTANCE.isFileUrl(urlStr)) {
            opts.add(new DialogBuilder.ListItem(5, getString(ResourceIds7.labelOpenExternal), ResourceIds10.iconOpenExternal));
        }
        // When no option applies, for example a single file-URL row, no menu is shown.
        if (opts.isEmpty()) return;
        DialogBuilder.create(requireContext())
                .setList(opts, (dv, p, id) -> {
                    // Ids 1 to 4 are reorder actions passed on with the row's position, 5 opens
                    // the URL in another app here, and 6 asks the listener to delete.
                    int actionId = (int) id;
                    switch (actionId) {
                        case 6:
                            if (listener != null) listener.onItemDeleted(position);
                            break;
                        case 5:
                            MessageUtils.openExternal(requireContext(), urlStr);
                            break;
                        case 4, 3, 2, 1:
                            if (listener != null) listener.onMenuAction(position, actionId);
                            break;
                    }
                })
                .showAtView(anchor);
    }

    /**
     * Example: maxHeight 500, chrome 56 and padding 8 leave 500-56-16 = 428; with 64-pixel rows, 5
     * items need 320 and 8 items need 512, so the result is capped at 428. Zero items give 0.
     */
    public final int computeHeight() {
        int itemH = ResourceUtils.getDimen(requireContext(), DimenRes.itemHeight);
        int navH = ResourceUtils.getDimen(requireContext(), DimenRes.chromeHeight);
        int padding = ResourceUtils.getDimen(requireContext(), DimenRes.padding) * 2;
        int maxContentH = Math.max(0, maxHeight - navH - padding);
        int ideal = itemH * items.size();
        return Math.min(ideal, maxContentH);
    }

    public final void animateContainerHeight() {
        var containerLp = container.getLayoutParams();
        int targetHeight = computeHeight();
        // Only shrinking is animated or applied here; an equal or larger target leaves the
        // container unchanged.
        if (targetHeight >= containerLp.height) return;

        // Before the list has been laid out, the new height is set directly without a transition.
        if (recyclerView.isLaidOut()) {
            ViewGroup sceneRoot = (ViewGroup) requireView();
            ViewGroup parent = (ViewGroup) container.getParent();
            var transition = new ChangeBounds();
            transition.addTarget(container);
            transition.addTarget(recyclerView);
            transition.addTarget(parent.findViewById(IdRes.addButton));
            transition.addTarget(parent);

            var itemAnimator = recyclerView.getItemAnimator();
            // The bounds change is timed from the list's item animator, so the shrink follows the
            // row-removal animation.
            transition.setStartDelay(itemAnimator.o());
            transition.setDuration(itemAnimator.n());

            if ((gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM) {
                var rvLp = recyclerView.getLayoutParams();
                // At bottom gravity the list is pinned to its current pixel height, so it keeps
                // its size while the container shrinks around it.
                if (rvLp.height == -1) {
                    rvLp.height = recyclerView.getHeight();
                    recyclerView.setLayoutParams(rvLp);
                } else {
                    // An already-pinned height means an earlier shrink is still running, so this
                    // one starts without delay.
                    transition.setStartDelay(0);
                }
                var list = recyclerView;
                var listLp = rvLp;
                var cLp = containerLp;
                transition.addListener(new Transition.TransitionListener() {
                    private int startHeight;
                    @Override public void onTransitionStart(Transition transition) {
                        // Records the container height set just below, which is read at the
                        // transition's end.
                        startHeight = cLp.height;
                    }
                    @Override public void onTransitionEnd(Transition transition) {
                        // The list goes back to MATCH_PARENT only if no later call changed the
                        // container height meanwhile; otherwise the newer transition restores it.
                        if (cLp.height == startHeight) {
                            listLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            list.setLayoutParams(listLp);
                        }
                    }
                    @Override public void onTransitionCancel(Transition transition) {}
                    @Override public void onTransitionPause(Transition transition) {}
                    @Override public void onTransitionResume(Transition transition) {}
                });
            }
            TransitionManager.beginDelayedTransition(sceneRoot, transition);
        }

        // Setting the new height after beginDelayedTransition lets the transition animate from the
        // old bounds to these.
        containerLp.height = targetHeight;
        container.setLayoutParams(containerLp);
    }

    @Override
    public void onItemInserted(Tab item, int position) {
        // The row at that position is refreshed with the tab as payload; negative positions are
        // ignored.
        if (adapter != null && position >= 0) adapter.notifyItemChanged(position, item);
    }

    @Override
    public void onItemRemoved(int position) {
        if (adapter == null) return;
        // Example: with row 3 selected, removing row 1 makes the selection 2; removing the
        // selected row itself leaves the index unchanged.
        if (position < selectedIndex) selectedIndex--;
        adapter.notifyItemRemoved(position);
        // After a removal the container may hold fewer rows, so it shrinks to fit them.
        animateContainerHeight();
    }

    @Override
    public void onItemSelected(int previousIndex, int index) {
        // Only the index is stored; the rows are not refreshed and the list does not scroll.
        selectedIndex = index;
    }

    @Override
    public void onItemsInserted(int position, int count, int previousIndex) {
        // The selection is reset to the index reported by the caller rather than shifted here.
        selectedIndex = previousIndex;
        if (adapter != null) adapter.notifyItemMoved(position, count);
    }

    @Override
    public void onItemChanged(Tab item, int position) {
        if (adapter == null) return;
        adapter.notifyItemInserted(position);
    }

    @Override
    public void onDestroyView() {
        // The listener is told it is detached and dropped before super.onDestroyView() runs, so it gets no
        // further calls from this fragment.
        if (listener != null) {
            listener.onDetached(this);
            listener = null;
        }
        super.onDestroyView();
    }


}

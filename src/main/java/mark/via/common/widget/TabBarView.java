/*
 * A horizontal strip holding a RecyclerView of Tab items and an add button, split into weight
 * slots whenever its width changes. It owns the state TabAdapter reads through static accessors:
 * tab width, theme and text colors, the shared placeholder favicon and a dragging flag set by icon
 * touches and by ItemTouchHelper. The host registers listeners and keeps the tab list. setTabs
 * hands the list over, and the other data methods only notify the adapter. Clicks, long-click
 * menus and drags become listener calls carrying adapter positions.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import app.di.AppAccessor;

import app.ui.choice.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.tab.Tab;

import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import ui.ThemeDrawables;

import app.bookmarks2.UrlHelper;

import app.util.ViewStyles;

public class TabBarView extends LinearLayout {
    public RecyclerView recyclerView;
    public ImageView addButton;
    public ItemTouchHelper itemTouchHelper;

    public MultiTypeAdapter adapter;
    /**
     * True while a tab is being dragged: set when a favicon is pressed, and cleared on release or
     * when ItemTouchHelper goes idle. Long clicks are swallowed while it is set.
     */
    public boolean dragging;
    /**
     * Pixel width of every tab, computed by setParentWidth and applied to each item by TabAdapter.
     */
    public int tabWidth;
    /**
     * Last valid position passed to selectTab; it is restored after a tab width change.
     */
    public int selectedIndex;

    public int themeColor;
    public int textColor;
    public boolean nightMode;
    /**
     * Created lazily by TabAdapter on the first bind and retinted in place by updateTheme.
     */
    public Drawable placeholderIcon = null;

    public TabItemClickListener tabItemClickListener;
    public DeleteTabsListener deleteTabsListener;
    public DeleteItemClickListener deleteItemListener;
    public NewTabButtonClickListener newTabButtonListener;
    public MoveTabListener moveTabListener;
    public DuplicateTabListener duplicateTabListener;

    /**
     * Used as accessibility action ids for moving a tab left or right.
     */
    public static final int MOVE_LEFT_ICON = IdRes.actionMoveLeft;
    public static final int MOVE_RIGHT_ICON = IdRes.actionMoveRight;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Static accessors give TabAdapter and the click listeners access to this view's state; the
     * setters return the value they store.
     */
    public static MoveTabListener getMoveTabListener(TabBarView tabBar) {
        return tabBar.moveTabListener;
    }

    public static ItemTouchHelper getItemTouchHelper(TabBarView tabBar) {
        return tabBar.itemTouchHelper;
    }

    public static boolean setDragging(TabBarView tabBar, boolean dragging) {
        tabBar.dragging = dragging;
        return dragging;
    }

    public static NewTabButtonClickListener getNewTabButtonListener(TabBarView tabBar) {
        return tabBar.newTabButtonListener;
    }

    public static Drawable getPlaceholderIcon(TabBarView tabBar) {
        return tabBar.placeholderIcon;
    }

    public static Drawable setPlaceholderIcon(TabBarView tabBar, Drawable icon) {
        tabBar.placeholderIcon = icon;
        return icon;
    }

    public static int getThemeColor(TabBarView tabBar) {
        return tabBar.themeColor;
    }

    public static DeleteItemClickListener getDeleteItemListener(TabBarView tabBar) {
        return tabBar.deleteItemListener;
    }

    public static int getMoveLeftIcon() {
        return MOVE_LEFT_ICON;
    }

    public static int getMoveRightIcon() {
        return MOVE_RIGHT_ICON;
    }

    public static MultiTypeAdapter getAdapter(TabBarView tabBar) {
        return tabBar.adapter;
    }

    public static int getTabWidth(TabBarView tabBar) {
        return tabBar.tabWidth;
    }

    public static int getTextColor(TabBarView tabBar) {
        return tabBar.textColor;
    }

    // Splits the width into slots; the tab list takes all but the last slot, which holds the add button
    private void setParentWidth(int width) {
        int dp = ViewUtils.pxToDp(getContext(), width);
        // Too narrow to hold a single slot; keep the current layout.
        if (dp < 7) {
            return;
        }
        // At a density of 2, a width of 1200 px is 600 dp, giving 600/60 = 10 slots. Below 420 dp
        // the divisor is dp/7, so 400 dp gives 400/57 = 7 slots. Above 900 dp each slot is 72 dp.
        int n = dp / (dp < 420 ? dp / 7 : (dp > 900 ? 72 : 60));
        setWeightSum(n);
        if (recyclerView != null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
            layoutParams.weight = n - 1;
            recyclerView.setLayoutParams(layoutParams);
            recyclerView.requestLayout();
        }

        // Each tab is half the list width less 2 dp, clamped to 100–180 dp: continuing the 1200 px
        // example, (120*9 - 4)/2 = 538 px is capped at 360 px.
        int w = (width / n) * (n - 1) - (ViewUtils.dpToPx(getContext(), 1) * 2);
        int newWidth = Math.min(ViewUtils.dpToPx(getContext(), 180),
                Math.max(w / 2, ViewUtils.dpToPx(getContext(), 100)));

        // Posted so the layout request runs after the current size change has been handled.
        post(this::requestLayout);
        if (tabWidth != newWidth) {
            tabWidth = newWidth;
            if (adapter != null) {
                // The payload makes TabAdapter redo only content and width, keeping its listeners;
                // reselecting scrolls the selected tab back into view at the new width.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), new Object());
                selectTab(selectedIndex);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setParentWidth(w);
    }

    public final void initViews() {
        setOrientation(HORIZONTAL);
        themeColor = ThemeDrawables.getHintColor(getContext());
        textColor = ThemeDrawables.getPrimaryTextColor(getContext());
        // These captured colors and night mode are the baseline that updateTheme compares against.
        nightMode = AppAccessor.getPreferences().isNightMode();

        recyclerView = (RecyclerView) new ViewBuilder(new RecyclerView(getContext()),
                new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(view -> {
                    RecyclerView room;
                    room = (RecyclerView) view;
                    room.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
                    SimpleItemAnimator animator = new DefaultItemAnimator();
                    // Change animations are off, so payload refreshes on width or theme changes do
                    // not cross-fade items.
                    animator.setSupportsChangeAnimations(false);
                    room.setItemAnimator(animator);
                    ViewStyles.disableOverScrollGlow(room);
                    DividerItemDecoration decoration = new DividerItemDecoration(getContext(), HORIZONTAL);
                    int size = ViewUtils.dpToPx(getContext(), 1f);
                    decoration.setDrawable(new DrawableBuilder().setColor(0x30808080).setSize(size, size).build());
                    room.addItemDecoration(decoration);
                })
                .weight(Math.min(4.0f, getWeightSum() - 1.0f))
                .build();

        // Equal padding on each side centers an icon of iconSize inside a button of bar height.
        int padding = ((ActivityUtils.getDimensionPixelSize(getContext(), DimenRes.barHeight)
                - ActivityUtils.getDimensionPixelSize(getContext(), DimenRes.iconSize)) / 2);
        addButton = (ImageView) new ViewBuilder(new ImageView(getContext()),
                new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)).padding(padding)
                .contentDescription(getContext().getString(ResourceIds.newTab))
                .background(DrawableRes.buttonBackground)
                .weight(1.0f)
                .apply(view -> {
                    ImageView room = (ImageView) view;
                    ViewStyles.setImageTint(room, this.themeColor);
                    room.setImageDrawable(SkinDrawables.getDrawable(getContext(),
                            DrawableRes.addIcon,
                            ResourceIds.skinAddIcon));
                    room.setOnClickListener(new NewTabClickListener(this));
                })
                .build();

        addView(recyclerView);
        addView(addButton);

        // Drags may go left or right (ItemTouchHelper LEFT 4 plus RIGHT 8), and swiping is
        // disabled (0).
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(12, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder target) {
                // A move counts only when both holders are bound and the host's listener accepts
                // it; the result is returned to ItemTouchHelper.
                int fromPos = from.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                return fromPos != -1 && toPos != -1 && TabBarView.this.moveTabListener != null
                    && TabBarView.this.moveTabListener.onMove(fromPos, toPos);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press is left to the tab menu, and drags start from TabAdapter's favicon
                // touch handler.
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Restores the normal item background after the drag highlight set below.
                ViewUtils.setBackgroundDrawable(viewHolder.itemView,
                        ActivityUtils.getDrawable(TabBarView.this.getContext(), DrawableRes.itemBackground));
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // State 2 is ItemTouchHelper's drag state, which tints the lifted item; state 0 is
                // idle, which ends the dragging flag.
                if (actionState == 2 && viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(
                            ActivityUtils.getColor(TabBarView.this.getContext(), ColorRes2.dragBackground));
                } else if (actionState == 0) {
                    TabBarView.this.dragging = false;
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Starts empty; setTabs supplies the host's list.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder binder = new TabAdapter(this);
        binder.setOnItemClickListener((holder, position, item) -> {
            if (this.tabItemClickListener != null) {
                this.tabItemClickListener.onTabClick(position);
            }
        });
        binder.setOnItemLongClickListener((holder, position, item) -> {
            // A long press during a drag is consumed without opening the menu.
            if (this.dragging) {
                return true;
            }
            // The menu opens only for a position inside the current list.
            if (position >= 0 && position < adapter.getItemCount()) {
                TabBarView.this.showTabMenu(holder, (Tab) item, position);
                return true;
            }
            return false;
        });
        adapter.register(Tab.class, binder);
        recyclerView.setAdapter(adapter);
    }

    public void setOnDeleteItemClickListener(DeleteItemClickListener listener) {
        this.deleteItemListener = listener;
    }

    public void setOnDeleteTabsListener(DeleteTabsListener listener) {
        this.deleteTabsListener = listener;
    }

    public void setOnDuplicateTabListener(DuplicateTabListener listener) {
        this.duplicateTabListener = listener;
    }

    public void setOnMoveTabListener(MoveTabListener listener) {
        this.moveTabListener = listener;
    }

    public void setOnNewTabButtonClickListener(NewTabButtonClickListener listener) {
        this.newTabButtonListener = listener;
    }

    public void setOnTabItemClickListener(TabItemClickListener listener) {
        this.tabItemClickListener = listener;
    }

    /**
     * Replaces the items and redraws every row.
     */
    public void setTabs(List<Tab> tabs) {
        adapter.setItems(tabs);
        adapter.notifyDataSetChanged();
    }

    public void notifyTabChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * insertTab, moveTab and removeTab only notify the adapter, so the list given to setTabs must
     * already reflect the change.
     */
    public void insertTab(int position) {
        adapter.notifyItemInserted(position);
    }

    public void moveTab(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void removeTab(int position) {
        adapter.notifyItemRemoved(position);
    }

    public void selectTab(int position) {
        // Out-of-range positions, including any position while the list is empty, are ignored and
        // leave selectedIndex unchanged.
        if (recyclerView != null && position >= 0 && position < adapter.getItemCount()) {
            selectedIndex = position;
            recyclerView.scrollToPosition(position);
        }
    }

    public void updateTheme(int themeColor, int textColor) {
        boolean newNight = AppAccessor.getPreferences().isNightMode();
        // Does nothing before initViews has created the add button, or when the colors and night
        // mode are unchanged.
        if (addButton == null || (this.themeColor == themeColor && this.textColor == textColor
                && this.nightMode == newNight)) {
            return;
        }
        this.themeColor = themeColor;
        this.textColor = textColor;
        this.nightMode = newNight;
        if (placeholderIcon != null) {
            DrawableUtils.setTint(placeholderIcon, themeColor);
        }
        ViewStyles.setImageTint(addButton, themeColor);
        // Existing tabs are refreshed with a payload, so they pick up the new tint and text color
        // without a full rebind.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), new Object());
    }

    /**
     * Builds a popup for a long-pressed tab from the options that apply, then routes the chosen id
     * to a listener or copies the link.
     */
    public final void showTabMenu(View anchor, Tab item, int position) {
        int n = adapter.getItemCount();
        String url = item.getUrl();
        List list = new ArrayList();
        // Close-others (4) and close-all (1) need at least two tabs.
        if (n > 1) {
            list.add(new DialogBuilder.ListItem(4, getContext().getString(ResourceIds.closeOtherTabs)));
            list.add(new DialogBuilder.ListItem(1, getContext().getString(ResourceIds.closeAllTabs)));
        }
        // Closing to one side needs tabs on both sides of this one; under right-to-left layout the
        // two labels trade ids 2 and 3.
        if (position != 0 && position != n - 1) {
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            list.add(new DialogBuilder.ListItem(rtl ? 2 : 3,
                    getContext().getString(ResourceIds.closeLeftTabs)));
            list.add(new DialogBuilder.ListItem(rtl ? 3 : 2,
                    getContext().getString(ResourceIds.closeRightTabs)));
        }
        // Duplicate is offered only for HTTP-scheme URLs, and copy-link for any URL that is not a
        // file URL.
        if (UrlHelper.INSTANCE.isHttpScheme(url)) {
            list.add(new DialogBuilder.ListItem(6, getContext().getString(ResourceIds.duplicateTab)));
        }
        if (!UrlHelper.INSTANCE.isFileUrl(url)) {
            list.add(new DialogBuilder.ListItem(5, getContext().getString(ResourceIds.copyLink)));
        }
        // With no applicable option, no popup is shown.
        if (list.isEmpty()) {
            return;
        }

        DialogBuilder.create(getContext())
            .setListItems(list, (dialog, view, itemPosition, id) -> {
                // position and url were captured when the menu opened, not when an option is
                // picked.
                int action = (int) id;
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Ids 1 to 4 all go to the delete listener along with the action id;
                        // nothing happens if it is unset.
                        if (TabBarView.this.deleteTabsListener != null) {
                            TabBarView.this.deleteTabsListener.onTabMenuAction(position, action);
                            break;
                        }
                        break;
                    case 5:
                        UiUtils.copyTextWithResId(getContext(), url, ResourceIds.linkCopied);
                        return;
                    case 6:
                        if (TabBarView.this.duplicateTabListener != null) {
                            TabBarView.this.duplicateTabListener.onDuplicateTab(position);
                            return;
                        }
                        break;
                }
            })
            .showAtAnchor(anchor);
    }

    public interface TabItemClickListener {
        void onTabClick(int position);
    }

    public interface DeleteTabsListener {
        void onTabMenuAction(int position, int action);
    }

    public interface DeleteItemClickListener {
        void onDeleteItem(int position);
    }

    public interface NewTabButtonClickListener {
        void onClick(View view);
    }

    /**
     * Returns whether the host accepted the move; both the drag helper and the accessibility
     * actions return this result.
     */
    public interface MoveTabListener {
        boolean onMove(int fromPosition, int toPosition);
    }

    public interface DuplicateTabListener {
        void onDuplicateTab(int position);
    }
}

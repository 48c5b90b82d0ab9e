/*
 * Shows one row of tabs in a horizontal RecyclerView, with a new-tab ImageView to its right, and
 * reports user actions to listeners set from outside. The layout is split into equal slots:
 * setParentWidth recomputes the slot count and the tab width on every size change, and refreshes
 * all bound tabs through a payload. TabViewBinder binds each Tab, reads shared state from the
 * outer view (colours, default icon, tab width, the dragging flag), and wires the close button,
 * icon drag, long-press menu and accessibility move actions. Tab data is never changed here; every
 * change is forwarded to a listener, and the caller then updates the adapter through insertTab,
 * removeTab, moveTab, refreshTab or setTabs.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.DrawableUtils;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

/** Horizontal strip of tabs followed by a new-tab button. */
public class TabBarView extends LinearLayout {

  public interface OnNewTabClickListener {
    void onClick(View view);
  }

  public interface OnDeleteItemClickListener {
    void onDelete(int position);
  }

  public interface OnMoveTabListener {
    /**
     * The boolean result goes straight back to the touch helper's drag callback and to the
     * accessibility move actions.
     */
    boolean onMove(int startPosition, int endPosition);
  }

  public interface OnTabItemClickListener {
    void onTabClick(int position);
  }

  public interface OnDeleteTabsListener {
    /**
     * type is the menu item id (1 to 4) chosen in showTabMenu, and position is the tab the menu
     * was opened on.
     */
    void onDeleteTabs(int position, int type);
  }

  public interface OnDuplicateTabListener {
    void onDuplicate(int position);
  }

  /**
   * Used as ids for the custom accessibility actions that setMoveButtons adds to and removes from
   * each tab view.
   */
  private static final int MOVE_LEFT_ACTION = ActionIds.moveTabLeft;
  private static final int MOVE_RIGHT_ACTION = ActionIds.moveTabRight;

  /**
   * Pixel width given to every tab item; it stays 0 until the first size change runs
   * setParentWidth.
   */
  private int tabWidth;
  private int iconColor;
  private int textColor;
  /**
   * One placeholder favicon shared by all tabs; the first bindTab creates it and updateTheme
   * re-tints it in place.
   */
  private Drawable defaultIcon = null;
  private boolean darkMode;
  /**
   * Set when a tab icon is touched and cleared on up, cancel or idle drag state; while set, long
   * presses are used up without opening the menu.
   */
  private boolean dragging;
  /**
   * Last in-range position passed to scrollToTab, so the view can scroll back to it after tab
   * widths change.
   */
  private int selectedPosition;

  private RecyclerView recyclerView;
  private ImageView addButton;
  private ItemTouchHelper touchHelper;
  private MultiTypeAdapter adapter;
  private OnNewTabClickListener newTabListener;
  private OnTabItemClickListener tabItemClickListener;
  private OnDeleteItemClickListener deleteItemListener;
  private OnMoveTabListener moveTabListener;
  private OnDeleteTabsListener deleteTabsListener;
  private OnDuplicateTabListener duplicateTabListener;

  public TabBarView(Context context) {
    this(context, null);
  }

  public TabBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.initViews();
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.setParentWidth(w);
  }

  /**
   * Splits the width into whole slots, gives the button one slot and the tab list the rest, and
   * derives the tab width from the list's share. Example at a density where 1dp is 3px: w=1080
   * gives wDP=360, which is below 420, so the divisor is 360/7=51 and sectionCount=360/51=7.
   * Between 420 and 900dp each slot is 60dp (600dp gives 10 slots); above 900dp it is 72dp (1000dp
   * gives 13).
   */
  private void setParentWidth(int w) {
    final int wDP = ViewUtils.pxToDp(this.getContext(), w);
    // 横槽の数を計算
    final int sectionCount =
        wDP
            / (wDP < 420
                ? wDP / 7
                : wDP > 900
                    ? 72
                    : 60);
    // The weight sum equals the slot count, so a weight of 1 is exactly one slot.
    this.setWeightSum(sectionCount);

    if (this.recyclerView != null) {
      // レイアウトウェイトを (sectionCount - 1) に変更
      final LinearLayout.LayoutParams layoutParams =
          (LayoutParams) this.recyclerView.getLayoutParams();
      // The list takes all but one slot, and the button keeps weight 1 for the last slot; with 7
      // slots the list gets 6.
      layoutParams.weight = sectionCount - 1f;
      this.recyclerView.setLayoutParams(layoutParams);
      this.recyclerView.requestLayout();
    }

    // 横槽を整数の分母にするとぴったりになります。
    final int itemWidth = w / sectionCount * (sectionCount - 1);
    // This local shadows the field; it removes 1dp from each side (924 - 6 = 918px in the
    // example).
    final int tabWidth = itemWidth - ViewUtils.dpToPx(this.getContext(), 1f) * 2;
    // Half of the list width, clamped between 100dp and 180dp: max(459, 300)=459, then min(540,
    // 459)=459px.
    final int tabWidth2 =
        Math.min(
            ViewUtils.dpToPx(this.getContext(), 180f),
            Math.max(tabWidth / 2, ViewUtils.dpToPx(this.getContext(), 100f)));
    // Posted so that a layout pass follows the weight change made during this size callback.
    this.post(this::requestLayout);
    // Tabs are refreshed only when the clamped width actually changes, which avoids rebinding on
    // size changes that give the same width.
    if (this.tabWidth != tabWidth2) {
      this.tabWidth = tabWidth2;
      if (this.adapter != null) {
        { // タブを再描画して、ViewHolder側で幅を更新する
          // The non-null payload object makes bindTabPayload see a non-empty list, so each tab
          // only gets updateTabStyle and updateTabWidth and not a full rebind.
          this.adapter.notifyItemRangeChanged(0, this.adapter.getItemCount(), new Object());
          // Tab widths just changed, so the list scrolls back to the last selected tab.
          this.scrollToTab(this.selectedPosition);
        }
      }
    }
  }

  public void setOnDeleteItemClickListener(OnDeleteItemClickListener listener) {
    this.deleteItemListener = listener;
  }

  public void setOnDeleteTabsListener(OnDeleteTabsListener listener) {
    this.deleteTabsListener = listener;
  }

  public void setOnDuplicateTabListener(OnDuplicateTabListener listener) {
    this.duplicateTabListener = listener;
  }

  /**
   * Builds the menu from the tab's position and URL scheme, shows it anchored at view, and routes
   * the chosen item id to a listener or to sharing. Ids 1 to 4 go to deleteTabsListener, 5 shares
   * the URL and 6 goes to duplicateTabListener.
   */
  public final void showTabMenu(View view, Tab tab, int position) {
    // タブメニューのダイアログを表示
    final int position2 = position;
    final int size = this.adapter.getItemCount();
    final String url = tab.getUrl();
    final List<DialogBuilder.ListItem> items = new ArrayList<>();
    // Close-others and close-all appear only when there is more than one tab; with a single tab at
    // position 0 neither they nor the side entries are added.
    if (size > 1) {
      items.add(
          new DialogBuilder.ListItem(
              4, this.getContext().getString(ResourceIds.closeOtherTabs), DrawableIds.closeOtherTabsIcon, true));
      items.add(
          new DialogBuilder.ListItem(
              1, this.getContext().getString(ResourceIds.closeAllTabs), DrawableIds.closeAllTabsIcon, true));
    }
    // The side entries appear only for interior tabs; with 3 tabs only position 1 gets them.
    if (position != 0 && position != size - 1) {
      // 左右のタブを閉じる
      boolean rtl = this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      items.add(
          new DialogBuilder.ListItem(
              rtl ? 2 : 3,
              this.getContext().getString(ResourceIds.closeTabsToLeft),
              rtl ? DrawableIds.closeTabsRightIcon : DrawableIds.closeTabsLeftIcon,
              true));
      items.add(
          new DialogBuilder.ListItem(
              rtl ? 3 : 2,
              this.getContext().getString(ResourceIds.closeTabsToRight),
              rtl ? DrawableIds.closeTabsLeftIcon : DrawableIds.closeTabsRightIcon,
              true));
    }
    // Duplicating is offered only for URLs that UrlHelper accepts as an HTTP scheme.
    if (UrlHelper.INSTANCE.isHttpScheme(url)) {
      items.add(
          new DialogBuilder.ListItem(
              6, this.getContext().getString(ResourceIds.duplicateTab), DrawableIds.duplicateTabIcon));
    }
    // Sharing is offered for every URL except file URLs.
    if (!UrlHelper.INSTANCE.isFileUrl(url)) {
      items.add(
          new DialogBuilder.ListItem(
              5, this.getContext().getString(ResourceIds.shareUrl), DrawableIds.shareIcon));
    }
    // When no entry applies, no dialog is shown.
    if (items.isEmpty()) {
      return;
    }
    DialogBuilder.create(this.getContext())
        .setList(
            items,
            (dialog, which, id) -> {
              // The lambda's id argument carries the ListItem id given above.
              int itemId = ((int) id);
              switch (itemId) {
                // When no duplicate listener is set, choosing this item does nothing.
                case 6:
                  if (this.duplicateTabListener != null) {
                    this.duplicateTabListener.onDuplicate(position2);
                    break;
                  }
                  break;
                case 5:
                  MessageUtils.share(this.getContext(), url);
                  break;
                // All four close ids go to the same listener, with the id passed on as the type.
                case 4:
                case 3:
                case 2:
                case 1:
                  if (this.deleteTabsListener != null) {
                    this.deleteTabsListener.onDeleteTabs(position2, itemId);
                    break;
                  }
              }
            })
        .showAtView(view);
  }

  public void setOnNewTabButtonClickListener(OnNewTabClickListener listener) {
    this.newTabListener = listener;
  }

  public void insertTab(int position) {
    this.adapter.notifyItemChanged(position);
  }

  public void removeTab(int position) {
    this.adapter.notifyItemInserted(position);
  }

  public void moveTab(int fromPosition, int toPosition) {
    this.adapter.notifyItemMoved(fromPosition, toPosition);
  }

  public void refreshTab(int position) {
    this.adapter.notifyItemRemoved(position);
  }

  public void setTabs(List<Tab> list) {
    this.adapter.setItems(list);
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Out-of-range positions are ignored, selectedPosition stays unchanged, and recyclerView.q1 is
   * not called.
   */
  public void scrollToTab(int position) {
    if (this.recyclerView != null && position >= 0 && position < this.adapter.getItemCount()) {
      this.selectedPosition = position;
      this.recyclerView.scrollToPosition(position);
    }
  }

  public void setOnTabItemClickListener(OnTabItemClickListener listener) {
    this.tabItemClickListener = listener;
  }

  public void setOnMoveTabListener(OnMoveTabListener listener) {
    this.moveTabListener = listener;
  }

  /**
   * Does nothing before initViews has created addButton, or when neither colour nor the dark-mode
   * setting changed; otherwise it re-tints the add button and the shared default icon and
   * refreshes all tabs through the payload path.
   */
  public void updateTheme(int iconColor, int textColor) {
    // Dark mode is read from the settings store on each call, so a change there alone also
    // triggers a refresh.
    final boolean darkMode = AppAccessor.getSettings().isDarkMode();
    if (this.addButton != null
        && (this.iconColor != iconColor || this.textColor != textColor || this.darkMode != darkMode)) {
      this.iconColor = iconColor;
      this.textColor = textColor;
      this.darkMode = darkMode;
      // Tinting the shared drawable in place updates every tab that already shows it, without
      // rebinding the icon.
      if (this.defaultIcon != null) {
        DrawableUtils.setTint(this.defaultIcon, this.iconColor);
      }
      ViewStyles.setTint(this.addButton, this.iconColor);
      this.adapter.notifyItemRangeChanged(0, this.adapter.getItemCount(), new Object());
    }
  }

  /**
   * Called from the constructor, so the listener fields are still null here; the lambdas below
   * read them when events fire. The steps run in order: the list, the button, both added to the
   * layout, the touch helper attached, then the adapter set.
   */
  public final void initViews() {
    this.setOrientation(HORIZONTAL);

    this.iconColor = ThemeDrawables.getDividerColor(this.getContext());
    this.textColor = ThemeDrawables.getTextColor(this.getContext());
    this.darkMode = AppAccessor.getSettings().isDarkMode();

    this.recyclerView =
        new ViewBuilder<>(
                new RecyclerView(this.getContext()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
            .applyTo(
                view -> {
                  view.setLayoutManager(
                      new LinearLayoutManager(this.getContext(), 0 /*HORIZONTAL*/, false));
                  final SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
                  // 変更アニメーションを無効にする
                  itemAnimator.setSupportsChangeAnimations(false);
                  view.setItemAnimator(itemAnimator);
                  ViewStyles.disableOverscroll(view);
                  // RecyclerViewにアイテムの区切り線を表示するオブジェクトを追加
                  DividerItemDecoration dividerItemDecoration =
                      new DividerItemDecoration(
                          this.getContext(), 0 /*DividerItemDecoration.HORIZONTAL*/);
                  // Divider of 1dp by 1dp in a fixed colour, drawn between tabs.
                  final int dividerWidth = ViewUtils.dpToPx(this.getContext(), 1f);
                  dividerItemDecoration.setDrawable(
                      new ShapeBuilder()
                          .setColor(0x30808080)
                          .setSize(dividerWidth, dividerWidth)
                          .build());
                  view.addItemDecoration(dividerItemDecoration);
                })
            .setLayoutWeight(Math.min(4, this.getWeightSum() - 1f))
            .getView();

    // Vertical padding of half the gap between bar height and favicon size, so the icon is
    // favicon-sized and centred. For example, 48 and 24 give 12 above and 12 below.
    final int buttonSize =
        (ResourceUtils.getDimensionPixelSize(this.getContext(), DimenRes.tabBarHeight)
                - ResourceUtils.getDimensionPixelSize(this.getContext(), DimenRes.faviconSize))
            / 2;
    this.addButton =
        new ViewBuilder<>(
                new ImageView(this.getContext()),
                new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
            .setPaddingVertical(buttonSize)
            .setContentDescriptionText(this.getContext().getString(ResourceIds.newTab))
            .setBackgroundResource(DrawableIds.newTabButtonBackground)
            .setLayoutWeight(1f)
            .applyTo(
                view -> {
                  ViewStyles.setTint(view, this.iconColor);
                  view.setImageDrawable(
                      SkinDrawables.getDrawable(
                          this.getContext(), DrawableIds.newTabIcon, ResourceIds.newTabIconKey));
                  view.setOnClickListener(new NewTabClickListener(this));
                })
            .getView();

    // Adding the list first places the tabs before the new-tab button.
    this.addView(this.recyclerView);
    this.addView(this.addButton);

    this.touchHelper =
        new ItemTouchHelper(
            // 左右移動のみサポート
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
              @Override
              public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                  viewHolder.itemView.setBackgroundColor(
                      ResourceUtils.getColor(TabBarView.this.getContext(), ColorIds.draggingTab));
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                  TabBarView.this.dragging = false;
                }
              }

              @Override
              public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ViewUtils.setBackgroundCompat(
                    viewHolder.itemView,
                    ResourceUtils.getDrawable(
                        TabBarView.this.getContext(), DrawableIds.tabItemBackground));
              }

              @Override
              public boolean onMove(
                  RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder,
                  RecyclerView.ViewHolder target) {
                final int fromPosition = viewHolder.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                if (fromPosition != RecyclerView.NO_POSITION
                    && toPosition != RecyclerView.NO_POSITION) {
                  if (TabBarView.this.getMoveTabListener() != null) {
                    return TabBarView.this.getMoveTabListener().onMove(fromPosition, toPosition);
                  }
                }
                return false;
              }

              @Override
              public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

              @Override
              public boolean isLongPressDragEnabled() {
                return false;
              }
            });
    this.touchHelper.attachToRecyclerView(this.recyclerView);

    // Starts with an empty list until setTabs supplies tabs.
    this.adapter = new MultiTypeAdapter(Collections.emptyList());
    { // タブのバインダーを登録する
      ClickableAdapter binder = new TabViewBinder(this);
      binder.setClickListener(
          (v, p, o) -> {
            if (this.tabItemClickListener != null) {
              this.tabItemClickListener.onTabClick(p);
            }
          });
      binder.setLongClickListener(
          (v, p, o) -> {
            if (this.dragging) {
              return true;
            }
            if (p >= 0 && p < this.adapter.getItemCount()) {
              this.showTabMenu(v, (Tab) o, p);
              return true;
            }
            return false;
          });
      this.adapter.register(Tab.class, binder);
    }
    this.recyclerView.setAdapter(this.adapter);
  }

  protected OnNewTabClickListener getNewTabListener() {
    return this.newTabListener;
  }

  protected OnDeleteItemClickListener getDeleteItemListener() {
    return this.deleteItemListener;
  }

  protected OnMoveTabListener getMoveTabListener() {
    return this.moveTabListener;
  }

  protected MultiTypeAdapter getAdapter() {
    return this.adapter;
  }

  protected int getTextColor() {
    return this.textColor;
  }

  protected int getTabWidth() {
    return this.tabWidth;
  }

  protected static int getMoveLeftAction() {
    return MOVE_LEFT_ACTION;
  }

  protected static int getMoveRightAction() {
    return MOVE_RIGHT_ACTION;
  }

  protected Drawable getDefaultIcon() {
    return this.defaultIcon;
  }

  protected void setDefaultIcon(Drawable defaultIcon) {
    this.defaultIcon = defaultIcon;
  }

  protected int getIconColor() {
    return this.iconColor;
  }

  protected boolean darkMode() {
    return darkMode;
  }

  /** タブのアダプタ用バインダー */
  class TabViewBinder extends ViewHolderAdapter {

    /**
     * The same TabBarView as the outer instance; CloseClickListener reaches the delete listener
     * through this field.
     */
    final TabBarView tabBar;

    public TabViewBinder(TabBarView tabBar) {
      this.tabBar = tabBar;
    }

    @Override
    public void onBind(BaseViewHolder holder, Object item, int position) {
      this.bindTab(holder, (Tab) item, position);
    }

    @Override
    public void onBindPayload(
        BaseViewHolder holder, Object item, int position, List payloads) {
      this.bindTabPayload(holder, (Tab) item, position, payloads);
    }

    /**
     * Full bind: creates the shared default icon if needed, sets the title, alpha and listeners,
     * updates the accessibility actions, then applies style and width.
     */
    public void bindTab(BaseViewHolder holder, Tab item, int position) {
      float alpha = 1f;
      final Context context = holder.itemView.getContext();
      // Only the first bind creates the icon; later binds reuse it through getDefaultIcon.
      if (TabBarView.this.getDefaultIcon() == null) {
        Drawable icon =
            SkinDrawables.getDrawable(context, DrawableIds.defaultFavicon, ResourceIds.defaultFaviconKey)
                .mutate();
        icon = TintedDrawables.wrap(icon, this.tabBar.getIconColor());
        this.tabBar.setDefaultIcon(icon);

        final int iconSize = ResourceUtils.getDimensionPixelSize(context, DimenRes.faviconSize);
        // Explicit bounds make the drawable favicon-sized wherever it is drawn.
        icon.setBounds(0, 0, iconSize, iconSize);
      }
      final ActionRowView contentView = (ActionRowView) holder.itemView;
      final String title = item.getTitle();
      final String url = item.getUrl();
      // Icon and close button fade to 0.45 when canGoBack is false.
      alpha = item.canGoBack() ? 1.0f : 0.45f;
      // A null or empty title falls back to the URL.
      contentView.getTextView().setText(TextUtils.isEmpty(title) ? url : title);
      contentView.getIconView().setAlpha(alpha);

      contentView.getCloseView().setAlpha(alpha);
      // The listener reads the holder's position at click time, not the position argument passed
      // to this bind.
      contentView.getCloseView().setOnClickListener(new CloseClickListener(this, holder));

      contentView
          .getIconView()
          .setOnTouchListener(
              (v, event) -> {
                // A drag starts only when g() is at least 2; the flag is set first so the long
                // press that follows is used up without opening the menu.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                    && TabBarView.this.getAdapter().getItemCount() >= 2) {
                  TabBarView.this.dragging = true;
                  TabBarView.this.touchHelper.startDrag(holder);
                  // Returning false lets the icon's normal touch handling continue.
                  return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                  TabBarView.this.dragging = false;
                  return false;
                }
                return false;
              });

      // 左右移動のアクセシビリティ操作
      this.setMoveButtons(contentView, holder);

      this.updateTabStyle(holder, item);
      this.updateTabWidth(holder);
    }

    /**
     * Non-empty payloads come from the range refreshes in setParentWidth and updateTheme and
     * update only style and width; an empty list rebinds fully.
     */
    public void bindTabPayload(
        BaseViewHolder holder, Tab item, int position, List payloads) {
      if (!payloads.isEmpty()) {
        this.updateTabStyle(holder, item);
        this.updateTabWidth(holder);
        return;
      }
      this.bindTab(holder, item, position);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
      final ActionRowView view =
          new ActionRowView(parent.getContext());
      return new ViewBuilder<>(view, new FrameLayout.LayoutParams(-1, -1))
          .setBackgroundResource(DrawableIds.tabItemBackground)
          .applyTo(
              v -> {
                v.getTextView().setEllipsize(TextUtils.TruncateAt.END);
                v.getTextView().setHorizontalFadingEdgeEnabled(false);
              })
          .getView();
    }

    /** 左右移動のアクセシビリティ操作を設定 */
    public final void setMoveButtons(ActionRowView contentView, BaseViewHolder holder) {
      // Position is read from the holder, so the actions match where the row is now.
      final int position = ((BaseViewHolder) holder).getAdapterPosition();
      final AccessibilityNode.Action leftAction =
          new AccessibilityNode.Action(
              TabBarView.getMoveLeftAction(), this.tabBar.getContext().getString(ResourceIds.moveTabLeft));
      final AccessibilityNode.Action rightAction =
          new AccessibilityNode.Action(
              TabBarView.getMoveRightAction(), this.tabBar.getContext().getString(ResourceIds.moveTabRight));
      // Recycled views may still hold actions from an earlier binding, so an action that does not
      // apply is removed explicitly.
      if (position > 0) {
        ViewAnimator.replaceAccessibilityAction(
            contentView, leftAction, null, (view, action) -> moveTabBy(holder, -1));
      } else {
        ViewAnimator.removeAccessibilityAction(contentView, TabBarView.getMoveLeftAction());
      }
      // The right action applies only when a tab follows; for the last of 5 tabs (position 4,
      // g()-1 = 4) it is removed.
      if (position >= 0 && position < TabBarView.this.getAdapter().getItemCount() - 1) {
        ViewAnimator.replaceAccessibilityAction(
            contentView, rightAction, null, (view, action) -> moveTabBy(holder, +1));
      } else {
        ViewAnimator.removeAccessibilityAction(contentView, TabBarView.getMoveRightAction());
      }
    }

    /**
     * Moves by delta from the holder's current position. For example, position 0 with delta -1
     * gives -1 and returns false; otherwise the result comes from moveTabListener, and false when
     * none is set.
     */
    public final boolean moveTabBy(BaseViewHolder holder, int delta) {
      final int position = holder.getAdapterPosition();
      final int destination = position + delta;
      if (position == RecyclerView.NO_POSITION
          || destination < 0
          || destination >= this.tabBar.getAdapter().getItemCount()) return false;
      final OnMoveTabListener moveTabListener = TabBarView.this.getMoveTabListener();
      return moveTabListener != null && moveTabListener.onMove(position, destination);
    }

    /**
     * In dark mode, tabs that cannot go back keep full text alpha but use the error colour; in
     * light mode they keep the text colour at 0.45 alpha.
     */
    public final void updateTabStyle(BaseViewHolder holder, Tab tab) {
      final ActionRowView contentView = (ActionRowView) holder.itemView;
      float alpha = 1.0f;
      ViewStyles.setTint(contentView.getCloseView(), this.tabBar.getIconColor());
      alpha = tab.canGoBack() || this.tabBar.darkMode() ? 1.0f : 0.45f;
      contentView.getTextView().setAlpha(alpha);
      contentView
          .getTextView()
          .setTextColor(
              tab.canGoBack() || !this.tabBar.darkMode()
                  ? this.tabBar.getTextColor()
                  : ThemeDrawables.getErrorColor(this.tabBar.getContext()));
      // Favicon source order: the tab's own bitmap, then the memory cache keyed by URL, then the
      // shared default icon passed as a fallback.
      Bitmap icon = tab.getFavicon();
      if (icon == null)
        icon = BitmapMemoryCache.getInstance().getBitmap(contentView.getContext(), tab.getUrl());
      FaviconUtils.setFavicon(contentView.getIconView(), icon, this.tabBar.getDefaultIcon());
    }

    public final void updateTabWidth(BaseViewHolder holder) {
      final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
      // Skips setLayoutParams, and the layout request it causes, when the width already matches.
      if (layoutParams.width == this.tabBar.getTabWidth()) {
        return;
      }
      layoutParams.width = this.tabBar.getTabWidth();
      // -1 keeps the item at MATCH_PARENT height.
      layoutParams.height = -1;
      holder.itemView.setLayoutParams(layoutParams);
    }
  }
}

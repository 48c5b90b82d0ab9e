/*
 * A full bind sets the title, the active-state alpha, the close and icon listeners and the
 * accessibility move actions, then the favicon, colors and width. A bind with payloads redoes only
 * those last three. Colors, tab width, the placeholder favicon and the dragging flag live on
 * TabBarView and are reached through its static accessors. Moves, whether from accessibility
 * actions or drags, go to the tab bar's move listener.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adapter.ItemCallbacks;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;

import java.util.List;

import app.tab.Tab;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.BitmapCache;
import app.util.FaviconUtils;
import app.util.ViewStyles;

import ui.list.ItemViewHolder;

import androidx.core.view.ViewCompat;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.MotionEvent;

/**
 * Binds Tab items to IconTextCloseBar views in the tab bar.
 */
public class TabAdapter extends ItemCallbacks {
    public final TabBarView tabBar;

    public TabAdapter(TabBarView tabBar) {
        this.tabBar = tabBar;
    }

    @Override
    public void onBind(ItemViewHolder holder, Object t, int position) {
        bindTab(holder, (Tab) t, position);
    }

    @Override
    public void onBindPayloads(ItemViewHolder holder, Object t, int position, List payloads) {
        bindTabWithPayloads(holder, (Tab) t, position, payloads);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        return new ViewBuilder(new IconTextCloseBar(parent.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .background(DrawableRes.itemBackground)
                .apply(view -> {
                    IconTextCloseBar itc = (IconTextCloseBar) view;
                    itc.getTextView().setEllipsize(TextUtils.TruncateAt.END);
                    itc.getTextView().setHorizontalFadingEdgeEnabled(false);
                })
                .build();
    }

    public void bindTab(ItemViewHolder holder, Tab item, int position) {
        Context context = holder.itemView.getContext();
        // The placeholder favicon is built once, on the first bind, and shared by every tab: it is
        // a mutated copy of the skin's default favicon, tinted with the theme color and bounded to
        // the icon size.
        if (TabBarView.getPlaceholderIcon(this.tabBar) == null) {
            TabBarView.setPlaceholderIcon(this.tabBar, ColorUtils.tint(
                    SkinDrawables.getCachedDrawable(context, DrawableRes.defaultFavicon,
                            ResourceIds.skinDefaultFavicon).mutate(),
                    TabBarView.getThemeColor(this.tabBar)));
            int size = ActivityUtils.getDimensionPixelSize(context, DimenRes.iconSize);
            TabBarView.getPlaceholderIcon(this.tabBar).setBounds(0, 0, size, size);
        }

        IconTextCloseBar itc = (IconTextCloseBar) holder.itemView;
        String title = item.getTitle();
        String url = item.getUrl();
        // Inactive tabs dim the text, favicon and close button to 45% opacity, and the active tab
        // stays fully opaque.
        float textAlpha = item.isActive() ? 1.0f : 0.45f;
        // An empty or null title falls back to the URL.
        itc.getTextView().setText(TextUtils.isEmpty(title) ? url : title);
        itc.getTextView().setAlpha(textAlpha);
        itc.getIconView().setAlpha(textAlpha);
        itc.getCloseView().setAlpha(textAlpha);
        // A new listener is created on each bind; it reads the holder's position only when
        // clicked, so the reported position follows later moves.
        itc.getCloseView().setOnClickListener(new CloseClickListener(this, holder));

        itc.getIconView().setOnTouchListener((v, event) -> {
            // Since the helper's long-press drag is off, pressing the favicon starts a drag at
            // once when there are at least two tabs, and up or cancel clears the flag. Returning
            // false in every case lets the icon view still handle the event.
            if (event.getAction() == MotionEvent.ACTION_DOWN && TabBarView.getAdapter(tabBar).getItemCount() >= 2) {
                TabBarView.setDragging(tabBar, true);
                TabBarView.getItemTouchHelper(tabBar).startDrag(holder);
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                return false;
            }
            TabBarView.setDragging(tabBar, false);
            return false;
        });
        setupActions(itc, holder);
        updateTabContent(holder, item);
        updateTabWidth(holder);
    }

    public void bindTabWithPayloads(ItemViewHolder holder, Tab item, int position,
                                    List payloads) {
        // TabBarView sends a payload on width or theme changes. In that case only colors, favicon
        // and width are refreshed, and the listeners from the last full bind are kept.
        if (!payloads.isEmpty()) {
            updateTabContent(holder, item);
            updateTabWidth(holder);
            return;
        }
        bindTab(holder, item, position);
    }

    /**
     * Returns false when the holder is unbound (-1), the target lies outside the list, or no move
     * listener is set; with 3 tabs, moving position 2 by +1 targets 3 and fails.
     */
    public final boolean moveTabBy(ItemViewHolder holder, int delta) {
        int fromPosition = holder.getAdapterPosition();
        int toPosition = fromPosition + delta;
        return fromPosition != -1 && toPosition >= 0
                && toPosition < TabBarView.getAdapter(this.tabBar).getItemCount()
                && TabBarView.getMoveTabListener(this.tabBar) != null
                && TabBarView.getMoveTabListener(this.tabBar).onMove(fromPosition, toPosition);
    }

    public final void setupActions(IconTextCloseBar itc, ItemViewHolder holder) {
        // The position at bind time decides which actions exist, while the lambdas call moveTabBy,
        // which reads the position again when invoked.
        int position = holder.getAdapterPosition();
        AccessibilityNodeInfoCompat.AccessibilityActionCompat leftAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(TabBarView.getMoveLeftIcon(),
                this.tabBar.getContext().getString(ResourceIds.moveLeft));
        AccessibilityNodeInfoCompat.AccessibilityActionCompat rightAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(TabBarView.getMoveRightIcon(),
                this.tabBar.getContext().getString(ResourceIds.moveRight));

        // The first tab gets no move-left action and the last gets no move-right action; an
        // unbound holder (-1) gets neither.
        if (position > 0) {
            ViewCompat.replaceAccessibilityAction(itc, leftAction, null, (source, actionId) ->
                    moveTabBy(holder, -1));
        } else {
            ViewCompat.removeAccessibilityAction(itc, TabBarView.getMoveLeftIcon());
        }
        if (position >= 0 && position < TabBarView.getAdapter(this.tabBar).getItemCount() - 1) {
            ViewCompat.replaceAccessibilityAction(itc, rightAction, null, (source, actionId) ->
                    moveTabBy(holder, 1));
        } else {
            ViewCompat.removeAccessibilityAction(itc, TabBarView.getMoveRightIcon());
        }
    }

    public final void updateTabContent(ItemViewHolder holder, Tab item) {
        IconTextCloseBar itc = (IconTextCloseBar) holder.itemView;
        ViewStyles.setImageTint(itc.getCloseView(), TabBarView.getThemeColor(this.tabBar));
        itc.getTextView().setTextColor(TabBarView.getTextColor(this.tabBar));
        Bitmap favicon = item.getIcon();
        // If the tab holds no bitmap, the cache is asked by URL, and the shared placeholder is
        // passed to FaviconUtils along with the result.
        if (favicon == null) {
            favicon = BitmapCache.getInstance().getFavicon(itc.getContext(), item.getUrl());
        }
        FaviconUtils.setFavicon(itc.getIconView(), favicon, TabBarView.getPlaceholderIcon(this.tabBar));
    }

    public final void updateTabWidth(ItemViewHolder holder) {
        ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
        // Layout params are reassigned only when the width differs, so unchanged binds do not
        // request a new layout.
        if (p.width != TabBarView.getTabWidth(this.tabBar)) {
            p.width = TabBarView.getTabWidth(this.tabBar);
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.setLayoutParams(p);
        }
    }
}

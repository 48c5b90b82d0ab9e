/*
 * Binds tab rows for a RecyclerView, each an icon, a title and a close button. bindItem fills a
 * row from a Tab, styles the active tab differently, and wires the close button and icon to the
 * optional RemoveListener and TouchListener. Those listeners are read when an event fires, so they
 * can be set or cleared after binding. onCreateViewHolder makes the bare row views that bindItem
 * later fills.
 */
package app.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.ui6.ViewDebouncedClickListener;

import app.util.BitmapCache;
import app.util.FaviconUtils;
import app.util.TitleFormatter;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;

import mark.via.common.widget.IconTextCloseBar;

import app.tab.Tab;

import app.adapter.ItemBinder;

import ui.ThemeDrawables;
import ui.TextViewUtils;

import ui.list.ItemViewHolder;

public class TabListAdapter extends ItemBinder {
    /**
     * Both listeners may be null; their events are then ignored.
     */
    public @Nullable RemoveListener removeListener;
    public @Nullable TouchListener touchListener;
    /**
     * Created lazily on the first bind and shared by every row afterwards; it is tinted and sized
     * only once.
     */
    public Drawable defaultIcon;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ItemViewHolder) holder, (Tab) item);
    }

    public void bindItem(ItemViewHolder holder, Tab item) {
        super.bindClickable(holder, item);

        var context = holder.itemView.getContext();
        var view = (IconTextCloseBar) holder.itemView;
        if (defaultIcon == null) {
            defaultIcon = ColorUtils.tint(
                    SkinDrawables.getCachedDrawable(context, DrawableRes.I1, ResourceIds.resRf),
                    ColorUtils.getColor(context, ColorRes.i)
            );
            var size = ActivityUtils.getDimensionPixelSize(context, DimenRes.f);
            // Gives the shared icon a square size of DimenRes.f pixels.
            defaultIcon.setBounds(0, 0, size, size);
        }

        var textView = view.getTextView();
        var title = TitleFormatter.formatTitle(item.getTitle(), item.getUrl());
        // Fallback chain: formatted title, then the raw url, then the resAh string; if formatTitle
        // returns empty and the url is empty, the row shows that string.
        if (TextUtils.isEmpty(title)) {
            title = item.getUrl();
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getString(ResourceIds.resAh);
        }
        textView.setText(title);

        var defaultTypeface = TextViewUtils.getDefaultTypeface();
        // Both branches set typeface and color, so a recycled row never keeps the other tab's
        // style.
        if (item.isActive()) {
            textView.setTypeface(defaultTypeface, Typeface.BOLD);
            textView.setTextColor(ThemeDrawables.getSurfaceColor(context));
        } else {
            textView.setTypeface(defaultTypeface, Typeface.NORMAL);
            textView.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
        }

        var icon = item.getIcon();
        // Without its own icon a tab uses the favicon cached for its url, and setFavicon is handed
        // defaultIcon as the last fallback.
        if (icon == null) {
            icon = BitmapCache.getInstance().getFavicon(context, item.getUrl());
        }
        FaviconUtils.setFavicon(view.getIconView(), icon, defaultIcon);
        view.getCloseView().setContentDescription(context.getString(ResourceIds.resz2, title));
        // A fresh listener on every bind replaces the previous one on the recycled view.
        view.getCloseView().setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Position is read at click time, so a row that moved after binding reports its
                // current index; NO_POSITION means the row no longer maps to data and is skipped.
                var position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && removeListener != null) {
                    removeListener.onRemove(position);
                }
            }
        });
        // Only ACTION_DOWN notifies, and returning false leaves the touch unconsumed so the icon's
        // other handling still sees it.
        view.getIconView().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
                touchListener.onTouch(holder);
            }
            return false;
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Rows fill the width with a fixed height from DimenRes.B; their content stays empty until
        // bindItem runs.
        var view = (IconTextCloseBar) new ViewBuilder(
                new IconTextCloseBar(context),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        ActivityUtils.getDimensionPixelSize(context, DimenRes.B)
                )
        )
                .build();
        return new ItemViewHolder(view);
    }

    public void setRemoveListener(@Nullable RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setTouchListener(@Nullable TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface RemoveListener {
        void onRemove(int position);
    }

    public interface TouchListener {
        void onTouch(RecyclerView.ViewHolder holder);
    }
}

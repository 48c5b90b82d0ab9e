/*
 * Turns BrowserMenuWrapper entries into grid cells. onCreateViewHolder builds one centred
 * DrawableTextView per cell, and bindMenuItem writes a wrapper's title and icon into it, or
 * collapses the cell when the wrapper carries BrowserMenuItem.EMPTY_ID. ShortcutSettingsFragment
 * registers it for its wrapper items and attaches its own click listener to it.
 */
package app.browser.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;

import ui.list.ItemViewHolder;

import app.adapter.ItemBinder;

import app.browser.menu.item.BrowserMenuItem;
import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import builder.ViewBuilder;

public class MenuItemAdapter extends ItemBinder {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // These casts are unchecked, so the binder must be registered only for BrowserMenuWrapper
        // items whose views came from onCreateViewHolder below.
        bindMenuItem((ItemViewHolder) holder, (BrowserMenuWrapper) item);
    }

    public void bindMenuItem(ItemViewHolder holder, BrowserMenuWrapper item) {
        super.bind(holder, item);

        // 编号 22 的菜单项不显示
        if (item.getId() == BrowserMenuItem.EMPTY_ID) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Views are recycled, so a cell that was hidden for an empty entry must be made visible
        // again when it is rebound to a real one.
        holder.itemView.setVisibility(View.VISIBLE);
        Context context = holder.itemView.getContext();

        DrawableTextView v = (DrawableTextView) holder.itemView;
        v.setText(item.getTitle());
        // The icon goes in the top slot, so it sits above the title.
        v.setCompoundDrawables(null, item.getIcon(), null, null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Each cell fills its column width and wraps its height, and its icon is drawn at a fixed
        // square size taken from DimenRes.u with a single tint colour.
        DrawableTextView tv = (DrawableTextView) new ViewBuilder(new DrawableTextView(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .background(ActivityUtils.getDrawable(context, DrawableRes.d))
                .paddingVertical(ViewUtils.dpToPx(context, 15f))
                .paddingHorizontal(ViewUtils.dpToPx(context, 5f))
                .init(v -> {
                    DrawableTextView view = (DrawableTextView) v;
                    view.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 2f));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTinySize(context));

                    int menuIconSize = ActivityUtils.getDimension(context, DimenRes.u);
                    view.setDrawableSize(menuIconSize, menuIconSize);
                    int iconColor = ColorUtils.getColor(context, ColorRes.i);
                    view.setDrawableTint(iconColor);

                    view.setGravity(Gravity.CENTER);
                    // setLines fixes every cell at two lines of height so that rows line up, while
                    // maxLines with END ellipsis cuts a longer title after its second line.
                    view.setLines(2);
                    view.setMaxLines(2);
                    view.setEllipsize(TextUtils.TruncateAt.END);

                    TextViewUtils.applyDefaultTypeface(view);
                })
                .build();

        return new ItemViewHolder(tv);
    }
}

/*
 * Renders HttpCall rows in the script detail list. onCreateViewHolder makes a ListItemView holder,
 * and binding shows the HttpCall title, hides the subtitle and applies the themed background
 * drawable. onBindViewHolder casts both the holder and the item, so this binder must be registered
 * only for HttpCall, as ScriptDetailFragment does.
 */
package app.script3;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import app.adapter.ItemBinder;

import app.list.ListItemView;

import ui.list.ItemViewHolder;

import app.resources.ids.DrawableRes;

public class ScriptItemDelegate extends ItemBinder {
    public void bindScriptItem(ItemViewHolder itemViewHolder, HttpCall httpCall) {
        // The parent binding runs first, so the title, subtitle and background set afterwards take
        // precedence over anything it sets.
        super.bindItem(itemViewHolder, httpCall);
        itemViewHolder.setText(ListItemView.titleId, httpCall.getTitle());
        itemViewHolder.setVisible(ListItemView.subtitleId, false);
        ViewUtils.setBackgroundDrawable(itemViewHolder.itemView, ActivityUtils.getThemeDrawable(itemViewHolder.getContext(), DrawableRes.BACKGROUND));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object obj) {
        bindScriptItem((ItemViewHolder) viewHolder, (HttpCall) obj);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup viewGroup) {
        ListItemView listItemView = new ListItemView(context);
        // Full width, wrapped height.
        listItemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(listItemView);
    }
}

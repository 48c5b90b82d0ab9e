/*
 * Binds ListItem data to RecyclerView rows: onCreateViewHolder wraps a new full-width ListItemView
 * in an ItemViewHolder, and onBindViewHolder hands that holder and the item to bindItem, which
 * fills the texts by ListItemView's static ids and then styles the row from the item's flags.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;
import binder.AdapterConfig;
import app.adapter.ItemBinder;
import ui.list.ItemViewHolder;

public class ListItemAdapter extends ItemBinder<ListItem, RecyclerView.ViewHolder> {
    public ListItemAdapter() {
    }

    public ListItemAdapter(AdapterConfig config) {
        super(config);
    }

    @Override
    public long getItemId(ListItem listItem) {
        return listItem.getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ListItem listItem) {
        // The cast holds for holders made by onCreateViewHolder below, which always returns an
        // ItemViewHolder.
        bindItem((ItemViewHolder) holder, listItem);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        ListItemView itemView = new ListItemView(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder holder, ListItem item) {
        super.bindClickable(holder, item);
        holder.setText(ListItemView.titleId, item.getTitle());
        holder.setText(ListItemView.subtitleId, item.getSummary());
        // A null or empty summary hides the subtitle.
        holder.setVisible(ListItemView.subtitleId, !TextUtils.isEmpty(item.getSummary()));
        // Both branches set a background, so a recycled row never keeps the previous item's; a
        // disabled item gets a plain colour fill instead of the default drawable.
        ViewUtils.setBackgroundDrawable(holder.itemView, item.isDisabled() ? new ColorDrawable(ActivityUtils.getColor(holder.getContext(), ColorRes2.checkedBackground)) : ActivityUtils.getDrawable(holder.getContext(), DrawableRes.background));
        // A checked item fades both texts to half opacity and disables the row; an unchecked one
        // is put back to full opacity and enabled.
        float alpha = item.isChecked() ? 0.5F : 1.0F;
        holder.findView(ListItemView.titleId).setAlpha(alpha);
        holder.findView(ListItemView.subtitleId).setAlpha(alpha);
        holder.itemView.setEnabled(!item.isChecked());
    }
}

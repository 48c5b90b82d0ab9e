/*
 * Binds CheckableItem data into CheckableItemView rows, looking up the children through that
 * view's static ids. It can be built with or without an AdapterConfig, which goes to ItemBinder.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import binder.AdapterConfig;
import app.adapter.ItemBinder;

import ui.list.ItemViewHolder;

public class CheckableItemAdapter extends ItemBinder<CheckableItem, ItemViewHolder> {
    public CheckableItemAdapter() {
        super();
    }

    public CheckableItemAdapter(AdapterConfig config) {
        super(config);
    }

    @Override
    public long getItemId(CheckableItem item) {
        return item.getId();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, CheckableItem item) {
        super.bindItem(holder, item);

        holder.setText(CheckableItemView.titleId, item.getTitle());

        // Uses getSummary, so checkedText or uncheckedText appear here when no title2 is set. An
        // empty result hides the line.
        holder.setText(CheckableItemView.subtitleId, item.getSummary());
        holder.setVisible(CheckableItemView.subtitleId, !TextUtils.isEmpty(item.getSummary()));

        // The checkbox shows checked2, independent of the isChecked() flag that dims and disables
        // the row below.
        holder.setChecked(CheckableItemView.checkboxId, item.isChecked2());

        // Alpha is set on each child rather than on the row, so the row background keeps full
        // opacity while the content fades to half.
        holder.findView(CheckableItemView.titleId).setAlpha(item.isChecked() ? 0.5f : 1.0f);
        holder.findView(CheckableItemView.subtitleId).setAlpha(item.isChecked() ? 0.5f : 1.0f);
        holder.findView(CheckableItemView.checkboxId).setAlpha(item.isChecked() ? 0.5f : 1.0f);

        // A row whose isChecked() is true is disabled, and it is enabled again on a later bind
        // once the flag clears.
        holder.itemView.setEnabled(!item.isChecked());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        CheckableItemView view = new CheckableItemView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }
}

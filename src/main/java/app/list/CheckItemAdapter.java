/*
 * Binds CheckItem data into CheckItemView rows for the list adapter. onCreateViewHolder builds a
 * full-width row. Each bind goes through bindCheckItem, which looks up the children by the view's
 * static ids and sets the title, summary, checkbox state and row opacity.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.adapter.ItemBinder;

import ui.list.ItemViewHolder;

public class CheckItemAdapter extends ItemBinder<CheckItem, ItemViewHolder> {

    @Override
    public long getItemId(CheckItem item) {
        return item.getId();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, CheckItem item) {
        bindCheckItem(holder, item);
    }

    /**
     * The row's own binding; a subclass that styles the row more overrides this and calls it first.
     */
    public void bindCheckItem(ItemViewHolder holder, CheckItem item) {
        super.bindItem(holder, item);

        holder.setText(CheckItemView.titleId, item.getTitle());

        holder.setText(CheckItemView.subtitleId, item.getSummary());
        // A null or empty summary hides the subtitle. Visibility is set on every bind, so a
        // recycled row never keeps the previous item's setting.
        holder.setVisible(CheckItemView.subtitleId, !TextUtils.isEmpty(item.getSummary()));

        holder.setChecked(CheckItemView.checkboxId, item.isChecked2());

        // Opacity and enabled state follow isChecked(), while the checkbox follows isChecked2();
        // the two flags are read separately.
        holder.itemView.setAlpha(item.isChecked() ? 0.5f : 1.0f);
        holder.itemView.setEnabled(!item.isChecked());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        CheckItemView checkItemView = new CheckItemView(context);
        checkItemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(checkItemView);
    }
}

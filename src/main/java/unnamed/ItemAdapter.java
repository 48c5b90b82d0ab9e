/*
 * Binds SelectableItem rows into ItemRowView views for a RecyclerView. Each item's id serves as
 * its stable id, and the compact flag is passed to every row view the adapter creates.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class ItemAdapter extends ClickableAdapter {

    public final boolean compact;

    public ItemAdapter() {
        this(false);
    }

    public ItemAdapter(boolean compact) {
        this.compact = compact;
    }

    @Override
    public long getItemId(Object item) {
        return itemId((SelectableItem)item);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        bindItem((BaseViewHolder)holder, (SelectableItem)item);
    }

    public long itemId(SelectableItem item) {
        return item.getId();
    }

    /**
     * Calls bindClickable first, then fills the row. The summary line is hidden when the summary
     * is null or empty, and a disabled item is drawn at half opacity and has its view disabled.
     */
    public void bindItem(BaseViewHolder holder, SelectableItem item) {
        super.bindClickable(holder, item);
        holder.setText(ItemRowView.primaryTextId, item.getTitle());
        holder.setText(ItemRowView.secondaryTextId, item.getSummary());
        holder.setVisible(ItemRowView.secondaryTextId, !TextUtils.isEmpty(item.getSummary()));
        holder.setChecked(ItemRowView.checkBoxId, item.isChecked());
        holder.itemView.setAlpha(item.isDisabled() ? 0.5f : 1.0f);
        holder.itemView.setEnabled(!item.isDisabled());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        ItemRowView view = new ItemRowView(context, compact);
        // The row fills the parent's width and wraps its content's height.
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }
}

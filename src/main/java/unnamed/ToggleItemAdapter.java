/*
 * Creates and binds RecyclerView rows for CheckableItem entries. createViewHolder builds a
 * full-width ToggleItemView. onBindViewHolder casts the item and fills in the title, optional
 * icon, summary and switch state. The item's own id serves as the row id.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.list.CheckableItem;
import com.valmeno.support.utils.ViewUtils;

public class ToggleItemAdapter extends ClickableAdapter {
    public ToggleItemAdapter() {
    }

    @Override
    public long getItemId(Object item) {
        return getTypedItemId((CheckableItem) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((BaseViewHolder) holder, (CheckableItem) item);
    }

    public long getTypedItemId(CheckableItem item) {
        return item.getId();
    }

    public void bindItem(BaseViewHolder holder, CheckableItem item) {
        // Runs the ClickableAdapter binding first, before the views are filled in.
        super.bindListeners(holder, item);

        TextView titleView = (TextView) holder.findView(ToggleItemView.titleId);
        titleView.setText(item.getTitle());

        Drawable icon = FaviconAdapter.createIconDrawable(titleView, item);
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        // Padding is 12dp only when an icon exists, so a row without an icon keeps its title
        // flush.
        titleView.setCompoundDrawablePadding(icon == null ? 0 : ViewUtils.dpToPx(titleView.getContext(), 12.0f));

        holder.setText(ToggleItemView.summaryId, item.getSummary());
        // An empty or null summary hides the summary view, so rows without one show only the
        // title.
        holder.setVisible(ToggleItemView.summaryId, !TextUtils.isEmpty(item.getSummary()));
        holder.setChecked(ToggleItemView.checkId, item.isChecked());

        titleView.setAlpha(item.isDisabled() ? 0.5f : 1.0f);
        holder.findView(ToggleItemView.summaryId).setAlpha(item.isDisabled() ? 0.5f : 1.0f);
        holder.findView(ToggleItemView.checkId).setAlpha(item.isDisabled() ? 0.5f : 1.0f);
        // A disabled item is drawn at half opacity and its row is disabled; for example,
        // isDisabled true gives alpha 0.5 on the title, summary and switch.
        holder.itemView.setEnabled(!item.isDisabled());
    }

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        View view = new ToggleItemView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    public ToggleItemAdapter(ItemClickListener listener) {
        super(listener);
    }
}

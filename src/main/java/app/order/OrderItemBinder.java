package app.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import app.adapter.ItemBinder;
import app.list.CheckItemView;
import app.resources.ids.DrawableIds;
import ui.list.ItemViewHolder;
import unnamed.ChoiceItem;

/**
 * Binds one reorderable entry: its title, the label of the pinned entry, a checkbox for shown or
 * hidden, and a handle that starts a drag when touched. Rows of a disabled item are dimmed and
 * take no taps.
 */
public class OrderItemBinder extends ItemBinder<ChoiceItem, ItemViewHolder> {

    public static final int handleId = ViewUtils.generateId();

    public interface OnDragListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    public OnDragListener dragListener;

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckItemView item = new CheckItemView(context);
        row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView handle = new ImageView(context);
        handle.setId(handleId);
        handle.setImageDrawable(ActivityUtils.getDrawable(context, DrawableIds.drag_handle));
        int size = ViewUtils.dpToPx(context, 48.0F);
        row.addView(handle, new LinearLayout.LayoutParams(size, size));
        ItemViewHolder holder = new ItemViewHolder(row);
        handle.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                dragListener.onStartDrag(holder);
            }
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, ChoiceItem item) {
        bindClickable(holder, item);
        holder.setText(CheckItemView.titleId, item.getLabel());
        holder.setText(CheckItemView.subtitleId, item.getValue());
        holder.setVisible(CheckItemView.subtitleId, !TextUtils.isEmpty(item.getValue()));
        holder.setChecked(CheckItemView.checkboxId, item.isSelected());
        holder.itemView.setAlpha(item.isEnabled() ? 1.0f : 0.5f);
        holder.itemView.setEnabled(item.isEnabled());
        holder.findView(handleId).setEnabled(item.isEnabled());
    }

    /**
     * A boolean payload is the new shown state of the row (drag-select), so only the checkbox is
     * rebound.
     */
    @Override
    public void onBindViewHolderWithPayloads(ItemViewHolder holder, ChoiceItem item, java.util.List<Object> payloads) {
        if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof Boolean) {
            holder.setChecked(CheckItemView.checkboxId, item.isSelected());
            return;
        }
        super.onBindViewHolderWithPayloads(holder, item, payloads);
    }
}

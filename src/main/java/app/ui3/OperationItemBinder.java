package app.ui3;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import adapter.BaseHeaderAdapter;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import ui.list.ItemViewHolder;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The row of the shortcut settings that holds the operation slots 0 to 6 (the floating button
 * holds 7 to 10): one cell per slot. A tap opens the picker for the slot (run), a long tap tells
 * what the slot does now (confirm).
 */
public class OperationItemBinder extends BaseHeaderAdapter {

    public static final int SLOT_COUNT = 7;

    public interface Callback {
        void run(int operation);

        void confirm(int operation);
    }

    public final Callback callback;

    public OperationItemBinder(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The row carries no data; its cells are fixed when it is created.
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        int padding = ViewUtils.dpToPx(context, 8.0F);
        row.setPadding(padding, padding, padding, padding);
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            final int operation = slot;
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            cell.setText(context.getString(ResourceIds.operation_slot, slot + 1));
            cell.setBackground(ActivityUtils.getDrawable(context, DrawableRes.itemBackground));
            cell.setOnClickListener(v -> callback.run(operation));
            cell.setOnLongClickListener(v -> {
                callback.confirm(operation);
                return true;
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        }
        return new ItemViewHolder(row);
    }
}

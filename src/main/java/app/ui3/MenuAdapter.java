package app.ui3;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ViewUtils;

import app.adapter.ItemBinder;
import ui.list.ItemViewHolder;

/**
 * Binds the about page's header (ToggleEntry): icon, name, version with build, summary. A tap and a
 * long press on it go to the listeners given here.
 */
public class MenuAdapter extends ItemBinder<ToggleEntry, ItemViewHolder> {
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = ViewUtils.dpToPx(context, 24.0F);
        layout.setPadding(padding, padding, padding, padding);
        int size = ViewUtils.dpToPx(context, 64.0F);
        layout.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        for (int i = 0; i < 3; i++) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, ToggleEntry item) {
        ViewGroup layout = (ViewGroup) holder.itemView;
        ((ImageView) layout.getChildAt(0)).setImageResource(item.iconRes);
        ((TextView) layout.getChildAt(1)).setText(item.title);
        ((TextView) layout.getChildAt(2)).setText(item.version + " (" + item.buildInfo + ")");
        ((TextView) layout.getChildAt(3)).setText(item.summary);
        layout.setOnClickListener(clickListener);
        layout.setOnLongClickListener(longClickListener);
    }
}

/*
 * Binds open-with choices into grid cells of the itemOpenWith layout, each showing the item's icon
 * and label. It reports the item's precomputed id as the row id, so the host adapter can use
 * stable ids. Binding calls the base binder first and then sets the views.
 */
package mark.via.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import binder.AdapterConfig;
import app.adapter.ItemBinder;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import ui.TextViewUtils;
import ui.list.ItemViewHolder;

public class OpenWithAdapter extends ItemBinder {

    public OpenWithAdapter(AdapterConfig config) {
        super(config);
    }

    @Override
    public long getItemId(Object item) {
        return stableId((OpenWithItem) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ItemViewHolder) holder, (OpenWithItem) item);
    }

    /**
     * Two items with equal labels, flags and component names produce the same id.
     */
    public long stableId(OpenWithItem item) {
        return item.getId();
    }

    public void bindItem(ItemViewHolder holder, OpenWithItem item) {
        super.bind(holder, item);
        holder.setImageDrawable(IdRes.appIcon, item.getIcon());
        holder.setText(IdRes.label, item.getLabel());
        TextViewUtils.applyDefaultTypeface((TextView) holder.findView(IdRes.label));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        return new ItemViewHolder(LayoutInflater.from(context)
                                          .inflate(LayoutRes.itemOpenWith, parent, false));
    }
}

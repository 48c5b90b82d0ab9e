package app.script3;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.adapter.ItemBinder;
import app.list.ListItemView;
import app.resources.ids.ResourceIds;
import ui.list.ItemViewHolder;

/**
 * A file row of the script detail: the URL, and under it whether its file is missing.
 */
public class FileItemBinder extends ItemBinder<CancellableTask, ItemViewHolder> {

    @Override
    public void onBindViewHolder(ItemViewHolder holder, CancellableTask item) {
        super.bindItem(holder, item);
        holder.setText(ListItemView.titleId, item.getName());
        holder.setText(ListItemView.subtitleId, holder.getContext().getString(ResourceIds.FILE_MISSING));
        holder.setVisible(ListItemView.subtitleId, !item.isLoaded());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        ListItemView view = new ListItemView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }
}

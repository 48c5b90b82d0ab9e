package adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;

/**
 * Base of the binders for settings headers and other one-off rows.
 */
public abstract class BaseHeaderAdapter<T, VH extends RecyclerView.ViewHolder> extends ItemBinder<T, VH> {
}

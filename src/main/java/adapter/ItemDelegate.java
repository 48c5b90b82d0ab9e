package adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;

public abstract class ItemDelegate<T, VH extends RecyclerView.ViewHolder> extends ItemBinder<T, VH> {
}

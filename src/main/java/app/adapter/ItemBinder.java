package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewDelegate;

import java.util.List;

import binder.AdapterConfig;

/**
 * A MultiType item delegate with the app's click hooks. Subclasses override one of the names
 * below for creating the holder, binding an item and binding with payloads; each default hands on
 * to the next name, so whichever one a subclass overrides runs. Clicks on a
 * row bound through bindClickable (the default bind, before bindHolder) go to the listeners set
 * here, read when the click happens.
 */
public abstract class ItemBinder<T, VH extends RecyclerView.ViewHolder> extends ItemViewDelegate<T, VH> {

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, Object item);
    }

    public AdapterConfig itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    public ItemBinder() {
    }

    public ItemBinder(AdapterConfig itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemClickListener(AdapterConfig listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setClickListener(AdapterConfig listener) {
        this.itemClickListener = listener;
    }

    public void setOnClickListener(AdapterConfig listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClick(AdapterConfig listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClick(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    // Subclasses name the holder factory differently; each name hands on to the next.

    @Override
    public VH onCreateViewHolder(Context context, ViewGroup parent) {
        return createViewHolder(context, parent);
    }

    public VH createViewHolder(Context context, ViewGroup parent) {
        return create(context, parent);
    }

    public VH create(Context context, ViewGroup parent) {
        return createHolder(context, parent);
    }

    public VH createHolder(Context context, ViewGroup parent) {
        return onCreateItemHolder(context, parent);
    }

    public VH onCreateItemHolder(Context context, ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " creates no view holder");
    }

    // The same for binding an item.

    @Override
    public void onBindViewHolder(VH holder, T item) {
        bind(holder, item);
    }

    public void bind(VH holder, T item) {
        bindViewHolder(holder, item);
    }

    public void bindViewHolder(VH holder, T item) {
        onBind(holder, item);
    }

    public void onBind(VH holder, T item) {
        bindItem(holder, item);
    }

    public void bindItem(VH holder, T item) {
        onBindItem(holder, item);
    }

    public void onBindItem(VH holder, T item) {
        bindClickable(holder, item);
        bindHolder(holder, item);
    }

    public void bindHolder(VH holder, T item) {
    }

    // And for binding with payloads, which ends in a full bind unless a subclass handles them.

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, T item, List<?> payloads) {
        onBindViewHolderWithPayloads(holder, item, (List<Object>) payloads);
    }

    public void onBindViewHolderWithPayloads(VH holder, T item, List<Object> payloads) {
        onBindPayloads(holder, item, payloads);
    }

    public void onBindPayloads(VH holder, T item, List<Object> payloads) {
        bindPayloads(holder, item, payloads);
    }

    public void bindPayloads(VH holder, T item, List<Object> payloads) {
        bindItemWithPayloads(holder, item, payloads);
    }

    public void bindItemWithPayloads(VH holder, T item, List<Object> payloads) {
        bindViewHolder(holder, item, payloads);
    }

    public void bindViewHolder(VH holder, T item, List<Object> payloads) {
        onBindViewHolder(holder, item);
    }

    @Override
    public long getItemId(T item) {
        return itemId(item);
    }

    public long itemId(T item) {
        return RecyclerView.NO_ID;
    }

    /**
     * Sends taps and long taps on the row to the listeners. The position is read when the event
     * happens, so moved rows report where they are now; a row no longer in the adapter reports
     * nothing.
     */
    public void bindClickable(RecyclerView.ViewHolder holder, Object item) {
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            AdapterConfig listener = itemClickListener;
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(view, position, item);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            int position = holder.getBindingAdapterPosition();
            OnItemLongClickListener listener = itemLongClickListener;
            return position != RecyclerView.NO_POSITION && listener != null
                    && listener.onItemLongClick(view, position, item);
        });
    }
}

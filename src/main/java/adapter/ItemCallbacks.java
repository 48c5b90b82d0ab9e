package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.ItemBinder;
import ui.list.ItemViewHolder;

/**
 * An ItemBinder whose rows are plain views wrapped in an ItemViewHolder: subclasses make the view
 * and bind it with the row's position under one of the names below (each hands on to the next).
 * Every row sends clicks to the binder's listeners.
 */
public abstract class ItemCallbacks<T> extends ItemBinder<T, ItemViewHolder> {

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new ItemViewHolder(onCreateView(parent));
    }

    public View onCreateView(ViewGroup parent) {
        return onCreateItemView(parent);
    }

    public View onCreateItemView(ViewGroup parent) {
        return createView(parent);
    }

    public View createView(ViewGroup parent) {
        return createItemView(parent);
    }

    public View createItemView(ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " creates no view");
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, T item) {
        bindClickable(holder, item);
        onBindViewHolder(holder, item, holder.getBindingAdapterPosition());
    }

    public void onBindViewHolder(ItemViewHolder holder, T item, int position) {
        onBindItemAtPosition(holder, item, position);
    }

    public void onBindItemAtPosition(ItemViewHolder holder, T item, int position) {
        onBind(holder, item, position);
    }

    public void onBind(ItemViewHolder holder, T item, int position) {
        onBindItem(holder, item, position);
    }

    public void onBindItem(ItemViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    public void bindItem(ItemViewHolder holder, T item, int position) {
        bindView(holder, item, position);
    }

    public void bindView(ItemViewHolder holder, T item, int position) {
        bind(holder, item, position);
    }

    public void bind(ItemViewHolder holder, T item, int position) {
    }

    @Override
    public void onBindViewHolderWithPayloads(ItemViewHolder holder, T item, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item);
        } else {
            onBindPayloads(holder, item, holder.getBindingAdapterPosition(), payloads);
        }
    }

    public void onBindPayloads(ItemViewHolder holder, T item, int position, List<Object> payloads) {
        onBindItemPayloads(holder, item, position, payloads);
    }

    public void onBindItemPayloads(ItemViewHolder holder, T item, int position, List<Object> payloads) {
        onBindWithPayloads(holder, item, position, payloads);
    }

    public void onBindWithPayloads(ItemViewHolder holder, T item, int position, List<Object> payloads) {
        bindWithPayloads(holder, item, position, payloads);
    }

    public void bindWithPayloads(ItemViewHolder holder, T item, int position, List<Object> payloads) {
        onBindViewHolder(holder, item);
    }
}

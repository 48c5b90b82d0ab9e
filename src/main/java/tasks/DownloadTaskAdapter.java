package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen's list of tasks. getItems is the live list (the list adapter shows it), so
 * setItems replaces its contents in place; every change is told to the listener.
 */
public class DownloadTaskAdapter {
    private final List<Object> items = new ArrayList<>();
    private DownloadTaskAdapterListener listener;

    public void setListener(DownloadTaskAdapterListener listener) {
        this.listener = listener;
    }

    public List getItems() {
        return items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setItems(List newItems) {
        List source = newItems != null ? new ArrayList(newItems) : null;
        items.clear();
        if (source != null) {
            items.addAll(source);
        }
        if (listener != null) {
            listener.onItemsSet(items);
        }
    }

    public void insertItem(int position, Object item) {
        items.add(position, item);
        if (listener != null) {
            listener.onItemInserted(position, item);
        }
    }

    public void update(int position, Object item, Object payload) {
        items.set(position, item);
        if (listener != null) {
            listener.onItemChanged(position, item, payload);
        }
    }

    public void removeItem(int position) {
        Object item = items.remove(position);
        if (listener != null) {
            listener.onItemRemoved(position, item);
        }
    }
}

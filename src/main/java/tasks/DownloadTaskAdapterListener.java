package tasks;

import java.util.List;

/**
 * Hears each change of a DownloadTaskAdapter's list, with the index it happened at.
 */
public interface DownloadTaskAdapterListener {
    void onItemInserted(int index, Object item);

    void onItemChanged(int index, Object item, Object payload);

    void onItemsSet(List items);

    void onItemRemoved(int index, Object item);
}

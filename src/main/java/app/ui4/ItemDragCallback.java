/*
 * Keeps a grid's drag-to-reorder gesture in step with the fragment's item list and the stored
 * order. Each hop that onMove reports is mirrored by onMoved on the fragment's item list.
 * onSelectedChanged notes where a drag began and, once the item is dropped, sends one from/to move
 * to the repository on a background thread. A swipe is handed to the fragment's item removal.
 */
package app.ui4;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.HistoryItem;
import app.storage.DarkModeFlags;
import app.util.ThreadUtils;

public class ItemDragCallback extends ItemTouchHelper.SimpleCallback {

    private final ItemGridFragment owner;
    /**
     * Start and latest position of the current drag; onMoved advances toPosition at each hop, so
     * dragging from 2 to 5 through 3 and 4 ends with a single updatePage(2, 5).
     */
    public int fromPosition, toPosition;
    public boolean dragging;

    public ItemDragCallback(ItemGridFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.owner = fragment;
    }

    /* 以下为支持拖动 */

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder != null) {
                // Set when a drag or swipe starts; both ends take the start position, so an item
                // picked up and dropped in place writes nothing.
                dragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
                toPosition = fromPosition = viewHolder.getAbsoluteAdapterPosition();
            }
        }
        // Only a finished drag reaches the store; from and to are copied into locals because the
        // background task may run after a later gesture has overwritten the fields.
        if (dragging && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            dragging = false;
            if (fromPosition != toPosition) {
                DarkModeFlags.getInstance().setChanged(true);
                final int from = fromPosition, to = toPosition;
                ThreadUtils.runInBackground(() -> {
                    // 界面拖动，数据库端也进行拖动
                    ItemGridFragment.getRepository(owner).updatePage(from, to);
                });
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int position = viewHolder.getAbsoluteAdapterPosition();
        ItemGridFragment.onItemSwiped(owner, position);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int fromPosition = viewHolder.getAbsoluteAdapterPosition();
        final int toPosition = target.getAbsoluteAdapterPosition();
        // Returning true makes ItemTouchHelper call onMoved, which moves the list entry to match
        // this notification.
        ItemGridFragment.getAdapter(owner).notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // 移动交换以后需要交换原始数据项目位置
        HistoryItem tmp = (HistoryItem) ItemGridFragment.getItems(owner).remove(fromPos);
        ItemGridFragment.getItems(owner).add(toPos, tmp);
        // 记录最后的位置
        this.toPosition = toPos;
    }
}

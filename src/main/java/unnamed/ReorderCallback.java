/*
 * Turns drags on the fragment's grid into list moves plus one persisted reorder, and turns swipes
 * into removals. During a drag, y moves the adapter row, and onMoved moves the same entry in the
 * fragment's items list and records the latest target. When the drag ends, a single
 * repository.move from the start position to the final position runs in the background.
 */
package unnamed;

import app.model.HistoryItem;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import app.storage.DarkModeFlags;

public class ReorderCallback extends ItemTouchHelper.SimpleCallback {
    private final ReorderableListFragment fragment;
    public int fromPosition;
    public int toPosition;
    public boolean moved;

    public ReorderCallback(ReorderableListFragment fragment, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A non-zero actionState with a holder starts a gesture, resetting both positions to the
        // holder's k().
        if (actionState != 0 && viewHolder != null) {
            // State 2 is a drag
            moved = actionState == 2;
            fromPosition = toPosition = viewHolder.getAbsoluteAdapterPosition();
        }
        if (moved && actionState == 0) {
            moved = false;
            // A drag dropped where it started is not persisted.
            if (fromPosition != toPosition) {
                DarkModeFlags.getInstance().setOptionOne(true);
                BackgroundExecutor2.execute(() -> ReorderableListFragment.getRepository(fragment).move(fromPosition, toPosition));
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int n = viewHolder.getAbsoluteAdapterPosition();
        ReorderableListFragment.removeAt(fragment, n);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int n = viewHolder.getAbsoluteAdapterPosition();
        int n2 = target.getAbsoluteAdapterPosition();
        ReorderableListFragment.getAdapter(fragment).p(n, n2);
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to, int x, int y) {
        super.onMoved(recyclerView, viewHolder, from, target, to, x, y);
        HistoryItem object = (HistoryItem) ReorderableListFragment.getItems(fragment).remove(from);
        ReorderableListFragment.getItems(fragment).add(to, object);
        this.toPosition = to;
    }
}

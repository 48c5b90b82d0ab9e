package app.order;

import java.util.List;

import app.list.ItemDiffCallback;
import unnamed.ChoiceItem;

/**
 * The settings order rows: the toggle and header as any list, the entries matched by their id, so
 * a shown or hidden entry is rebound in place rather than moved.
 */
public class OrderDiffCallback extends ItemDiffCallback {

    public OrderDiffCallback(List oldItems, List newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);
        if (oldItem instanceof ChoiceItem && newItem instanceof ChoiceItem) {
            return ((ChoiceItem) oldItem).getIndex() == ((ChoiceItem) newItem).getIndex();
        }
        return super.areItemsTheSame(oldItemPosition, newItemPosition);
    }
}

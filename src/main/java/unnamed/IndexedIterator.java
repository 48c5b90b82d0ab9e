/*
 * Walks an ItemOwner by index starting at 0 and reads size() on every call, so it follows the
 * owner growing or shrinking; remove is not supported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {

    public final ItemOwner collection;
    public int index;

    public IndexedIterator(ItemOwner collection) {
        this.collection = collection;
        this.index = 0;
    }

    @Override
    public final boolean hasNext() {
        return index < collection.size();
    }

    @Override
    public final Object next() {
        if (index < collection.size()) {
            return collection.get(index++);
        }
        throw new NoSuchElementException("Out of bounds index: " + index);
    }

}

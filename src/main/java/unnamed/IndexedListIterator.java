/*
 * Base for a bidirectional list iterator over indexes 0 to size-1. A subclass supplies get, and
 * this class moves a cursor that sits between elements. next reads at the cursor and then
 * advances. previous steps back first and then reads.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class IndexedListIterator extends IndexedIteratorBase {
  public final int size;
  public int position;

  public IndexedListIterator(int size, int position) {
    // position may equal size, which means the cursor is past the last element.
    if (position < 0 || position > size) {
      throw new IndexOutOfBoundsException("index (" + position + ") must be between 0 and size (" + size + ")");
    }
    this.size = size;
    this.position = position;
  }

  public abstract Object get(int i);

  @Override // java.util.ListIterator
  public final boolean hasNext() {
    return this.position < this.size;
  }

  @Override // java.util.ListIterator
  public final boolean hasPrevious() {
    return this.position > 0;
  }

  @Override // java.util.ListIterator
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Reads at the old position; from position 2, next returns get(2) and leaves position at 3,
    // and a following previous returns get(2) again.
    int i = this.position;
    this.position = i + 1;
    return get(i);
  }

  @Override // java.util.ListIterator
  public final int nextIndex() {
    return this.position;
  }

  @Override // java.util.ListIterator
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    int i = this.position - 1;
    this.position = i;
    return get(i);
  }

  @Override // java.util.ListIterator
  public final int previousIndex() {
    return this.position - 1;
  }
}

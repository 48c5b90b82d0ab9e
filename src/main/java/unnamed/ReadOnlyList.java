/*
 * Presents a List through Collections.unmodifiableList and forwards every call to that view. Reads
 * pass through to the wrapped list and see its later changes. Every mutator throws
 * UnsupportedOperationException, including those reached through iterators and subList.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * RandomAccess is declared whatever the wrapped list's type, so callers may choose indexed loops
 * even over a linked list.
 */
public final class ReadOnlyList implements List, RandomAccess {
    public final List delegate;

    /**
     * Wraps without copying; a null list makes Collections.unmodifiableList throw
     * NullPointerException.
     */
    public ReadOnlyList(List delegate) {
        this.delegate = Collections.unmodifiableList(delegate);
    }

    public static ReadOnlyList wrap(List list) {
        return new ReadOnlyList(list);
    }

    /**
     * Arrays.asList is backed by the given array, so later writes to a passed-in array show
     * through.
     */
    public static ReadOnlyList of(Object... elements) {
        return new ReadOnlyList(Arrays.asList(elements));
    }

    /**
     * Like every mutator below, this forwards to the unmodifiable view and so throws
     * UnsupportedOperationException rather than returning false.
     */
    @Override
    public boolean add(Object e) {
        return delegate.add(e);
    }

    @Override
    public boolean addAll(Collection collection) {
        return delegate.addAll(collection);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return delegate.containsAll(collection);
    }

    /**
     * Equality and hash follow the List contract, so this equals any List holding the same
     * elements in the same order.
     */
    @Override
    public boolean equals(Object o) {
        return delegate.equals(o);
    }

    @Override
    public Object get(int i) {
        return delegate.get(i);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return delegate.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    @Override
    public ListIterator listIterator() {
        return delegate.listIterator();
    }

    @Override
    public boolean remove(Object o) {
        return delegate.remove(o);
    }

    @Override
    public boolean removeAll(Collection collection) {
        return delegate.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return delegate.retainAll(collection);
    }

    @Override
    public Object set(int i, Object o) {
        return delegate.set(i, o);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    /**
     * The returned sublist is also unmodifiable and backed by the wrapped list.
     */
    @Override
    public List subList(int fromIndex, int toIndex) {
        return delegate.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public void add(int i, Object o) {
        delegate.add(i, o);
    }

    @Override
    public boolean addAll(int i, Collection collection) {
        return delegate.addAll(i, collection);
    }

    @Override
    public ListIterator listIterator(int i) {
        return delegate.listIterator(i);
    }

    @Override
    public Object remove(int i) {
        return delegate.remove(i);
    }

    @Override
    public Object[] toArray(Object[] array) {
        return delegate.toArray(array);
    }
}

/*
 * Subclasses only need to supply hasNext and next, because removal is final here and always
 * refused.
 */
package unnamed;

import java.util.Iterator;

/**
 * An abstract {@link Iterator} intended to make implementations read only.
 *
 * @param <T> The iterator type.
 */
public abstract class ReadOnlyIterator<T> implements Iterator<T> {

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}

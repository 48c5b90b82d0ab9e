/*
 * Returns read-only lists sized to the argument count: the shared empty list for none, a singleton
 * for one, and an unmodifiable view otherwise.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListFactory {
    public static List empty() {
        return Collections.EMPTY_LIST;
    }

    public static List singleton(Object element) {
        return Collections.singletonList(element);
    }

    public static List of(Object... elements) {
        int length = elements.length;
        if (length != 0) {
            // Arrays.asList shares the caller's array, so later writes to an array passed in
            // directly show through this view.
            return length != 1 ? Collections.unmodifiableList(Arrays.asList(elements)) : singleton(elements[0]);
        }
        return empty();
    }
}

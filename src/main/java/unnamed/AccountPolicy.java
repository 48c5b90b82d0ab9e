/*
 * Contract exposing a list of items with any-match, all-match and emptiness queries.
 */
package unnamed;

import java.util.List;

public interface AccountPolicy {

    public boolean hasAny(List items);

    public boolean hasAll(List items);

    public boolean isEmpty();

    public List getItems();
}

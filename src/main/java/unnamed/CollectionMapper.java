/*
 * Contract that turns any raw Collection into a raw List.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface CollectionMapper {
    List toList(Collection collection);
}

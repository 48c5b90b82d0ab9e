/*
 * Contract returning a raw List for a type string and two ints.
 */
package unnamed;

import java.util.List;

public interface RangeQuery
{
    List queryRange(
            String type,
            int x,
            int y
    );
}

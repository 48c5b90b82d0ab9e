/*
 * Maps every index and item to 0.
 */
package unnamed;

public class DefaultItemIdProvider implements Mapper {
    @Override
    public int apply(int i, Object obj) {
        return 0;
    }
}

/*
 * Maps a value together with its index to an int.
 */
package unnamed;

public interface Mapper {
   int apply(int index, Object value);
}

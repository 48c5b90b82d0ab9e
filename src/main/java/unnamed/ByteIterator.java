/*
 * Extends Iterator with nextByte, which returns a primitive byte.
 */
package unnamed;

import java.util.Iterator;

public interface ByteIterator extends Iterator {
    public byte nextByte();
}

/*
 * Stores up to ten int values by index, with a bitmask recording which indexes were set, so
 * getters can tell an explicit 0 from an unset slot and fall back to defaults. Example: put(4,
 * 100) sets bit 16, and getMaxConcurrentStreams then returns 100; before that it returns its
 * argument.
 */
package unnamed;

import java.util.Arrays;

public final class IndexedValueSet {
    public final int[] values = new int[10];
    public int flags;

    public void reset() {
        flags = 0;
        Arrays.fill(values, 0);
    }

    public int get(int index) {
        return values[index];
    }

    public int getHeaderTableSize() {
        return (flags & (1 << 1)) != 0 ? values[1] : -1;
    }

    public int getInitialWindowSize() {
        return (flags & (1 << 7)) != 0 ? values[7] : 65535;
    }

    public int getMaxConcurrentStreams(int defValue) {
        return (flags & (1 << 4)) != 0 ? values[4] : defValue;
    }

    public int getMaxFrameSize(int defValue) {
        return (flags & (1 << 5)) != 0 ? values[5] : defValue;
    }

    public boolean has(int index) {
        return ((1 << index) & flags) != 0;
    }

    /**
     * Copies only the values the other set has, overwriting any here.
     */
    public void mergeFrom(IndexedValueSet other) {
        for (int i = 0; i < 10; i++) {
            if (other.has(i)) {
                put(i, other.get(i));
            }
        }
    }

    /**
     * Indexes outside 0 to 9 are ignored silently, and returning this allows chained puts.
     */
    public IndexedValueSet put(int index, int value) {
        if (index >= 0 && index < values.length) {
            flags = (1 << index) | flags;
            values[index] = value;
        }
        return this;
    }

    public int size() {
        return Integer.bitCount(flags);
    }
}

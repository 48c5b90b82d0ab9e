/*
 * Checks that half-open random ranges [from, until) are not empty, and builds their error message,
 * plus two bit helpers.
 */
package unnamed;

public abstract class RandomUtilsKt {
    public static final String emptyRangeMessage(Object from, Object until) {
        return "Random range is empty: [" + from + ", " + until + ").";
    }

    /**
     * Index of the highest set bit: 8 gives 31 - 28 = 3. Zero gives -1 and negative inputs give
     * 31.
     */
    public static final int floorLog2(int value) {
        return 31 - Integer.numberOfLeadingZeros(value);
    }

    // Upper bitCount bits of value, or 0 when bitCount is 0.
    public static final int unsignedShiftMask(int value, int bitCount) {
        // Java masks the shift count to 5 bits, so for bitCount = 0 the shift is by 32, which leaves
        // value unchanged. (-bitCount) >> 31 is 0 in that case and all ones for bitCount from 1 to
        // 32. Example: bitCount = 4 keeps the top 4 bits.
        return (value >>> (32 - bitCount)) & ((-bitCount) >> 31);
    }

    public static final void checkDoubleRange(double from, double until) {
        // Written as !(until > from) so a NaN bound is rejected as well as an empty range.
        if (!(until > from)) {
            throw new IllegalArgumentException(emptyRangeMessage(Double.valueOf(from), Double.valueOf(until)).toString());
        }
    }

    public static final void checkIntRange(int from, int until) {
        // Equal bounds are rejected because the upper bound is exclusive.
        if (until <= from) {
            throw new IllegalArgumentException(emptyRangeMessage(Integer.valueOf(from), Integer.valueOf(until)).toString());
        }
    }

    public static final void checkLongRange(long from, long until) {
        if (until <= from) {
            throw new IllegalArgumentException(emptyRangeMessage(Long.valueOf(from), Long.valueOf(until)).toString());
        }
    }
}

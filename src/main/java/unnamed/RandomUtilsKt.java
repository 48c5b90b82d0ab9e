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
    public static final int floorLog2(int i) {
        return 31 - Integer.numberOfLeadingZeros(i);
    }

    // Upper i2 bits of i, or 0 when i2 is 0.
    public static final int unsignedShiftMask(int i, int i2) {
        // Java masks the shift count to 5 bits, so for i2 = 0 the shift is by 32, which leaves i
        // unchanged. (-i2) >> 31 is 0 in that case and all ones for i2 from 1 to 32. Example: i2 =
        // 4 keeps the top 4 bits.
        return (i >>> (32 - i2)) & ((-i2) >> 31);
    }

    public static final void checkDoubleRange(double d, double d2) {
        // Written as !(d2 > d) so a NaN bound is rejected as well as an empty range.
        if (!(d2 > d)) {
            throw new IllegalArgumentException(emptyRangeMessage(Double.valueOf(d), Double.valueOf(d2)).toString());
        }
    }

    public static final void checkIntRange(int i, int i2) {
        // Equal bounds are rejected because the upper bound is exclusive.
        if (i2 <= i) {
            throw new IllegalArgumentException(emptyRangeMessage(Integer.valueOf(i), Integer.valueOf(i2)).toString());
        }
    }

    public static final void checkLongRange(long j, long j2) {
        if (j2 <= j) {
            throw new IllegalArgumentException(emptyRangeMessage(Long.valueOf(j), Long.valueOf(j2)).toString());
        }
    }
}

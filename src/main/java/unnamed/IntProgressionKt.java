/*
 * Integer helpers for stepped ranges: a modulo that is never negative for a positive divisor, and
 * the last value actually reached when stepping from first toward last.
 */
package unnamed;

public abstract class IntProgressionKt {
    /**
     * Returns x mod y, adding y when the remainder is negative.
     */
    public static final int mod(int x, int y) {
        int mod = x % y;
        return mod >= 0 ? mod : mod + y;
    }

    public static final int progressionLast(int first, int last, int step) {
        if (step > 0) {
            // Example: first 0, last 10, step 3 gives 10 - mod(10 - 0, 3) = 9; first 10, last 0,
            // step -3 gives 0 + 1 = 1.
            return first >= last ? last : last - modularDifference(last, first, step);
        } else if (step < 0) {
            return first <= last ? last : last + modularDifference(first, last, -step);
        } else {
            Exceptions.throwIllegalArgument("Step is zero.");
            return 0;
        }
    }

    public static final int modularDifference(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }
}

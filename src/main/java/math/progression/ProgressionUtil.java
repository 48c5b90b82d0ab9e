/*
 * Integer helpers that find the last element reached by an arithmetic progression before or at a
 * bound.
 */
package math.progression;

public abstract class ProgressionUtil {

    /**
     * The result lies in [0, y) for positive y, unlike %, which can be negative: mod(-1, 3) gives
     * 2.
     */
    public static final int mod(int x, int y) {
        int r = x % y;
        return r >= 0 ? r : r + y;
    }

    public static final int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    /**
     * For start 0, end 10 and step 3, mod(10,3) − mod(0,3) = 1, so the result is 9, the last of 0,
     * 3, 6, 9. When start is already past end, end is returned.
     */
    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            return start < end ? end - differenceModulo(end, start, step) : end;
        }
        if (step < 0) {
            return start > end ? end + differenceModulo(start, end, -step) : end;
        }
        throw new IllegalArgumentException("Step is zero.");
    }
}

/*
 * Static numeric helpers for planar distance, rounding and summing that callers use without
 * creating an instance.
 */
package unnamed;

/**
 * <p>Contains static methods for computing with geometry or with
 * integer sequences.</p>
 *
 */
public abstract class GeometryUtils {

    /**
     * <p>Get the Euclidean distance between two points in R^2.</p>
     *
     * @param x X coordinate for point 1.
     * @param y Y coordinate for point 1.
     * @param x1 X coordinate for point 2.
     * @param y1 Y coordinate for point 2.
     * @return Distance between the two points.
     */
    public static float distance(float x, float y, float x1, float y1) {
        // The differences are taken in float and widened to double, so only the squaring and the
        // root gain precision before the result is narrowed back to float.
        double xDiff = x - x1;
        double yDiff = y - y1;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * The subtraction happens in int arithmetic before widening, so it wraps when the difference
     * exceeds the int range, for example Integer.MAX_VALUE minus -1.
     */
    public static float distanceInt(int x, int y, int x1, int y1) {
        double xDiff = x - x1;
        double yDiff = y - y1;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Rounds {@code f} to the nearest {@code int}, halves away from zero.
     *
     * @param f A decimal number.
     * @return {@code f} rounded to the nearest {@code int} value.
     */
    public static int roundToInt(float f) {
        // The cast truncates toward zero after the half shift: 2.5 becomes 3, -2.5 becomes -3, and
        // -1.2 becomes -1.7 and then -1.
        return (int) (f < 0.f ? (f - 0.5f) : (f + 0.5f));
    }

    /**
     *  Get the sum of a sequence of integers.
     *
     *  @param elements Elements.
     *  @return Sum of elements.
     */
    public static int sum(int[] elements) {
        // An empty array sums to 0, and totals past the int range wrap silently.
        int s = 0;
        for (int v : elements) {
             s += v;
        }

        return s;
    }
}

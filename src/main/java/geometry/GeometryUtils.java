/*
 * Small numeric helpers: Euclidean distance computed in double and returned as float, rounding,
 * and summing an int array, which yields 0 when empty.
 */
package geometry;

public abstract class GeometryUtils {
    public static float distance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Rounds half away from zero: 2.5 gives 3 and -2.5 becomes -3.0, which gives -3.
     */
    public static int round(float value) {
        return (int)(value + (value < 0 ? -0.5f : 0.5f));
    }

    public static int sum(int[] nums) {
        int total = 0;
        for (int n : nums) {
            total += n;
        }
        return total;
    }
}

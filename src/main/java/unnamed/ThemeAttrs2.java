/*
 * Holds the orientation attribute array and its index as static values.
 */
package unnamed;

public abstract class ThemeAttrs2 {
    public static int orientationIndex = 0;
    public static int[] orientationAttrs = new int[]{ android.R.attr.orientation };
}

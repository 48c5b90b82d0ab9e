/*
 * Holds a mutable static default mode, starting at 1, shared process-wide.
 */
package unnamed;

public abstract class Defaults {
    public static int defaultMode = 1;
}

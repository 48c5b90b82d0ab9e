/*
 * Holds two layout resource ids as mutable static ints.
 */
package unnamed;

public abstract class ResourceIds5 {
    public static int dialogLayout = 2131361939;
    public static int listLayout = 2131362032;
}

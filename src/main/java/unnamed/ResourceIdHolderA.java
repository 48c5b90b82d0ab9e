/*
 * Holds one mutable static int resource id, set to a fixed value at class load.
 */
package unnamed;

public abstract class ResourceIdHolderA {
    public static int resId = 2130968639;
}

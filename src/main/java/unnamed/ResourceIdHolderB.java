/*
 * Holds one mutable static int resource id, set to a fixed value at class load.
 */
package unnamed;

public abstract class ResourceIdHolderB {
    public static int resId = 2131820662;
}

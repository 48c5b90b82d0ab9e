package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ArrayRes {
    public static int update_intervals = R.array.update_intervals;
    public static int clear_items = R.array.clear_items;
}

package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class PluralsRes {
    public static int itemCount = R.plurals.itemCount;
}

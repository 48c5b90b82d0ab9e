package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ColorAttrs {
    public static int choice_entries = R.array.choice_entries;
}

package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class PluralRes {
    public static int menu_title_30_count = R.plurals.menu_title_30_count;
}

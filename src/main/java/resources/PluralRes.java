package resources;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class PluralRes {
    public static int tabCount = R.plurals.tabCount;
}

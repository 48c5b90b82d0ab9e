package resources;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class PluralsRes {
    public static int remaining_seconds = R.plurals.remaining_seconds;
    public static int remaining_minutes = R.plurals.remaining_minutes;
    public static int remaining_hours = R.plurals.remaining_hours;
}

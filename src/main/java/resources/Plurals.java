package resources;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Plurals {
    public static int secondsRemaining = R.plurals.secondsRemaining;
    public static int minutesRemaining = R.plurals.minutesRemaining;
    public static int hoursRemaining = R.plurals.hoursRemaining;
}

package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ColorRes {
    public static int update_intervals = R.array.update_intervals;
}

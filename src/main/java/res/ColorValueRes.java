package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ColorValueRes {
    public static int indicatorInactive = R.color.indicatorInactive;
}

package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Colors {
    public static int item_foreground = R.color.item_foreground;
    public static int icon_tint = R.color.icon_tint;
}

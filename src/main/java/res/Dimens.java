package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Dimens {
    public static int folder_icon_size = R.dimen.folder_icon_size;
    public static int titleTextSize = R.dimen.titleTextSize;
}

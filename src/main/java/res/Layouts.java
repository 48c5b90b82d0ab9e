package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Layouts {
    public static int dialog_folder_picker = R.layout.dialog_folder_picker;
    public static int bookmark_edit = R.layout.bookmark_edit;
    public static int dialog = R.layout.dialog;
}

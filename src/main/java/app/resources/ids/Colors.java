package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Colors {
    public static int item_selected = R.color.item_selected;
    public static int swatchBorder = R.color.swatchBorder;
    public static int dragBackground = R.color.dragBackground;
}

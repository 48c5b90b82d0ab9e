package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ColorIds {
    public static int drag_background = R.color.drag_background;
    public static int tipBackground = R.color.tipBackground;
    public static int selectedColor = R.color.selectedColor;
    public static int DIVIDER = R.color.DIVIDER;
    public static int selectedBackground = R.color.selectedBackground;
    public static int iconTint = R.color.iconTint;
    public static int textPrimary = R.color.textPrimary;
    public static int divider = R.color.divider;
    public static int checkedBackground = R.color.checkedBackground;
    public static int draggingTab = R.color.draggingTab;
    public static int dragBackground = R.color.dragBackground;
}

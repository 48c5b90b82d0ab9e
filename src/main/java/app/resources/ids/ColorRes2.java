package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ColorRes2 {
    public static int progressColor = R.color.progressColor;
    public static int mask_color = R.color.mask_color;
    public static int popupBackground = R.color.popupBackground;
    public static int seek_bar_mark = R.color.seek_bar_mark;
    public static int dragBackground = R.color.dragBackground;
    public static int progressBackground = R.color.progressBackground;
    public static int divider = R.color.divider;
    public static int border = R.color.border;
    public static int accent = R.color.accent;
    public static int ACCENT = R.color.ACCENT;
    public static int selected_item_background = R.color.selected_item_background;
    public static int tipBackground = R.color.tipBackground;
    public static int drag_background = R.color.drag_background;
    public static int checkedBackground = R.color.checkedBackground;
    public static int scan_hint_text = R.color.scan_hint_text;
    public static int scrim = R.color.scrim;
    public static int selectedBackground = R.color.selectedBackground;
    public static int headerBackground = R.color.headerBackground;
}

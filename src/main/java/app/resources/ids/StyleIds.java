package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class StyleIds {
    public static int DARK = R.style.DARK;
    public static int LIGHT = R.style.LIGHT;
    public static int topSheetAnimation = R.style.topSheetAnimation;
    public static int bottomSheetAnimation = R.style.bottomSheetAnimation;
    public static int seek_bar = R.style.seek_bar;
    public static int dialogTheme = R.style.dialogTheme;
    public static int progressTextAppearance = R.style.progressTextAppearance;
    public static int seekBarTheme = R.style.seekBarTheme;
    public static int ViaMorePrependAnimation = R.style.ViaMorePrependAnimation;
    public static int ViaMoreAppendAnimation = R.style.ViaMoreAppendAnimation;
    public static int SeekBarTheme = R.style.SeekBarTheme;
    public static int seek_bar_theme = R.style.seek_bar_theme;
    public static int popupItemText = R.style.popupItemText;
    public static int popupDialog = R.style.popupDialog;
    public static int error = R.style.error;
    public static int progressText = R.style.progressText;
    public static int popupAnimBottom = R.style.popupAnimBottom;
    public static int popupAnimTop = R.style.popupAnimTop;
}

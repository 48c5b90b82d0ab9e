package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class ArrayIds {
    public static int modes = R.array.modes;
    public static int colors = R.array.colors;
    public static int sizes = R.array.sizes;
    public static int accountTypes = R.array.accountTypes;
    public static int themeModes = R.array.themeModes;
    public static int highlightColors = R.array.highlightColors;
    public static int fontSizes = R.array.fontSizes;
    public static int updateIntervals = R.array.updateIntervals;
    public static int tabRestoreModes = R.array.tabRestoreModes;
    public static int homepageChoices = R.array.homepageChoices;
}

package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class PluralsRes {
    public static int itemCount = R.plurals.itemCount;
    public static int tabCount = R.plurals.tabCount;
    public static int deleteSearchResults = R.plurals.deleteSearchResults;
    public static int deleteThreadsPrompt = R.plurals.deleteThreadsPrompt;
    public static int rules_count = R.plurals.rules_count;
}

package app.ui3;

/**
 * The about page's header row: the app's name and icon, its version and build, and a summary.
 */
public class ToggleEntry {
    public final String title;
    public final String version;
    public final String buildInfo;
    public final String summary;
    public final int iconRes;

    public ToggleEntry(String title, String version, String buildInfo, String summary, int iconRes) {
        this.title = title;
        this.version = version;
        this.buildInfo = buildInfo;
        this.summary = summary;
        this.iconRes = iconRes;
    }
}

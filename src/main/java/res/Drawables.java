package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Drawables {
    public static int bg_item_highlighted = R.drawable.bg_item_highlighted;
    public static int bg_item = R.drawable.bg_item;
    public static int ic_open_bookmarks = R.drawable.ic_open_bookmarks;
    public static int ic_folder = R.drawable.ic_folder;
    public static int ic_bookmark = R.drawable.ic_bookmark;
    public static int messageIcon = R.drawable.messageIcon;
    public static int inputBackground = R.drawable.inputBackground;
    public static int ICON_PDF = R.drawable.ICON_PDF;
    public static int ICON_PAGE = R.drawable.ICON_PAGE;
    public static int ICON_ERROR = R.drawable.ICON_ERROR;
    public static int ICON_OPEN = R.drawable.ICON_OPEN;
    public static int ICON_SHARE = R.drawable.ICON_SHARE;
    public static int ICON_OPEN_FULL = R.drawable.ICON_OPEN_FULL;
    public static int ICON_OPEN_READER = R.drawable.ICON_OPEN_READER;
    public static int ICON_OPEN_WITH = R.drawable.ICON_OPEN_WITH;
    public static int ICON_EXPORT = R.drawable.ICON_EXPORT;
    public static int ICON_DELETE = R.drawable.ICON_DELETE;
    public static int spinnerIcon = R.drawable.spinnerIcon;
    public static int playIcon = R.drawable.playIcon;
    public static int skipIcon = R.drawable.skipIcon;
    public static int pauseIcon = R.drawable.pauseIcon;
    public static int itemBackground = R.drawable.itemBackground;
    public static int iconButtonBackground = R.drawable.iconButtonBackground;
    public static int addIcon = R.drawable.addIcon;
    public static int testIcon = R.drawable.testIcon;
    public static int helpIcon = R.drawable.helpIcon;
    public static int editBackground = R.drawable.editBackground;
    public static int progress = R.drawable.progress;
}

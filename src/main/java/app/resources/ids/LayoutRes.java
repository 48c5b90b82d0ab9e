package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class LayoutRes {
    public static int loginDialog = R.layout.loginDialog;
    public static int fragmentOpenWith = R.layout.fragmentOpenWith;
    public static int itemOpenWith = R.layout.itemOpenWith;
    public static int itemDownload = R.layout.itemDownload;
    public static int dialog_login = R.layout.dialog_login;
    public static int ITEM = R.layout.ITEM;
    public static int text_item = R.layout.text_item;
    public static int dialog = R.layout.dialog;
    public static int checkable_item = R.layout.checkable_item;
    public static int bookmarkItem = R.layout.bookmarkItem;
    public static int siteSearch = R.layout.siteSearch;
    public static int b = R.layout.b;
    public static int fragment_settings_list = R.layout.fragment_settings_list;
    public static int f_read_aloud = R.layout.f_read_aloud;
    public static int fragmentItemEdit = R.layout.fragmentItemEdit;
    public static int gridItem = R.layout.gridItem;
    public static int fragment_search = R.layout.fragment_search;
    public static int bookmark_edit = R.layout.bookmark_edit;
    public static int VIDEO_LOADING = R.layout.VIDEO_LOADING;
    public static int fragment_agreement = R.layout.fragment_agreement;
    public static int x = R.layout.x;
    public static int fragmentHomepage = R.layout.fragmentHomepage;
    public static int agreement = R.layout.agreement;
}

package res;

import app.resources.ids.R;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Ids {
    public static int folder_title = R.id.folder_title;
    public static int open_bookmarks = R.id.open_bookmarks;
    public static int empty_view = R.id.empty_view;
    public static int title_edit = R.id.title_edit;
    public static int url_edit = R.id.url_edit;
    public static int folder_text = R.id.folder_text;
    public static int home_check = R.id.home_check;
    public static int save_button = R.id.save_button;
    public static int cancel_button = R.id.cancel_button;
    public static int delete_button = R.id.delete_button;
    public static int title_text = R.id.title_text;
    public static int negativeButton = R.id.negativeButton;
    public static int title = R.id.title;
    public static int message = R.id.message;
    public static int messageScroll = R.id.messageScroll;
    public static int list = R.id.list;
    public static int customContainer = R.id.customContainer;
    public static int checkboxText = R.id.checkboxText;
    public static int checkbox = R.id.checkbox;
    public static int checkboxRow = R.id.checkboxRow;
    public static int checkButton = R.id.checkButton;
    public static int positiveButton = R.id.positiveButton;
}

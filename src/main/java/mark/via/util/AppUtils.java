package mark.via.util;

import android.content.Context;
import android.net.Uri;

import mark.via.database.BlockDatabase;
import mark.via.ui.dialog.InputDialogBuilder;

public final class AppUtils {
    /**
     * Start of the text that carries a blocked element from one list to another through the
     * clipboard.
     */
    public static final String BLOCK_PREFIX = "via-block:";

    private AppUtils() {
    }

    /**
     * The text that carries an entry: BLOCK_PREFIX, then title and URL, each URI-encoded and
     * joined by '|'. Empty when either is empty.
     */
    public static String encodeBlock(Context context, String title, String url) {
        if (title == null || title.isEmpty() || url == null || url.isEmpty()) {
            return "";
        }
        return BLOCK_PREFIX + Uri.encode(title) + "|" + Uri.encode(url);
    }

    /**
     * When the clipboard carries an entry (encodeBlock) whose title the list does not hold yet,
     * stores it, empties the clipboard and hands the entry to listener.
     */
    public static void checkPendingBlock(Context context, InputDialogBuilder.InputListener listener) {
        String text = ClipboardUtils.read(context);
        if (text == null || !text.startsWith(BLOCK_PREFIX)) {
            return;
        }
        String[] parts = text.substring(BLOCK_PREFIX.length()).split("\\|", -1);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return;
        }
        String title = Uri.decode(parts[0]);
        String url = Uri.decode(parts[1]);
        ClipboardUtils.copy(context, "");
        if (BlockDatabase.getInstance(context).add(title, url, false)) {
            listener.onInput(title, url, null, false);
        }
    }

    /**
     * On a screen without the block list: an entry the clipboard carries is stored all the same.
     */
    public static void checkPending(Context context) {
        checkPendingBlock(context, (title, url, id, autoEnter) -> {
        });
    }
}

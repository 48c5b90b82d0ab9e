/*
 * Static helpers that return script strings built by BlobRequestScripts, passing false as the
 * final flag in each call.
 */
package mark.via.browser;

import android.content.Context;

import app.bookmarks2.BlobRequestScripts;

public abstract class TextHelper {
    public static String formatLinkText(Context context, String uri, String title, String text, boolean base64Text) {
        return BlobRequestScripts.INSTANCE.fetchScript(uri, title, text, base64Text, false);
    }

    public static String formatPlainText(Context context, String text) {
        return BlobRequestScripts.INSTANCE.bindScript(text, false);
    }
}

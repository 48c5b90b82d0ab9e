/*
 * Packs a WebShortcut into a Bundle under the keys a_type, w_title, w_url and w_content, and
 * rebuilds one from such a Bundle; a_type 1 marks the shortcut kind.
 */
package unnamed;

import android.os.Bundle;

public abstract class WebShortcutCodec {

    public static Bundle toBundle(ItemKey item) {
        if (item == null) {
            return null;
        }

        Bundle shortcutBundle = null;
        // Any other ItemKey type yields null, as does a null item.
        if (item instanceof WebShortcut) {
            WebShortcut shortcut = (WebShortcut) item;
            shortcutBundle = new Bundle();
            shortcutBundle.putInt("a_type", 1);
            shortcutBundle.putString("w_title", shortcut.getTitle());
            shortcutBundle.putString("w_url", shortcut.getUrl());
            shortcutBundle.putString("w_content", shortcut.getContent());
        }
        return shortcutBundle;
    }

    public static ItemKey fromBundle(Bundle extras) {
        ItemKey item = null;
        // getInt returns 0 for a missing key, so bundles without a_type give null.
        if (extras != null && !extras.isEmpty() && extras.getInt("a_type") == 1) {
            WebShortcut shortcut = new WebShortcut();
            shortcut.setTitle(extras.getString("w_title"));
            shortcut.setUrl(extras.getString("w_url"));
            shortcut.setContent(extras.getString("w_content"));
            item = shortcut;
        }
        return item;
    }
}

/*
 * Converts LinkItem values to and from a Bundle, handling only ConfigItem. toBundle writes type
 * marker 1 plus the title, key and value. fromBundle rebuilds a new ConfigItem from those same
 * keys, so a round trip yields a distinct ConfigItem with equal strings.
 */
package app.feed;

import android.os.Bundle;

public abstract class ArticleBundleCodec {

    public static LinkItem fromBundle(Bundle b) {
        if (b != null && !b.isEmpty()) {
            // getInt returns 0 when the key is absent, so a bundle with no type marker is rejected
            // the same way as one with another type.
            int type = b.getInt("a_type");
            if (type != 1) return null;
            ConfigItem item = new ConfigItem();
            item.setTitle(b.getString("w_title"));
            item.setKey(b.getString("w_url"));
            item.setValue(b.getString("w_content"));
            return item;
        }
        return null;
    }

    public static Bundle toBundle(LinkItem item) {
        if (item == null) return null;
        // This stays null for LinkItem implementations other than ConfigItem, so callers get null
        // for those as well as for a null item.
        Bundle b = null;
        if (item instanceof ConfigItem) {
            b = new Bundle();
            b.putInt("a_type", 1);
            b.putString("w_title", ((ConfigItem) item).getTitle());
            b.putString("w_url", ((ConfigItem) item).getKey());
            b.putString("w_content", ((ConfigItem) item).getValue());
        }
        return b;
    }
}

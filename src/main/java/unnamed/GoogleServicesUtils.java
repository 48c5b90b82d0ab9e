/*
 * Looks up a string by key with a fallback, and maps a value to its partner in two parallel
 * arrays.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public abstract class GoogleServicesUtils {
    public static String getGoogleAppId(Context context,String name,String app_id) {
        Preconditions2.checkNotNull(context);
        // A null or empty app_id is replaced by ResourceStrings.defaultValue before it is passed
        // as the fallback.
        if (TextUtils.isEmpty(app_id)) app_id= ResourceStrings.defaultValue(context);
        return ResourceStrings.getString("google_app_id", context.getResources(), app_id);
    }

    public static String lookupMappedValue(String value, String[] keys, String[] values) {
        Preconditions2.checkNotNull(keys);
        Preconditions2.checkNotNull(values);
        // Only the shorter array's length is searched. The first match wins, null matches a null
        // key, and no match returns null.
        int count = Math.min(keys.length, values.length);

        for(int i = 0; i < count; ++i) {
            String key = keys[i];
            if (value == null && key == null || value != null && value.equals(key)) {
                return values[i];
            }
        }

        return null;
    }
}

package mark.via.util;

import android.content.Context;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}

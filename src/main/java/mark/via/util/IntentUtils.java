package mark.via.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Opens url in the given activity of this app as a VIEW intent.
     */
    public static void openUrl(Context context, String url, Class<?> activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(context, activity);
        context.startActivity(intent);
    }
}

package unnamed;

import android.text.TextUtils;

public abstract class UrlReporter {
    public static void reportUrl(final String url, final String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return;
        }

        if (url.startsWith("file://") || url.startsWith("view-source:") ||
            url.startsWith("about:")) {
            return;
        }

        BackgroundExecutor2.execute(() -> {
            try {
                AppServices.getHistoryManager()
                    .recordVisit(url, title);
            } catch (Exception e) {
                // ignore
            }
        });
    }
}

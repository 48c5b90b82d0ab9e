package mark.via.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps about a download beyond its task, one entry per source URL. A task removed
 * from the downloads list takes its entry with it (DownloadListFragment.removeTask).
 */
public class DownloadRecordStore {
    private static volatile DownloadRecordStore instance;

    private final SharedPreferences records;

    private DownloadRecordStore(Context context) {
        records = context.getSharedPreferences("download_records", Context.MODE_PRIVATE);
    }

    public static DownloadRecordStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadRecordStore.class) {
                if (instance == null) {
                    instance = new DownloadRecordStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void deleteByUrl(String url) {
        if (url != null) {
            records.edit().remove(url).apply();
        }
    }
}

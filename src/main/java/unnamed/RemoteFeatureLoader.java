/*
 * Downloads remote feature configuration and caches it in the app's files directory. The China
 * region with a Chinese locale gets its own cache file and fetch timestamp, separate from all
 * others. fetchRemoteFeatures first asks RemoteConfig whether the cached content and last fetch
 * time are still valid. If not, it ensures a persistent user id, fetches, and replaces the cache.
 * Being synchronized, it runs one fetch at a time, which also keeps two calls from writing the
 * single features.tmp at once.
 */
package unnamed;

import android.content.Context;

import app.bookmarks2.DomainRules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public abstract class RemoteFeatureLoader {

    public static DomainRules getConfigService() {
        return RemoteConfig.INSTANCE.getDomainConfig();
    }

    public static synchronized void fetchRemoteFeatures(Context context) {
        // Обеспечиваем UID пользователя и проверяем необходимость обновления.
        PrefsStore prefs = new PrefsStore(context, "features");
        RemoteConfig config = RemoteConfig.INSTANCE;
        boolean chinaFetch = config.isChinaRegion() && DeviceInfo.isChineseLocale();
        File cacheFile = new File(context.getFilesDir(), chinaFetch ? "features_cn" : "features");
        String lastFetchedKey = chinaFetch ? "last_fetched_cn" : "last_fetched";
        if (config.isCacheValid(FileUtils.readFileContent(cacheFile), prefs.getLong(lastFetchedKey, 0L), System.currentTimeMillis())) {
            return;
        }

        String uid = prefs.getString("uid", null);
        if (uid == null || uid.isEmpty()) {
            // The new id is a UUID with its dashes removed, upper-cased in the root locale, with
            // DeviceInfo.randomSuffix appended; it is stored so later fetches reuse it.
            uid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) +
                    DeviceInfo.randomSuffix();
            prefs.putString("uid", uid);
        }

        // Получаем конфигурации с удалённого сервера.
        String content = config.fetchFeatures(uid,
                "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.91 Mobile Safari/537.36 Via/7.6.1");
        // Проверка на null перед записью в файл
        FetchStats.get().record(content != null);
        // A failed fetch leaves both the cache and the timestamp unchanged, so the next call tries
        // again.
        if (content == null) {
            return;
        }
        // The content is written to a temp file, synced to disk and then renamed over the cache,
        // so a partly written file never sits under the cache name. The timestamp advances only
        // after the rename succeeds.
        File tmp = new File(context.getFilesDir(), "features.tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(content.getBytes(CharsetUtils.DEFAULT_CHARSET));
                out.getFD().sync();
            }
            if (!tmp.renameTo(cacheFile)) {
                throw new IOException("Could not replace remote configuration cache");
            }
            prefs.putLong(lastFetchedKey, System.currentTimeMillis());
        } catch (IOException e) {
            ErrorReporter.logError(e);
        }
    }
}

package mark.via.download;

import android.content.Context;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.resources.ids.R;

/**
 * The languages offered as the preferred language: the system's locales by language tag, each
 * with its name in its own language, after a first entry with an empty tag for the default.
 */
public class LanguageLoader {
    public static LanguageLoader instance;

    /**
     * Built on the first call and kept, since the system's locales do not change while the app runs.
     */
    public String[][] languages;

    public static synchronized LanguageLoader getInstance() {
        if (instance == null) {
            instance = new LanguageLoader();
        }
        return instance;
    }

    /**
     * Row 0 holds the tags and row 1 the names, in the same order (sorted by tag after the default).
     */
    public synchronized String[][] getLanguages(Context context) {
        if (languages == null) {
            TreeMap<String, String> names = new TreeMap<>();
            for (Locale locale : Locale.getAvailableLocales()) {
                if (locale.getLanguage().isEmpty() || !locale.getVariant().isEmpty()) continue;
                names.put(locale.toLanguageTag(), locale.getDisplayName(locale));
            }
            String[][] result = new String[2][names.size() + 1];
            result[0][0] = "";
            result[1][0] = context.getString(R.string.R1);
            int i = 1;
            for (Map.Entry<String, String> entry : names.entrySet()) {
                result[0][i] = entry.getKey();
                result[1][i] = entry.getValue();
                i++;
            }
            languages = result;
        }
        return languages;
    }
}

/*
 * Version 7 upgrade step that runs only when the "searchweb" preference is present, and writes an
 * engine id only for an index inside the seven-entry table it picks.
 */
package app.upgrade;

import app.storage.KeyValueStore;
import app.storage.WebViewSettings;

import java.util.Locale;

/** Maps the legacy search engine index to an engine id.
 * The list depends on the default locale's country and language. */
public class SearchEngineUpgrade implements UpgradeStep {
    public final KeyValueStore prefs;
    public final WebViewSettings settings;

    public SearchEngineUpgrade(KeyValueStore prefs, WebViewSettings settings) {
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override public int getVersion() { return 7; }

    @Override public void apply() {
        // -1 is both the absent value and a skipped index, so a stored -1 also does nothing.
        int searchEngineIndex = prefs.getInt("searchweb", -1);
        if (searchEngineIndex != -1) {
            int[] searchEngines;
            String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
            String language = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);
            // The country is checked before the language, so a CN country wins even with an RU
            // language. Indexes 0 to 3 map to the same ids in all three tables.
            if ("CN".equalsIgnoreCase(country)) {
                searchEngines = new int[] {-999, -2, -1, -3, -4, -5, -6};
            } else if ("RU".equalsIgnoreCase(language)) {
                searchEngines = new int[] {-999, -2, -1, -3, -7, -9, -10};
            } else {
                searchEngines = new int[] {-999, -2, -1, -3, -8, -9, -10};
            }
            // Example: index 4 gives -8 outside CN and RU, while index 7 or a negative index
            // leaves the engine unchanged.
            if (searchEngineIndex >= 0 && searchEngineIndex < searchEngines.length) {
                settings.setSearchEngine(searchEngines[searchEngineIndex]);
            }
        }
    }
}

package ui;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * A settings screen the settings index (SearchIndex) names but no file of this program holds, under
 * this name or another: its rows are not known, so it adds no entries to the settings search.
 */
public abstract class MoreSettingsFragment {
    public static List buildSearchEntries(Context context) {
        return Collections.emptyList();
    }
}

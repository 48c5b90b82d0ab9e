package app.selection;

import android.os.Bundle;

import java.util.List;

/**
 * Packs the chosen pages into the Bundle a tabs screen sends back: the URLs under "urls" and
 * their tab types under "types", in the order they were chosen.
 */
public abstract class FolderSelectionBundle {

    public static Bundle toBundle(List<FolderSelection> selections) {
        String[] urls = new String[selections.size()];
        int[] types = new int[selections.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = selections.get(i).getUrl();
            types[i] = selections.get(i).getType();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("urls", urls);
        bundle.putIntArray("types", types);
        return bundle;
    }
}

/*
 * Shows three privacy switches backed by one WebSettingsFlags object from WebViewSettings. createItems
 * registers the rows for settings search with ids 1, 6 and 4, and onViewCreated builds
 * CheckableItems with those same ids. Each click goes to onItemClicked, which flips the row,
 * writes the matching flag into the shared WebSettingsFlags and saves it. For ids 1 and 4 it also sets
 * an option in DarkModeFlags, and in every case it then redraws the row.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import app.storage.WebSettingsFlags;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class PrivacySettingsFragment extends RecyclerListFragment {
    /**
     * Read when the fragment is constructed, so AppServices must already be set up by then.
     */
    public final WebViewSettings preferences = AppAccessor.getSettings();
    public MultiTypeAdapter adapter;
    /**
     * Loaded once in onViewCreated and changed by every click, so each save writes the same
     * instance with all earlier changes included.
     */
    public WebSettingsFlags settings;

    public static List createItems(Context context) {
        int[] locations = new int[]{ResourceIds7.privacyTitle};
        SearchIndexBuilder sb = new SearchIndexBuilder(context, PrivacySettingsFragment.class, locations);
        sb.add(1, ResourceIds7.dntTitle, "DNT");
        sb.add(6, ResourceIds7.hideNavigationTitle);
        sb.add(4, ResourceIds7.gpcTitle, "GPC");
        return sb.build();
    }

    @Override
    public void buildSearchIndex(TitleBar menu) {
        ToolbarTitle.bindTitleRes(menu, ResourceIds7.privacyTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = preferences.getLayoutFlags();

        List items = new ArrayList<>();
        items.add(new CheckableItem(1, getString(ResourceIds7.dntTitle), settings.isBorderless()));
        items.add(new CheckableItem(6, getString(ResourceIds7.hideNavigationTitle), settings.isHideNavigation()));
        items.add(new CheckableItem(4, getString(ResourceIds7.gpcTitle), getString(ResourceIds7.gpcSummary), settings.isCompact()));

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no animator, refreshItem redraws the changed row without a change animation.
        recyclerView.setItemAnimator(null);
        adapter = new MultiTypeAdapter(items);
        adapter.register(CheckableItem.class, new ToggleItemAdapter((v, position, item) -> onItemClicked(v, position, (CheckableItem) item)));
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
    }

    private void onItemClicked(View v, int position, CheckableItem item) {
        int id = item.getId();

        if (id == 1) {
            boolean flag = !item.isChecked();
            item.setChecked(flag);

            settings.setPressed(item.isChecked());
            preferences.saveLayoutFlags(settings);

            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        } else if (id == 6) {
            boolean flag = !item.isChecked();
            item.setChecked(flag);

            settings.setHideNavigation(item.isChecked());
            preferences.saveLayoutFlags(settings);
        } else if (id == 4) {
            boolean flag = !item.isChecked();
            item.setChecked(flag);

            settings.setWrapped(item.isChecked());
            preferences.saveLayoutFlags(settings);

            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        } else if (id == 5) {
            boolean flag = !item.isChecked();
            item.setChecked(flag);

            settings.setDimmed(item.isChecked());
            preferences.saveLayoutFlags(settings);

            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        }

        // Runs for every id, so the row is redrawn even when no branch matched.
        adapter.refreshItem(position);
    }
}

/*
 * Shows a settings screen with a single on/off row and keeps that row in step with a stored flag.
 * createItems supplies the settings-search entry under a three-level location path. onViewCreated
 * reads the current state from WebViewSettings and builds the row. It also wires a click listener
 * that flips the row, rewrites its summary, redraws it and saves the new value through setAllowed.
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
import com.drakeet.multitype.MultiTypeAdapter;

public class ToggleSettingsFragment extends RecyclerListFragment {
    public MultiTypeAdapter adapter;
    public WebViewSettings preferences;

    public static List createItems(Context context) {
        int[] locations = new int[]{ResourceIds7.locationRootTitle, ResourceIds7.locationSectionTitle, ResourceIds7.toggleTitle};
        SearchIndexBuilder sb = new SearchIndexBuilder(context, ToggleSettingsFragment.class, locations);
        // Id 1 matches the id of the CheckableItem built in onViewCreated.
        sb.add(1, ResourceIds7.toggleTitle);
        return sb.build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        preferences = AppAccessor.getSettings();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        List settings = new ArrayList<>();
        boolean showAnimated = isAllowed();
        settings.add(new CheckableItem(1, getString(ResourceIds7.toggleTitle), getStateLabel(showAnimated), showAnimated));

        adapter = new MultiTypeAdapter(settings);

        ClickableAdapter toggleItemAdapter = new ToggleItemAdapter();
        // The listener reads the adapter field, which is assigned above before any click can
        // arrive. The summary is recomputed from the new checked state so that the text and the
        // switch agree.
        toggleItemAdapter.setClickListener((v, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            boolean flag = !checkableItem.isChecked();
            checkableItem.setChecked(flag);
            checkableItem.setSummary(getStateLabel(checkableItem.isChecked()));
            adapter.refreshItem(position);
            // Saving happens on every click, so each toggle writes the flags immediately.
            setAllowed(checkableItem.isChecked());
        });
        adapter.register(CheckableItem.class, toggleItemAdapter);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
    }

    @Override
    public void buildSearchIndex(TitleBar menu) {
        super.buildSearchIndex(menu);

        ToolbarTitle.bindTitle(menu, getString(ResourceIds7.toggleTitle));
    }

    /**
     * Maps the state to one of two string resources; for example, true gives allowedLabel.
     */
    public final String getStateLabel(boolean allowed) {
        return getString(allowed ? ResourceIds7.allowedLabel : ResourceIds7.notAllowedLabel);
    }

    public final boolean isAllowed() {
        return !preferences.getLayoutFlags().isAnimated();
    }

    public final void setAllowed(boolean allowed) {
        // The stored flag is the inverse of the toggle.
        WebSettingsFlags layoutFlags = preferences.getLayoutFlags();
        layoutFlags.setSelectable(!allowed);
        preferences.saveLayoutFlags(layoutFlags);
    }
}

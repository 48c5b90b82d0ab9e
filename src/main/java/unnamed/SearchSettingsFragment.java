/*
 * Settings screen for the search provider and search options, shown as a RecyclerView list.
 * onViewCreated gets the settings and search services and registers a header binder plus an item
 * binder whose clicks open DeviceListFragment or SearchOptionsFragment; it then loads the items.
 * loadItems shows a placeholder list at once and, when a bound search template exists, looks up
 * its provider in the background and rebuilds the list with the provider's name. Each new list
 * reaches the adapter as a DiffUtil diff.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import logging.Logger;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SearchSettingsFragment extends RecyclerListFragment {
    public WebViewSettings settings;
    public SuggestionRepository searchService;
    public MultiTypeAdapter adapter;

    /**
     * Builds search index entries for this screen under the settings category and search titles,
     * with ids 1 and 2 matching the item ids in buildItems.
     */
    public static List buildSearchEntries(Context context) {
        int[] titleIds = new int[]{ResourceIds7.settings_category_title, ResourceIds7.search_settings_title};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, SearchSettingsFragment.class, titleIds);
        builder.addEntry(1, ResourceIds7.provider_title);
        builder.addEntry(2, ResourceIds7.options_title);
        return builder.build();
    }

    private void loadItems() {
        // Shows the list at once with the not-selected summary, so something is visible while the
        // lookup runs.
        this.refreshAdapter(this.buildItems(null));
        final String boundSearchTemplate = this.settings.getBoundSearchTemplate();
        // With no bound template, or an empty one, the placeholder list stays.
        if (boundSearchTemplate != null && !boundSearchTemplate.isEmpty()) {
            final SearchSettingsFragment fragment = this;

            // look the provider up off the main thread, then refresh the list on it
            ((CombinerConverter) AsyncRunner.fromCallable(() -> OptionalValue.ofNullable(fragment.searchService.findProvider(boundSearchTemplate))).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                    .combine(result -> {
                        // The result is an OptionalValue; a missing provider unwraps to null and
                        // keeps the not-selected summary, while errors are only logged.
                        refreshAdapter(buildItems((ProviderConfig) ((OptionalValue) result).getOrNull()));
                    }, error -> Logger.error((Throwable) error));
        }
    }

    private void refreshAdapter(List newItems) {
        // The diff must be computed from the adapter's current items before setItems replaces
        // them; otherwise the old and new lists would be the same.
        DiffUtil.DiffResult res = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        res.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment becomes visible again, so the summary follows the current
        // template.
        if (!hidden) {
            this.loadItems();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.settings = AppAccessor.getSettings();
        this.searchService = AppServices.getDownloadManager();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverscroll(this.recyclerView);
        this.adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        this.adapter.register(MessageException.class, new HeaderBinder());
        ClickableAdapter faviconAdapter = new FaviconAdapter();
        // Item id 1 opens DeviceListFragment and id 2 opens SearchOptionsFragment; other ids do
        // nothing.
        faviconAdapter.setClickListener((view, position, item) -> {
            int type = ((ActionItem3) item).getId();
            if (type == 1) {
                FragmentUtils.startFragment(this, DeviceListFragment.class);
            } else if (type == 2) {
                FragmentUtils.startFragment(this, SearchOptionsFragment.class);
            }
        });
        this.adapter.register(ActionItem3.class, faviconAdapter);
        this.recyclerView.setAdapter(this.adapter);
        SettingsSearchLocator.attach(this, this.recyclerView);
        this.loadItems();
    }

    @Override
    public void onConfigure(TitleBar menuToolbar) {
        super.onConfigure(menuToolbar);
        ToolbarTitle.bindTitleRes(menuToolbar, ResourceIds7.search_settings_title);
    }

    public final List buildItems(ProviderConfig config) {
        List items = new ArrayList();
        // A null config, from no template, no match or a failed lookup, shows the not_selected
        // string as the summary.
        String summary = (config == null) ? this.getString(ResourceIds7.not_selected) : config.getName();
        items.add(new ActionItem3(1, this.getString(ResourceIds7.provider_title), summary));
        items.add(new ActionItem3(2, this.getString(ResourceIds7.options_title)));
        return items;
    }
}

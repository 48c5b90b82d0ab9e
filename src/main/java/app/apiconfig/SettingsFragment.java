/*
 * Builds the top settings page with two rows: providers (id 1), whose summary shows the selected
 * provider's name, and suggestions (id 2). The same ids are registered in buildSearchIndex, built
 * in buildItems and matched in the click handler that opens ItemListFragment or SuggestFragment.
 * refresh first shows the rows with a "none" summary. It then looks up the saved provider off the
 * main thread and rebuilds the rows with that provider's name. refresh runs on view creation and
 * whenever the fragment is shown again.
 */
package app.apiconfig;

import app.adapter.ItemBinder;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.ChatSessionInfo;
import app.chat.CopilotStore;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.ResourceIds;
import app.storage.WebViewSettings;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import contract.Optional;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import io.reactivex.rxjava3.core.Single;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsFragment extends ListPageFragment {
    public WebViewSettings settings;
    public CopilotStore repository;
    public MultiTypeAdapter adapter;

    /**
     * Static so that settings search can index these rows without a view. The ids given to
     * addWithKeywords must match those used in buildItems.
     */
    public static List buildSearchIndex(Context context) {
        int[] parents = {ResourceIds.settingsCategory, ResourceIds.settingsTitle};
        SearchItemBuilder builder = new SearchItemBuilder(context, SettingsFragment.class, parents);
        builder.addWithKeywords(1, ResourceIds.providersTitle);
        builder.addWithKeywords(2, ResourceIds.suggestTitle);
        return builder.getItems();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshing when the fragment is shown lets the summary follow a selection changed in
        // ItemListFragment.
        if (!hidden) refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessor.getPreferences();
        repository = AppAccessor.getAppState();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverScrollGlow(recyclerView);
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        ItemBinder itemAdapter = new ListItemAdapter();
        itemAdapter.setOnItemClickListener((v, pos, item) -> {
            var li = (ListItem) item;
            int id = li.getId();
            // Ids are the ones set in buildItems; any other id is ignored.
            if (id == 1) FragmentUtils.open(this, ItemListFragment.class);
            else if (id == 2) FragmentUtils.open(this, SuggestFragment.class);
        });
        adapter.register(ListItem.class, itemAdapter);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        refresh();
    }

    @Override
    public void onHeaderActionCreated(TitleBar actionBar) {
        super.onHeaderActionCreated(actionBar);
        ToolbarTitle.bindTitleRes(actionBar, ResourceIds.settingsTitle);
    }

    private void refresh() {
        // The list is filled at once with a null config, so the providers row reads "none" until
        // the lookup finishes, and keeps reading "none" when nothing is selected.
        showItems(buildItems(null));
        String activeKey = settings.getSelectedProviderId();
        if (activeKey == null || activeKey.isEmpty()) {
            return;
        }
        // Wrapped in Optional because an RxJava Single cannot emit null; a provider missing from
        // the repository then gives the "none" summary.
        Single.fromCallable(() -> Optional.ofNullable(repository.getProvider(activeKey)))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()))
                .subscribe(cfg -> showItems(buildItems(cfg.getOrNull())),
                        logging.Logger::printError);
    }

    public final List buildItems(ChatSessionInfo cfg) {
        List items = new ArrayList();
        // A null cfg stands for no selection and shows the "none" text.
        String name = cfg == null ? getString(ResourceIds.none) : cfg.getName();
        items.add(new ListItem(1, getString(ResourceIds.providersTitle), name));
        items.add(new ListItem(2, getString(ResourceIds.suggestTitle)));
        return items;
    }

    private void showItems(List newList) {
        // As in the providers list, the diff is taken against the old items before they are
        // replaced.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newList));
        adapter.setItems(newList);
        result.dispatchUpdatesTo(adapter);
    }
}

/*
 * Shows a settings page with one on/off default and a list of per-site exceptions, backed by
 * BoolSettingsViewModel. Two observers rebuild the whole item list when either the default flag or
 * the site partition changes, and submitList diffs the new list into the adapter. Taps go back to
 * the view model: the checkbox row flips the default, the add row opens a URL dialog, and a site
 * row opens an enable, disable or remove menu. onViewCreated must create the adapter and register
 * every binder before it observes and calls load, because submitList reads the adapter.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.urlstore.UrlPartition;

import app.skin.SkinDrawables;

import app.fragment.ListPageFragment;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import com.drakeet.multitype.MultiTypeAdapter;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ToolbarTitle;

import app.di.AppAccessor;

import app.galvobex.GalvoBexUtils;

import app.ui.choice.DialogBuilder;

import com.valmeno.support.widget.TitleBar;

public class BoolSettingsFragment extends ListPageFragment {

    public BoolSettingsViewModel viewModel;
    public MultiTypeAdapter adapter;

    
    /**
     * Rows come in a fixed order: the checkbox row with id 1, the add row with id 2, then the
     * optional headed groups. Ids 1 and 2 are the same numbers createSearchItems registers. Each
     * site row uses url.hashCode() as its id.
     */
    private List buildItems(boolean enabled, UrlPartition filter) {
        List items = new ArrayList<>();
        items.add(new CheckableItem(1, getString(ResourceIds.boolSettingsTitle), enabled));
        items.add(new TextItem(2, getString(ResourceIds.addSite),
                SkinDrawables.getDrawable(requireContext(), DrawableRes.addIcon, ResourceIds.addSiteIconOption)));

        // Until load has run, filter is null and only the two fixed rows are shown. A null or
        // empty group adds neither a header nor any rows.
        if (filter != null) {
            List<String> groupOne = filter.getGroupOne();
            if (groupOne != null && !groupOne.isEmpty()) {
                items.add(new HeaderItem(getString(ResourceIds.disabledLabel)));
                for (String url : groupOne) {
                    items.add(new ListItem(url.hashCode(), url));
                }
            }
            List<String> groupZero = filter.getGroupZero();
            if (groupZero != null && !groupZero.isEmpty()) {
                // The header for group zero depends on the default. Example: with the default off
                // and two sites in group zero, the list gets exceptionsHeader followed by those
                // two rows.
                items.add(new HeaderItem(enabled ?
                        getString(ResourceIds.enabledLabel) : getString(ResourceIds.exceptionsHeader)));
                for (String url : groupZero) {
                    items.add(new ListItem(url.hashCode(), url));
                }
            }
        }
        return items;
    }

    
    /**
     * Each observer builds from its own new value and reads the other half from the view model.
     * Both observers are bound to the view lifecycle, so they stop when the view is destroyed and
     * are attached again in the next onViewCreated.
     */
    private void observeViewModel() {
        viewModel.getEnabledLive().observe(getViewLifecycleOwner(), enabled -> {
            submitList(buildItems((Boolean) enabled, viewModel.getFilter()));
        });

        viewModel.getFilterLive().observe(getViewLifecycleOwner(), filter -> {
            submitList(buildItems(viewModel.isEnabledDefault(), (UrlPartition) filter));
        });
    }

    private void onItemClick(View view, int position, Object obj) {
        // Only the ListItem binder routes clicks here, so the cast holds. A site row's title is
        // its URL.
        ListItem listItem = (ListItem) obj;
        showItemMenu(listItem.getTitle());
    }

    
    private void showItemMenu(String title) {
        // Rows without a title, such as a null or empty one, open no menu.
        if (title == null || title.isEmpty()) return;
        boolean enabled = viewModel.isSiteEnabled(title);
        // The dialog preselects index 0 (enabled) when isSiteEnabled is true and index 1
        // otherwise.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatLabel(title))
                .setSingleChoiceItems(new String[]{getString(ResourceIds.enabledLabel),
                                getString(ResourceIds.disabledLabel)},
                        !enabled? 1: 0, (parent, view, which, id) -> {
                            // A choice is saved as soon as it is tapped, with index 0 meaning
                            // enabled. OK only closes the dialog.
                            viewModel.updateSite(title, which == 0);
                        })
                .setPositiveButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.removeLabel, (view) -> {
                    // Remove takes the site out of the partition and clears its stored value.
                    viewModel.clearSite(title);
                }).show();
    }

    
    private void showEditDialog() {
        // The default is read once, when the dialog opens, and a new site is stored with the
        // opposite value, so it becomes an exception. Example: if the default is enabled,
        // updateSite receives false for the typed domain.
        boolean enabled = viewModel.isEnabledDefault();
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.addSite)
                .setMessageText(enabled? getString(ResourceIds.addSiteHintEnabled): getString(ResourceIds.addSiteHintDisabled))
                .addEditTextWithHint("", "www.example.com", 1)
                .setPositiveCallbackRes(android.R.string.ok, (view, res) -> {
                    String url = res.edits[0];
                    // Empty input is not rejected here; it is Punycode-encoded and passed on as
                    // typed.
                    String urlIDN = GalvoBexUtils.encodeDomain(url);
                    viewModel.updateSite(urlIDN, !enabled);
                })
                .setNegativeButtonRes(android.R.string.cancel, null).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the fragment, so it and its loaded filter outlive a
        // recreated view.
        viewModel = new ViewModelProvider(this,
                AppAccessor.getViewModelFactory()).get(BoolSettingsViewModel.class);
    }

    /**
     * The diff is computed against the adapter's old list before setItems replaces that list, and
     * the updates are then dispatched against the new one.
     */
    private void submitList(List items) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ItemDiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty, so the first submitList inserts every row.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        ListItemAdapter itemBinder = new ListItemAdapter();
        itemBinder.setOnItemClickListener(this::onItemClick);
        adapter.register(ListItem.class, itemBinder);

        TextItemAdapter embedBinder = new TextItemAdapter();
        embedBinder.setOnItemClickListener((v, position, obj) -> showEditDialog());
        adapter.register(TextItem.class, embedBinder);

        HeaderItemAdapter headerBinder = new HeaderItemAdapter();
        adapter.register(HeaderItem.class, headerBinder);

        CheckableItemAdapter checkBinder = new CheckableItemAdapter();
        // A tap saves the inverse of the row's shown state, and the enabledLive observer then
        // rebuilds the list.
        checkBinder.setOnItemClickListener((v, position, obj) -> {
            CheckableItem item = (CheckableItem) obj;
            viewModel.setEnabledDefault(!item.isChecked2());
        });
        adapter.register(CheckableItem.class, checkBinder);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);

        // The observers are attached before load so the values it sets are delivered. LiveData
        // would also hand a late observer the latest value.
        observeViewModel();
        viewModel.load();
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerTitleBar) {
        super.onHeaderActionCreated(headerTitleBar);
        ToolbarTitle.bindTitle(headerTitleBar, getString(ResourceIds.boolSettingsTitle));
    }

    /**
     * Registers the page's two searchable rows under ids 1 and 2, the same ids buildItems gives
     * the checkbox row and the add row.
     */
    public static List createSearchItems(Context context) {
        int[] excludeIds = {
                ResourceIds.settingsPathRoot,
                ResourceIds.settingsPathSection,
                ResourceIds.boolSettingsTitle
        };
        SearchItemBuilder builder =
                new SearchItemBuilder(context, BoolSettingsFragment.class, excludeIds);
        builder.addWithKeywords(1, ResourceIds.boolSettingsTitle);
        builder.addWithKeywords(2, ResourceIds.addSite);

        return builder.getItems();
    }
}

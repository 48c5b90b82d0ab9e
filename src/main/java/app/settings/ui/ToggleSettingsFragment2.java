/*
 * Shows a settings page with a global on/off row, an add-site row and per-site exception lists,
 * backed by SiteListViewModel2. onCreate must obtain the view model before onViewCreated wires the
 * adapter, registers two LiveData observers and asks the view model to load rules. Either observer
 * rebuilds the full row list from the current enabled flag and rule partition and diffs it into
 * the adapter. Row clicks open dialogs that write site permissions back through the view model.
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

import app.ui.choice.DialogBuilder;

import app.di.AppAccessor;

import app.galvobex.GalvoBexUtils;

public class ToggleSettingsFragment2 extends ListPageFragment {
    public SiteListViewModel2 viewModel;
    public MultiTypeAdapter adapter;

    private void showToggleDialog() {
        // The value is read once when the dialog opens, and the callback uses it even if the
        // global toggle changes in the meantime.
        boolean enabled = viewModel.isGlobalEnabled();
        var builder = DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.addSite);
        String hint = enabled ? getString(ResourceIds.disableSiteHint) : getString(ResourceIds.enableSiteHint);
        // The button labelled OK carries the callback. A new site always gets the opposite of the
        // global state, so with the feature on it is added as disabled.
        builder.setMessageText(hint).addEditTextWithHint("", "www.example.com", 1)
                .setNegativeButtonRes(android.R.string.ok,
                (dlg, result) -> {
                    // The dialog has a single edit field, so edits[0] is the typed site.
                    String site = GalvoBexUtils.encodeDomain(result.edits[0]);
                    viewModel.setSitePermission(site, !enabled);
                }).setPositiveButtonRes(android.R.string.cancel, null).show();
    }

    /**
     * The toggle row (id 1) and the add-site row (id 2) always come first, and with null rules
     * only these two rows are shown.
     */
    private List<Object> buildItems(boolean enabled, UrlPartition rules) {
        List<Object> list = new ArrayList<>();
        list.add(new CheckableItem(0x01, getString(ResourceIds.featureTitle),
                enabled ? getString(ResourceIds.enabledSummary) : getString(ResourceIds.disabledLabel), enabled));
        list.add(new TextItem(0x02, getString(ResourceIds.addSite),
                SkinDrawables.getDrawable(requireContext(), DrawableRes.tint, ResourceIds.icAdd)));
        if (rules == null) return list;

        // Group one is listed under the disabled header, before group zero. An empty or null group
        // adds no header.
        if (rules.getGroupOne() != null && !rules.getGroupOne().isEmpty()) {
            list.add(new HeaderItem(getString(ResourceIds.disabledLabel)));
            for (String site : (List<String>) rules.getGroupOne()) {
                // Row ids come from the site's hash, so each site keeps the same id across
                // rebuilds.
                list.add(new ListItem(site.hashCode(), site));
            }
        }

        if (rules.getGroupZero() != null && !rules.getGroupZero().isEmpty()) {
            // Group zero's header reads as exceptions when the feature is on and as custom sites
            // when it is off.
            list.add(new HeaderItem(getString(enabled ? ResourceIds.exceptions : ResourceIds.customSites)));
            for (String site : (List<String>) rules.getGroupZero()) {
                list.add(new ListItem(site.hashCode(), site));
            }
        }

        return list;
    }

    private void showPolicyDialog(String site) {
        if (site == null || site.isEmpty()) return;
        String[] items = new String[]{getString(ResourceIds.enable), getString(ResourceIds.disable)};

        // Index 0 is enable and index 1 is disable, matching the items array. The check mark
        // reflects the current state, and picking position 0 enables the site.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatLabel(site))
                .setSingleChoiceItems(items, viewModel.isSiteEnabled(site) ? 0 : 1,
                        (d, which, position, id) -> viewModel.setSitePermission(site, position == 0))
                .setNegativeButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.delete, view -> {
                    // Delete clears the site's rule entirely rather than setting it to a value.
                    viewModel.resetSite(site);
                })
                .show();
    }


    public static List createSearchItems(Context context) {
        // Ids 1 and 2 below match the ids of the toggle row and the add-site row built in
        // buildItems.
        final int[] path = {ResourceIds.settingsTitle, ResourceIds.sectionTitle, ResourceIds.featureTitle};
        var builder = new SearchItemBuilder(context, ToggleSettingsFragment2.class, path);
        builder.addWithKeywords(0x01, ResourceIds.featureTitle);
        builder.addWithKeywords(0x02, ResourceIds.addSite);
        return builder.getItems();
    }

    private void observeData() {
        // The Boolean is unboxed into buildItems' boolean parameter, so the enabled value must
        // never be null.
        viewModel.getEnabledState().observe(getViewLifecycleOwner(), enabled ->
                updateList(buildItems((Boolean) enabled, viewModel.getSiteRules())));
        viewModel.getRulesState().observe(getViewLifecycleOwner(), rules ->
                updateList(buildItems(viewModel.isGlobalEnabled(), (UrlPartition) rules)));
    }

    private void updateList(List<Object> list) {
        // The diff must be computed against the adapter's old items before setItems replaces them.
        // Dispatching after setItems then updates only the changed rows.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        diff.dispatchUpdatesTo(adapter);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty, so the first updateList diffs from nothing and inserts every
        // row.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        var listAdapter = new ListItemAdapter();
        listAdapter.setOnItemClickListener((view, position, item) -> {
            showPolicyDialog(((ListItem) item).getTitle());
        });
        adapter.register(ListItem.class, listAdapter);
        var textAdapter = new TextItemAdapter();
        textAdapter.setOnItemClickListener((view, position, item) -> showToggleDialog());
        adapter.register(TextItem.class, textAdapter);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        var checkableAdapter = new CheckableItemAdapter();
        // Requests the inverse of the row's checked state as shown, rather than reading the state
        // from the view model.
        checkableAdapter.setOnItemClickListener((view, position, item) ->
                viewModel.setEnabled(!((CheckableItem) item).isChecked2()));
        adapter.register(CheckableItem.class, checkableAdapter);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        observeData();
        // Observers are registered before rules are loaded.
        viewModel.loadRules();
    }

    @Override
    public void onHeaderActionCreated(com.valmeno.support.widget.TitleBar header) {
        super.onHeaderActionCreated(header);
        ToolbarTitle.bindTitle(header, getString(ResourceIds.featureTitle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so the same instance is returned across
        // configuration changes.
        viewModel = new ViewModelProvider(this,
                AppAccessor.getViewModelFactory()).get(SiteListViewModel2.class);
    }

}

/*
 * Shows a list with a global toggle, an add-site row and two site sections, all driven by
 * SiteListViewModel. Two LiveData observers each rebuild the whole list from the value that
 * changed plus the view model's current copy of the other value, and submitItems diffs the new
 * list against the adapter's items. Clicks feed back into the view model: the toggle flips the
 * global flag, the add row opens a text dialog, and a site row opens a choice dialog. These
 * dialogs call setPermission or resetSite, whose results come back through the same observers.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class FilterOptionsFragment extends RecyclerListFragment {
    public SiteListViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment, so the same view model survives recreation of the view.
        viewModel = new ViewModelProvider(this, AppServices.getViewModelFactory())
                .get(SiteListViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty, and the first observer emission fills it.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(
                PresetItem.class,
                new ImageAdapter(url -> showItemMenu((String) url)));
        adapter.register(
                SettingItem2.class,
                new SettingItemBinder((vw, position, item) -> showUrlDialog()));
        adapter.register(SectionHeaderItem.class, new SectionHeaderBinder());
        ClickableAdapter toggleAdapter = new ToggleItemAdapter();
        // The new value is the inverse of the row's displayed state, so the shown item supplies
        // the current value.
        toggleAdapter.setClickListener(
                (v, position, item) -> {
                    CheckableItem cb = (CheckableItem) item;
                    viewModel.setGlobalEnabled(!cb.isChecked());
                });
        adapter.register(CheckableItem.class, toggleAdapter);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.b(this, recyclerView);
        observeViewModel();
        // Loading starts only after both observers are attached.
        viewModel.loadSelection();
    }

    @Override
    public void setupToolbar(TitleBar bar) {
        super.setupToolbar(bar);
        DialogUtils.setupTitleWithSearch(bar, getString(ResourceIds.filterTitle));
    }

    private void observeViewModel() {
        // Either observer may fire first; each reads the other value from the view model, so every
        // rebuild combines the latest of both.
        viewModel
                .getEnabledLive()
                .observe(
                        getViewLifecycleOwner(),
                        enabled ->
                                submitItems(
                                        buildItems((Boolean) enabled, viewModel.getSelection()))
                );
        viewModel
                .getSelectionLive()
                .observe(
                        getViewLifecycleOwner(),
                        selection ->
                                submitItems(
                                        buildItems(
                                                viewModel.isGlobalEnabled(), (SiteLists) selection))
                );
    }

    /**
     * Row ids 1 and 2 are the same keys that buildSearchIndex registers. A section is added only
     * for a non-empty list, so a null selection yields just the toggle and the add row.
     */
    private List buildItems(boolean enabled, SiteLists selection) {
        List items = new ArrayList();
        items.add(new CheckableItem(1, getString(ResourceIds.filterTitle), enabled));
        items.add(
                new SettingItem2(
                        2,
                        ResourceIds10.addIcon,
                        ResourceIds.addSiteSummary,
                        getString(ResourceIds.addSiteTitle)));
        if (selection != null) {
            if (selection.getBlocked() != null && !selection.getBlocked().isEmpty()) {
                items.add(new SectionHeaderItem(getString(ResourceIds.blockLabel)));
                for (String site : (List<String>) selection.getBlocked()) {
                    items.add(new PresetItem(site));
                }
            }
            if (selection.getAllowed() != null && !selection.getAllowed().isEmpty()) {
                // The second section's header changes with the global flag.
                String header =
                        getString(
                                enabled ? ResourceIds.allowLabel
                                        : ResourceIds.blockedHeader);
                items.add(new SectionHeaderItem(header));
                for (String site : (List<String>) selection.getAllowed()) {
                    items.add(new PresetItem(site));
                }
            }
        }
        return items;
    }

    private void submitItems(List items) {
        // The diff is computed against the old items before setItems replaces them, then
        // dispatched so only the changed rows update.
        DiffUtil.DiffResult result =
                DiffUtil.calculateDiff(
                        new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    private void showItemMenu(String host) {
        // A null or empty host opens no dialog.
        if (host != null && !host.isEmpty()) {
            DialogBuilder.create(requireContext())
                    .setTitle(ParseUtils.displayName(host))
                    .setSingleChoiceItems(
                            new String[]{
                                    getString(ResourceIds.allowLabel),
                                    getString(ResourceIds.blockLabel)
                            },
                            viewModel.isAllowed(host) ? 0 : 1,
                            (dialog, which, checked) ->
                                    viewModel.setPermission(host, which == 0))
                    .setCheckButtonRes(android.R.string.ok, null)
                    .setNeutralButtonRes(
                            ResourceIds.resetLabel, v -> viewModel.resetSite(host))
                    .show();
        }
    }

    private void showUrlDialog() {
        // The flag is read when the dialog opens, and the new site gets the opposite permission,
        // so with the flag on the entry is stored with false.
        boolean enabled = viewModel.isGlobalEnabled();
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.addSiteTitle)
                .setMessage(
                        enabled
                                ? getString(ResourceIds.globalEnabledMessage)
                                : getString(ResourceIds.globalDisabledMessage))
                .addEditTextHint("", "www.example.com", 1)
                .setCheckButtonRes(
                        android.R.string.ok,
                        (vw, result) -> {
                            String url = result.values[0];
                            // The typed text is normalized before it is stored.
                            url = ParseUtils.normalize(url);
                            viewModel.setPermission(url, !enabled);
                        })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Builds the search entries for this screen, using the same ids 1 and 2 that buildItems gives
     * the toggle and the add row.
     */
    public static List buildSearchIndex(Context context) {
        SearchIndexBuilder builder =
                new SearchIndexBuilder(
                        context,
                        FilterOptionsFragment.class,
                        new int[]{
                                ResourceIds.searchSites,
                                ResourceIds.searchRules,
                                ResourceIds.filterTitle
                        });
        builder.add(1, ResourceIds.filterTitle);
        builder.add(2, ResourceIds.addSiteTitle);
        return builder.build();
    }
}

/*
 * Settings screen that shows a site-list toggle, an add-site action and grouped preset and user
 * site rows in a multi-type RecyclerView, with dialogs that change per-site rules. The view model
 * is obtained in w1 and must exist before V1 wires the adapter, registers observers and calls
 * load. Every change to the enabled flag or to the site lists rebuilds the whole item list from
 * both current values and applies it through a DiffUtil diff. getSearchIndex registers keys 1 and
 * 2, the same ids given to the toggle and add-site rows.
 */
package unnamed;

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
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SearchableSettingsFragment extends RecyclerListFragment {
    public SiteListViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view model is created through the app-wide factory and holds the enabled flag and
        // the site lists this fragment reads.
        this.viewModel = (SiteListViewModel) new ViewModelProvider(this, AppServices.getViewModelFactory()).get(SiteListViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list starts empty. Rows appear only when an observer fires after load.
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        ImageAdapter imageAdapter = new ImageAdapter(host -> onSiteItemClick(this, (String) host));
        // Preset and user site rows are both PresetItem, so a tap on either opens the same
        // site-options dialog for that host.
        this.adapter.register(PresetItem.class, imageAdapter);
        this.adapter.register(ActionItem3.class, new FaviconAdapter(
                (itemView, position, item) -> onActionItemClick(this, itemView, position, (ActionItem3) item)));
        // In this list, MessageException instances serve as section header rows, bound by
        // HeaderBinder.
        this.adapter.register(MessageException.class, new HeaderBinder());
        final ToggleItemAdapter bindingClickAdapter = new ToggleItemAdapter();
        bindingClickAdapter.setOnItemClickListener(
                (itemView, position, item) -> onToggleItemClick(this, itemView, position, (CheckableItem) item));
        this.adapter.register(CheckableItem.class, bindingClickAdapter);
        this.recyclerView.setAdapter(this.adapter);
        SettingsSearchLocator.attach(this, this.recyclerView);
        // Observers are registered before load is requested, so the values that load produces
        // reach them.
        observeViewModel();
        this.viewModel.load();
    }

    public static void onToggleItemClick(SearchableSettingsFragment fragment, View view, int position, CheckableItem checkableItem) {
        // This only writes the inverted checked state to the view model. The row is not changed
        // here.
        fragment.viewModel.setEnabled(!checkableItem.isChecked());
    }

    private void observeViewModel() {
        this.viewModel.getEnabled().g(getViewLifecycleOwner(), enabled -> onEnabledChanged(this, (Boolean) enabled));
        this.viewModel.getSiteLists().g(getViewLifecycleOwner(), lists -> onSiteListsChanged(this, (SiteLists) lists));
    }

    public static void onEnabledChanged(SearchableSettingsFragment fragment, Boolean enabled) {
        // Each observer combines its new value with the other value read back from the view model,
        // so the list always reflects both.
        fragment.updateItems(fragment.buildItems(enabled, fragment.viewModel.getSiteListsValue()));
    }

    public static void onSiteListsChanged(SearchableSettingsFragment fragment, SiteLists siteLists) {
        fragment.updateItems(fragment.buildItems(fragment.viewModel.isEnabled(), siteLists));
    }

    private void updateItems(List<Object> list) {
        // The diff is computed against the adapter's old items before they are replaced. In the
        // other order, the new list would be diffed against itself and no changes would be
        // dispatched.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(this.adapter.getItems(), list));
        this.adapter.setItems(list);
        result.dispatchUpdatesTo(this.adapter);
    }

    private List<Object> buildItems(boolean z, SiteLists siteLists) {
        ArrayList arrayList = new ArrayList();
        String title = getString(ResourceIds7.siteListTitle);
        String summary = z ? getString(ResourceIds7.siteListSummaryOn) : getString(ResourceIds7.siteListSummaryOff);
        // Ids 1 and 2 match the keys that getSearchIndex registers, which ties search results to
        // these rows.
        arrayList.add(new CheckableItem(1, title, summary, z));
        arrayList.add(new ActionItem3(2, ResourceIds10.addIcon, ResourceIds7.addSiteDescription, getString(ResourceIds7.addSiteTitle)));
        // With null site lists, only the toggle and add-site rows appear. A null or empty group
        // adds neither its header nor any rows.
        if (siteLists != null) {
            if (siteLists.getPresetSites() != null && !siteLists.getPresetSites().isEmpty()) {
                arrayList.add(new MessageException(getString(ResourceIds7.presetSitesHeader)));
                for (String str2 : (List<String>) siteLists.getPresetSites()) {
                    arrayList.add(new PresetItem(str2));
                }
            }
            if (siteLists.getUserSites() != null && !siteLists.getUserSites().isEmpty()) {
                String header = getString(ResourceIds7.disabledSitesHeader);
                // The user-site header follows the toggle: enabledSitesHeader when it is on,
                // disabledSitesHeader when it is off.
                if (z) {
                    header = getString(ResourceIds7.enabledSitesHeader);
                }
                arrayList.add(new MessageException(header));
                for (String str3 : (List<String>) siteLists.getUserSites()) {
                    arrayList.add(new PresetItem(str3));
                }
            }
        }
        return arrayList;
    }

    public static void onSiteItemClick(SearchableSettingsFragment fragment, String str) {
        fragment.showSiteOptions(str);
    }

    public static void onActionItemClick(SearchableSettingsFragment fragment, View view, int position, ActionItem3 item) {
        fragment.showEditDialog();
    }

    private void showSiteOptions(String str) {
        // A null or empty host opens no dialog.
        if (str != null && !str.isEmpty()) {
            // Choice 0 means on and choice 1 means off. Index 1 is preselected when getSiteRule
            // returns false, and picking an item stores which == 0 as the new rule.
            DialogBuilder.create(requireContext()).setTitle(ParseUtils.toDisplayName(str))
                    .setSingleChoiceItems(new String[]{getString(ResourceIds7.siteOptionOn), getString(ResourceIds7.siteOptionOff)},
                            !this.viewModel.getSiteRule(str) ? 1 : 0,
                            (view, which, id) -> this.viewModel.setSiteRule(str, which == 0))
                    .setCheckButtonRes(17039370, null)
                    .setNeutralButtonRes(ResourceIds7.remove, view -> this.viewModel.removeSite(str)).show();
        }
    }

    private void showEditDialog() {
        // The flag is captured when the dialog opens. A site added here gets the rule opposite to
        // the toggle at that moment: for example, true when the list is off.
        final boolean isChecked = this.viewModel.isEnabled();
        DialogBuilder builder = DialogBuilder.create(requireContext()).setTitleRes(ResourceIds7.addSiteTitle);
        builder.setMessage(isChecked ? getString(ResourceIds7.addSiteMessageEnabled) : getString(ResourceIds7.addSiteMessageDisabled)).addEditTextHint("", "www.example.com", 1).setCheckButtonRes(17039370, (view, dialog) -> {
            String input = dialog.inputs[0];
            String host = ParseUtils.toHost(input);
            this.viewModel.setSiteRule(host, !isChecked);
        }).setPositiveButtonRes(17039360, null).show();
    }

    public static List getSearchIndex(Context context) {
        // The int array gives the title resources under which these search entries are listed.
        SearchIndexBuilder indexBuilder = new SearchIndexBuilder(context, SearchableSettingsFragment.class, new int[]{ResourceIds7.settingsTitle, ResourceIds7.sectionTitle, ResourceIds7.siteListTitle});
        indexBuilder.addEntry(1, ResourceIds7.siteListTitle);
        indexBuilder.addEntry(2, ResourceIds7.addSiteTitle);
        return indexBuilder.build();
    }

    @Override
    public void buildSearchIndex(TitleBar toolbarMenu) {
        super.buildSearchIndex(toolbarMenu);
        ToolbarTitle.bindTitle(toolbarMenu, getString(ResourceIds7.siteListTitle));
    }
}

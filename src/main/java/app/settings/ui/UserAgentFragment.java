/*
 * Shows the global user agent row, an add-site row and a list of sites that have their own user
 * agent, backed by UserAgentViewModel. The view model is refreshed with the preset list when the
 * view is created and again whenever the fragment is shown after being hidden. Two LiveData
 * observers rebuild and diff the row list on each change. Tapping a site, or adding one, opens a
 * single-choice dialog of presets, stored entries and a custom option. The choice is saved per
 * site, and the custom option leads to a text dialog.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import app.settings3.SettingsData;

import app.ui.UserAgentListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.urlstore.UrlItem;

import app.skin.SkinDrawables;

import app.fragment.ListPageFragment;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import com.drakeet.multitype.MultiTypeAdapter;

import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.UserAgentUtils;
import app.util.ToolbarTitle;

import app.ui.choice.DialogBuilder;

import app.di.AppAccessor;

import app.galvobex.GalvoBexUtils;

public class UserAgentFragment extends ListPageFragment {
    public MultiTypeAdapter adapter;
    public UserAgentViewModel viewModel;

    @Override
    public void onHiddenChanged(boolean f) {
        super.onHiddenChanged(f);
        // Only a change to visible (f false) reloads, so changes made while the fragment was
        // hidden appear when it returns.
        if (!f) {
            loadUa();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());

        var listAdapter = new ListItemAdapter();
        listAdapter.setOnItemClickListener((view, position, item) -> {
            onItemClick(view, position, (ListItem) item);
        });
        adapter.register(ListItem.class, listAdapter);
        var textAdapter = new TextItemAdapter();
        textAdapter.setOnItemClickListener((view1, position1, item1) -> {
            showAddDialog();
        });
        adapter.register(TextItem.class, textAdapter);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        observeData();
        loadUa();
    }

    @Override
    public void onHeaderActionCreated(com.valmeno.support.widget.TitleBar header) {
        super.onHeaderActionCreated(header);
        ToolbarTitle.bindTitle(header, getString(ResourceIds.userAgent));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this,
                AppAccessor.getViewModelFactory()).get(UserAgentViewModel.class);

    }


    private void showAddDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.addSite)
                .setMessageRes(ResourceIds.addSiteHint)
                .addEditTextWithHint("", "www.example.com", 1)
                .setNegativeButtonRes(android.R.string.ok, (dlg, result) -> {
                    // The typed text is encoded and handed straight to the options dialog, so
                    // nothing is stored until a user agent is picked.
                    showUaOptionsDialog(GalvoBexUtils.encodeDomain(result.edits[0]));
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void showUaOptionsDialog(String site) {
        // A blank site, such as one from an empty add dialog, shows no dialog.
        if (site == null || site.isEmpty()) return;

        // Falls back to the global selection, so a site with no override opens with the global
        // user agent checked.
        SettingsData saved = viewModel.findUa(site);

        List<SettingsData> uaList = new ArrayList<>();
        // Rows are ordered presets, then stored entries, then the custom entry, and dialog
        // positions index into this same list.
        uaList.addAll(UserAgentUtils.buildPresetList(requireContext()));
        uaList.addAll(viewModel.getDefaultUas());
        // -999 is the entry for a custom user agent
        uaList.add(SettingsData.createTyped(-999, getString(ResourceIds.customUserAgent), null));
        String[] items = new String[uaList.size()];
        int checked = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = uaList.get(i).getKey();
            // Matching is by id. When nothing matches, checked stays -1 and no item is
            // preselected.
            if (saved.getId() == uaList.get(i).getId()) checked = i;
        }

        // Delete drops the site's override through removeUa, and OK only closes the dialog, since
        // choices are saved when picked.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatLabel(site))
                .setSingleChoiceItems(items, checked, (d, which, position, id) -> {
                    // Picking custom defers saving to the text dialog, while any other pick is
                    // saved at once.
                    if (uaList.get(position).getId() == -999) {
                        showCustomDialog(site);
                    } else {
                        viewModel.saveUa(site, uaList.get(position));
                    }
                })
                .setNegativeButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.delete, view -> viewModel.removeUa(site))
                .show();
    }

    public static List createSearchItems(Context context) {
        final int[] path = {ResourceIds.settingsTitle, ResourceIds.sectionTitle, ResourceIds.userAgent};
        var builder = new SearchItemBuilder(context, UserAgentFragment.class, path);
        // Extra keywords let search find the first row by common names for a user agent.
        builder.addWithKeywords(0x01, ResourceIds.userAgent, "UA", "user agent", "浏览器标识");
        builder.addWithKeywords(0x02, ResourceIds.addSite);
        return builder.getItems();
    }

    private void observeData() {
        // Each observer reads the other value from the view model, so whichever fires rebuilds the
        // list from both current values.
        viewModel.getSelectedLive().observe(getViewLifecycleOwner(), ua ->
                updateList(buildItems(ua, viewModel.getItems())));

        viewModel.getItemsLive().observe(getViewLifecycleOwner(), uaList ->
                updateList(buildItems(viewModel.getSelected(), uaList)));
    }

    private void loadUa() {
        viewModel.refresh(UserAgentUtils.buildPresetList(requireContext()));
    }

    private void onItemClick(View v, int pos, ListItem item) {
        // Id 1 is the global user agent row. Every other ListItem here is a site row whose title
        // is the site.
        if (item.getId() == 0x01) {
            FragmentUtils.open(this, UserAgentListFragment.class);
        } else {
            showUaOptionsDialog(item.getTitle());
        }
    }

    private void updateList(List<Object> list) {
        // The diff is computed against the old items before setItems replaces them.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        diff.dispatchUpdatesTo(adapter);
    }

    public final List<Object> buildItems(SettingsData selectedUa, List<UrlItem> items) {
        List<Object> list = new ArrayList<>();
        // The global row shows the selected entry's key as its summary, or nothing before refresh
        // has selected one.
        list.add(new ListItem(0x01, getString(ResourceIds.userAgent), selectedUa == null ? null : selectedUa.getKey()));
        list.add(new TextItem(0x02, getString(ResourceIds.addSite),
                SkinDrawables.getDrawable(requireContext(), DrawableRes.tint, ResourceIds.icAdd)));

        // With no per-site overrides, the custom-sites header is left out.
        if (items == null || items.isEmpty()) {
            return list;
        }

        list.add(new HeaderItem(getString(ResourceIds.customSites)));
        for (UrlItem ua : items) {
            // Rows show the site URL with the entry's title and use the item's hash as their id.
            list.add(new ListItem(ua.hashCode(), ua.getUrl(), ua.getTitle()));
        }
        return list;
    }

    public final void showCustomDialog(final String site) {
        // Uses a null default, unlike findUa, so the field starts empty for a site with no
        // override and otherwise holds that site's saved content.
        SettingsData saved = viewModel.findUaOr(site, null);
        String customUa = saved == null ? null : saved.getContent();

        // Taps outside do not dismiss this dialog, so typed text is not lost.
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.customUserAgent)
                .setCanceledOnTouchOutside(false)
                .addEditTextWithHint(customUa, getString(ResourceIds.userAgent), 3)
                .setNegativeButtonRes(android.R.string.ok, (dlg, result) -> {
                    if (com.valmeno.support.utils.ColorUtils.isAnyEmpty(result.edits, 1)) return;
                    String ua = result.edits[0];
                    // The typed text becomes both the key and the content of a record with the
                    // custom id -999.
                    viewModel.saveUa(site, SettingsData.createTyped(-999, ua, ua));
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

}

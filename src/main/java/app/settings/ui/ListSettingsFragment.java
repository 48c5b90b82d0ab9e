/*
 * Shows a per-site list setting as one scrolling page: a mode row, an add-site row, then the
 * stored sites split into two headed groups. onCreate obtains the SiteListViewModel. onViewCreated
 * registers item binders, attaches observers and then triggers the load. Each emission of either
 * LiveData rebuilds the whole row list from the new value plus the other stream's current value,
 * and submitItems diffs that list in. Row clicks open dialogs that only call view model methods,
 * and the page refreshes through the same observers.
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

import app.di.AppAccessor;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import app.storage.WebSettingsFlags;

import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ToolbarTitle;

import app.galvobex.GalvoBexUtils;

import com.valmeno.support.widget.TitleBar;

import app.ui.choice.DialogBuilder;

public class ListSettingsFragment extends ListPageFragment {

    /**
     * Starts empty and is replaced wholesale by submitItems; its current items are always the old
     * side of each diff.
     */
    public MultiTypeAdapter adapter;
    public SiteListViewModel viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder<ListItem, ?> listItemItemBinder = new ListItemAdapter();
        // The mode row and the site rows are all ListItem, so this one listener serves both and
        // showModeDialog tells them apart by id.
        listItemItemBinder.setOnItemClickListener((itemView, pos, item) -> {
            showModeDialog(itemView, pos, (ListItem) item);
        });
        adapter.register(ListItem.class, listItemItemBinder);
        ItemBinder<TextItem, ?> textItemItemBinder = new TextItemAdapter();
        textItemItemBinder.setOnItemClickListener((itemView, pos, item) -> {
            showAddUrlDialog();
        });
        adapter.register(TextItem.class, textItemItemBinder);
        ItemBinder<HeaderItem, ?> headerItemItemBinder = new HeaderItemAdapter();
        adapter.register(HeaderItem.class, headerItemItemBinder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        // Observers are attached before loading so that the values loadRules publishes reach them
        // and build the first full list.
        observeData();
        viewModel.loadRules();
    }

    /**
     * Id 1 is the mode row built in maybeAddStatusToSetting. Any other ListItem is a site row
     * whose title is its URL, so it opens the per-site dialog instead.
     */
    private void showModeDialog(View someView, int position, ListItem item) {
        int id = item.getId();
        if (id != 1) {
            showSiteOptionsDialog(item.getTitle());
            return;
        }
        WebSettingsFlags status = viewModel.getSettings();
        // Without loaded settings there is no current mode to preselect, so no dialog opens.
        if (status == null) {
            return;
        }
        // Choice indexes 0, 1 and 2 mean on, off and forced; both the preselection and the click
        // handler below depend on this order.
        String[] modes = {
                getString(ResourceIds.listModeOn),
                getString(ResourceIds.listModeOff),
                getString(ResourceIds.listModeForced)
        };
        // Forced is tested first, so it wins over enabled; with neither flag set the dialog starts
        // on off (index 1).
        int selected = 1;
        if (status.isListForced()) {
            selected = 2;
        } else if (status.isListEnabled()) {
            selected = 0;
        }
        int finalSelected = selected;
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.listSettingsTitle))
                .setSingleChoiceItems(
                        modes,
                        selected,
                        (parent, choiceView, which, rowId) -> {
                            // Picking the mode that is already current writes nothing.
                            if (which == finalSelected) {
                                return;
                            }
                            // Index 0 gives forced=false and enabled=true, index 2 gives both
                            // true, and index 1 gives both false. Forced mode therefore also keeps
                            // the enabled flag set.
                            boolean foreverAllowed = which == 2;
                            boolean temporaryAllowed = which != 1;
                            viewModel.updateSettings(foreverAllowed, temporaryAllowed);
                        }
                )
                .show();
    }

    private void showAddUrlDialog() {
        boolean blocked = viewModel.isGlobalEnabled();
        // The OK label sits in the negative-button slot and performs the add, while the positive
        // slot holds Cancel with no action.
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.addSite)
                .setMessageText(getString(blocked ? ResourceIds.addSiteMessageEnabled : ResourceIds.addSiteMessageDisabled))
                .addEditTextWithHint("", "www.example.com", 1)
                .setNegativeButtonRes(android.R.string.ok, (dialogView, result) -> {
                    // The input is Punycode-encoded here; setRule then normalizes it before storing.
                    String url = GalvoBexUtils.encodeDomain(result.edits[0]);
                    // The global flag is read again at click time, and the new site is stored with
                    // its opposite: with the flag on the site gets false, and with it off the site
                    // gets true.
                    viewModel.setRule(url, !viewModel.isGlobalEnabled());
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void showSiteOptionsDialog(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Index 0 is preselected when isRuleEnabled reports true and index 1 otherwise. Picking 0
        // stores true and picking 1 stores false through setRule, delete drops the rule via
        // removeRule, and OK only closes the dialog.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatLabel(url))
                .setSingleChoiceItems(
                        new String[]{
                                getString(ResourceIds.siteOptionAllow),
                                getString(ResourceIds.listOptionDeny)
                        },
                        viewModel.isRuleEnabled(url) ? 0 : 1, (parent, choiceView, which, rowId) -> {
                            boolean elseWhere = which == 0;
                            viewModel.setRule(url, elseWhere);
                        })
                .setNegativeButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.delete, buttonView -> {
                    viewModel.removeRule(url);
                })
                .show();
    }

    /**
     * Builds this page's settings-search entries under a three-level path; ids 1 and 2 are the
     * same ids buildItems gives the mode row and the add-site row.
     */
    public static List buildSearchIndex(Context context) {
        int[] path = {ResourceIds.searchPathRoot, ResourceIds.searchPathSection, ResourceIds.listSettingsTitle};
        SearchItemBuilder builder = new SearchItemBuilder(context, ListSettingsFragment.class, path);
        builder.addWithKeywords(1, ResourceIds.listSettingsTitle);
        builder.addWithKeywords(2, ResourceIds.addSite);
        return builder.getItems();
    }

    private void observeData() {
        // Settings changed, so rebuild with the current rule set. loadRules publishes the settings
        // before it assigns ruleSet, so this rebuild can see null and show only the top two rows.
        viewModel.getSettingsLive().observe(getViewLifecycleOwner(), item -> {
            List combined = buildItems(
                    item,
                    viewModel.getRuleSet()
            );
            submitItems(combined);
        });
        // Rules changed, so rebuild with the latest published settings; when these are null the
        // mode row has no status line.
        viewModel.getRulesLive().observe(getViewLifecycleOwner(), item -> {
            List combined = buildItems(
                    viewModel.getSettings(),
                    item
            );
            submitItems(combined);
        });
    }

    /**
     * Rows come in a fixed order: the mode row (id 1), the add-site row (id 2), then group one and
     * group zero, each under its own header and only when non-empty. Site rows use the URL's
     * String hashCode as their id.
     */
    public final List buildItems(WebSettingsFlags status, UrlPartition sites) {
        List list = new ArrayList<>();
        maybeAddStatusToSetting(status, list);
        list.add(new TextItem(
                2,
                getString(ResourceIds.addSite),
                SkinDrawables.getDrawable(
                        requireContext(),
                        DrawableRes.addIcon,
                        ResourceIds.addSiteIconLabel
                )
        ));
        if (sites == null) {
            return list;
        }
        if (sites.getGroupOne() != null && !sites.getGroupOne().isEmpty()) {
            list.add(new HeaderItem(getString(ResourceIds.listDisabledLabel)));
            for (String item : (List<String>) sites.getGroupOne()) {
                list.add(new ListItem(
                        item.hashCode(),
                        item
                ));
            }
        }
        if (sites.getGroupZero() != null && !sites.getGroupZero().isEmpty()) {
            // The default label is used only when settings exist with both enabled and forced off;
            // null settings, or either flag on, select the alternate label.
            list.add(new HeaderItem(getString(maybeAddStatusToRule(status) ? ResourceIds.siteSectionDefault
                    : ResourceIds.siteSectionAlternate)));
            for (String item : (List<String>) sites.getGroupZero()) {
                list.add(new ListItem(
                        item.hashCode(),
                        item
                ));
            }
        }
        return list;
    }

    private void maybeAddStatusToSetting(WebSettingsFlags status, List list) {
        if (status == null) {
            list.add(new ListItem(
                    1,
                    getString(ResourceIds.listSettingsTitle)
            ));
        } else {
            list.add(new ListItem(
                    1,
                    getString(ResourceIds.listSettingsTitle),
                    getStatusText(
                            status.isListEnabled(),
                            status.isListForced()
                    )
            ));
        }
    }

    /**
     * True only for known settings with both the enabled and forced flags off, which is the off
     * mode in showModeDialog.
     */
    private boolean maybeAddStatusToRule(WebSettingsFlags status) {
        return status != null && !status.isListEnabled() && !status.isListForced();
    }

    /**
     * Callers pass the enabled flag first and the forced flag second. Forced wins: (true, true)
     * and (false, true) both give the forced label, (true, false) gives the enabled label, and
     * (false, false) gives the disabled label, the same string used for the group-one header.
     */
    public final String getStatusText(boolean regional, boolean temporary) {
        String statusVal = null;
        if (temporary) {
            statusVal = getString(ResourceIds.listForcedLabel);
        } else if (regional) {
            statusVal = getString(ResourceIds.listEnabledLabel);
        } else {
            statusVal = getString(ResourceIds.listDisabledLabel);
        }
        return statusVal;
    }

    /**
     * The diff must be computed while the adapter still holds the old list, and the new list must
     * be set before dispatching so that rebound rows read the new items; swapping these steps
     * would diff the new list against itself.
     */
    private void submitItems(List entryList) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ItemDiffCallback(adapter.getItems(), entryList)
        );
        adapter.setItems(entryList);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and built through the app-wide factory; onViewCreated
        // dereferences viewModel, and the fragment lifecycle runs onCreate first.
        viewModel = new ViewModelProvider(
                this,
                AppAccessor.getViewModelFactory()
        ).get(SiteListViewModel.class);
    }

    @Override
    public void onHeaderActionCreated(TitleBar actionBar) {
        super.onHeaderActionCreated(actionBar);
        ToolbarTitle.bindTitle(actionBar, getString(ResourceIds.listSettingsTitle));
    }
}

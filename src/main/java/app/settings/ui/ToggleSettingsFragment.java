/*
 * Shows a per-site setting backed by FilterViewModel: a checkable global row with a summary line,
 * an add-site row, then the stored sites in two headed groups. onCreate obtains the view model,
 * and onViewCreated registers binders for four row types, attaches observers and then calls load.
 * Each emission of the enabled flag or the rule set rebuilds the full list with the other's
 * current value, and submitItems diffs it in. Dialogs only call view model methods, and the page
 * refreshes through the observers.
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

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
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

public class ToggleSettingsFragment extends ListPageFragment {

    public MultiTypeAdapter adapter;
    public FilterViewModel viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder<ListItem, ?> listItemItemBinder = new ListItemAdapter();
        listItemItemBinder.setOnItemClickListener((itemView, pos, item) -> {
            // Every ListItem on this page is a site row whose title is its URL.
            String url = ((ListItem) item).getTitle();
            showSiteOptionsDialog(url);
        });
        adapter.register(ListItem.class, listItemItemBinder);
        ItemBinder<TextItem, ?> textItemItemBinder = new TextItemAdapter();
        // The only TextItem is the add-site row.
        textItemItemBinder.setOnItemClickListener((itemView, pos, item) -> {
            showToggleDialog();
        });
        adapter.register(TextItem.class, textItemItemBinder);
        ItemBinder<HeaderItem, ?> headerItemItemBinder = new HeaderItemAdapter();
        adapter.register(HeaderItem.class, headerItemItemBinder);
        ItemBinder<CheckableItem, ?> checkableItemAdapterItemBinder = new CheckableItemAdapter();
        checkableItemAdapterItemBinder.setOnItemClickListener((itemView, pos, item) -> {
            // Requests the opposite of the state the row currently shows rather than reading the
            // flag from the view model.
            viewModel.setEnabled(!((CheckableItem) item).isChecked2());
        });
        adapter.register(CheckableItem.class, checkableItemAdapterItemBinder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        // Observers are attached first, then load runs, so the loaded values reach them.
        observeData();
        viewModel.load();
    }

    private void showToggleDialog() {
        // The flag is captured when the dialog opens, and the OK handler uses that snapshot even
        // if the flag changes meanwhile. The added site is stored with the opposite value: with
        // the flag on it gets false.
        boolean prevStatus = viewModel.isEnabled();
        // OK sits in the negative slot and performs the add; Cancel in the positive slot does
        // nothing.
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.addSite)
                .setMessageText(getString(prevStatus ? ResourceIds.toggleAddMessageEnabled : ResourceIds.toggleAddMessageDisabled))
                .addEditTextWithHint("", "www.example.com", 1)
                .setNegativeButtonRes(android.R.string.ok, (dialogView, result) -> {
                    // The input is Punycode-encoded before the view model receives it.
                    String url = GalvoBexUtils.encodeDomain(result.edits[0]);
                    viewModel.setRule(url, !prevStatus);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void showSiteOptionsDialog(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // isAllowed decides the preselection. Index 0 maps to setRule(url, true) and index 1 to
        // false, delete calls remove, and OK only closes the dialog.
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatLabel(url))
                .setSingleChoiceItems(
                        new String[]{
                                getString(ResourceIds.siteOptionAllow),
                                getString(ResourceIds.toggleOptionDeny)
                        },
                        viewModel.isAllowed(url) ? 0 : 1, (parent, choiceView, which, rowId) -> {
                            boolean allowed = which == 0;
                            viewModel.setRule(url, allowed);
                        })
                .setNegativeButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.delete, buttonView -> {
                    viewModel.remove(url);
                })
                .show();
    }

    /**
     * Search ids 1 and 2 are the ids buildItems gives the toggle row and the add-site row.
     */
    public static List buildSearchIndex(Context context) {
        int[] path = {ResourceIds.searchPathRoot, ResourceIds.searchPathSection, ResourceIds.toggleSettingsTitle};
        SearchItemBuilder builder = new SearchItemBuilder(context, ToggleSettingsFragment.class, path);
        builder.addWithKeywords(1, ResourceIds.toggleSettingsTitle);
        builder.addWithKeywords(2, ResourceIds.addSite);
        return builder.getItems();
    }

    private void observeData() {
        // The flag arrives boxed and is unboxed here. The rules come from the view model's current
        // value, and when that is null only the top two rows are built.
        viewModel.getEnabledData().observe(getViewLifecycleOwner(), item -> {
            List combined = buildItems(
                    (boolean) item,
                    viewModel.getRules()
            );
            submitItems(combined);
        });
        // Rules changed, so pair them with the enabled flag read back from the view model.
        viewModel.getRulesData().observe(getViewLifecycleOwner(), item -> {
            List combined = buildItems(
                    viewModel.isEnabled(),
                    (UrlPartition) item
            );
            submitItems(combined);
        });
    }

    /**
     * Rows: a checkable toggle (id 1) whose checked state and summary both follow globalBlocked,
     * and the add-site row (id 2). Then come group one and group zero, each under its own header
     * only if non-empty, with the URL's String hashCode as each site row's id.
     */
    private List buildItems(boolean globalBlocked, UrlPartition ruleSet) {
        List list = new ArrayList<>();
        list.add(new CheckableItem(
                1,
                getString(ResourceIds.toggleSettingsTitle),
                getString(globalBlocked ? ResourceIds.toggleSummaryEnabled : ResourceIds.toggleSummaryDisabled),
                globalBlocked
        ));
        list.add(new TextItem(
                2,
                getString(ResourceIds.addSite),
                SkinDrawables.getDrawable(
                        requireContext(),
                        DrawableRes.addIcon,
                        ResourceIds.addSiteIconLabel
                )
        ));
        // Before the rules are loaded, only the two top rows appear.
        if (ruleSet == null) {
            return list;
        }
        if (ruleSet.getGroupOne() != null && !ruleSet.getGroupOne().isEmpty()) {
            list.add(new HeaderItem(getString(ResourceIds.toggleSectionHeader)));
            for (String item : (List<String>) ruleSet.getGroupOne()) {
                list.add(new ListItem(
                        item.hashCode(),
                        item
                ));
            }
        }
        if (ruleSet.getGroupZero() != null && !ruleSet.getGroupZero().isEmpty()) {
            // With the global flag on, group zero is headed by the alternate section label;
            // otherwise it gets the default label.
            list.add(new HeaderItem(getString(globalBlocked ? ResourceIds.siteSectionAlternate : ResourceIds.siteSectionDefault)));
            for (String item : (List<String>) ruleSet.getGroupZero()) {
                list.add(new ListItem(
                        item.hashCode(),
                        item
                ));
            }
        }
        return list;
    }

    /**
     * Diff against the adapter's old items before replacing them, then dispatch; setting the items
     * first would diff the new list against itself.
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
        // onViewCreated relies on this field, and the lifecycle runs onCreate before it.
        viewModel = new ViewModelProvider(
                this,
                AppAccessor.getViewModelFactory()
        ).get(FilterViewModel.class);
    }

    @Override
    public void onHeaderActionCreated(TitleBar actionBar) {
        super.onHeaderActionCreated(actionBar);
        ToolbarTitle.bindTitle(actionBar, getString(ResourceIds.toggleSettingsTitle));
    }
}

/*
 * Shows a settings page with a three-valued default mode and per-site overrides grouped by mode,
 * backed by ModeSettingsViewModel and its UrlIndex. Two observers rebuild the full list when the
 * mode or the index changes, and submitList diffs it into the adapter. The row with id 1 opens the
 * default-mode chooser, the add row opens a URL dialog, and every other ListItem opens a per-site
 * chooser with a remove button. Dialog indexes 0, 1 and 2 map to modes 1, 2 and 3 through
 * modeToIndex and indexToMode.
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

import app.urlstore.UrlIndex;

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

import app.util.ToolbarTitle;

import app.di.AppAccessor;

import app.galvobex.GalvoBexUtils;

import app.ui.choice.DialogBuilder;

import com.valmeno.support.widget.TitleBar;

public class ModeSettingsFragment extends ListPageFragment {

    public ModeSettingsViewModel viewModel;
    public MultiTypeAdapter adapter;

    
    private List buildItems(int mode, UrlIndex filter) {
        List items = new ArrayList<>();
        // Modes 3 and 2 each have their own summary. Any other value, including 1, uses the mode
        // one summary.
        String modeDesc = mode == 3?
                getString(ResourceIds.modeThreeSummary):
                getString(mode == 2?
                        ResourceIds.modeTwoSummary: ResourceIds.modeOneSummary);
        // onItemClick uses id 1 to tell the default-mode row apart from site rows.
        items.add(new ListItem(1, getString(ResourceIds.modeSettingsTitle), modeDesc));
        items.add(new TextItem(2, getString(ResourceIds.addSite),
                SkinDrawables.getDrawable(requireContext(), DrawableRes.addIcon, ResourceIds.addSiteIconOption)));

        if (filter != null) {
            // Mode-2 sites come first, under their own header.
            List<String> groupTwo = filter.getGroup(2);
            if (!groupTwo.isEmpty()) {
                items.add(new HeaderItem(getString(ResourceIds.modeTwoHeader)));
                for (String url : groupTwo) {
                    items.add(new ListItem(url.hashCode(), url));
                }
            }
            List<String> groupThree = filter.getGroup(3);
            List<String> groupOne = filter.getGroup(1);
            // Modes 3 and 1 share one section, and mode-3 rows carry the mode three label as a
            // subtitle. Example: with the default at 2 and one site in mode 1, the section shows
            // exceptionsHeader followed by that site.
            if (!groupThree.isEmpty() || !groupOne.isEmpty()) {
                // The header reads the view model's current mode. When called from the observers,
                // that equals the mode argument.
                items.add(new HeaderItem(viewModel.getMode() != 2? getString(ResourceIds.otherModesHeader): getString(ResourceIds.exceptionsHeader)));
                for (String url : groupThree) {
                    items.add(new ListItem(url.hashCode(), url, getString(ResourceIds.modeThreeLabel)));
                }
                for (String url : groupOne) {
                    items.add(new ListItem(url.hashCode(), url));
                }
            }
        }
        return items;
    }

    
    /**
     * Each observer rebuilds from its new value and reads the other half from the view model. Both
     * stop when the view lifecycle ends.
     */
    private void observeViewModel() {
        viewModel.getModeLive().observe(getViewLifecycleOwner(), mode -> {
            submitList(buildItems((Integer) mode, viewModel.getFilter()));
        });

        viewModel.getFilterLive().observe(getViewLifecycleOwner(), filter -> {
            submitList(buildItems(viewModel.getMode(), (UrlIndex) filter));
        });
    }

    private void onItemClick(View view, int position, ListItem item) {
        // Every row whose id is not 1, site rows included, opens the per-site menu.
        if (item.getId() != 1) {
            showItemMenu(item.getTitle());
        } else {
            // Show mode selector
            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds.modeSettingsTitle)
                    .setSingleChoiceItems(new String[]{getString(ResourceIds.modeOneLabel), getString(ResourceIds.modeTwoLabel), getString(ResourceIds.modeThreeLabel)},
                            modeToIndex(viewModel.getMode()),
                            (parent, clicked, which, id) -> {
                        // A pick is saved at once. setDefaultMode sets modeLive again, and the
                        // list is rebuilt.
                        viewModel.setDefaultMode(indexToMode(which));
                    }).show();
        }
    }

    
    private void showItemMenu(String title) {
        if (title == null || title.isEmpty()) return;
        // A site with no mode of its own shows the default mode, which is passed as the fallback.
        int currentMode = viewModel.getModeFor(title);
        DialogBuilder.create(requireContext())
                .setTitle(GalvoBexUtils.formatLabel(title))
                .setSingleChoiceItems(new String[]{getString(ResourceIds.modeOneLabel),
                                getString(ResourceIds.modeTwoLabel),
                                getString(ResourceIds.modeThreeLabel)},
                        modeToIndex(currentMode), (parent, view, which, id) -> {
                            // A choice is saved as soon as it is tapped; OK only closes the
                            // dialog.
                            viewModel.setSiteMode(title, indexToMode(which));
                        })
                .setPositiveButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds.removeLabel, (view) -> {
                    // Remove drops the site from the index and sets its stored level to 0.
                    viewModel.clearSite(title);
                }).show();
    }

    
    private void showEditDialog() {
        DialogBuilder dialogBuilder =
                DialogBuilder.create(requireContext()).setTitle(getString(ResourceIds.addSite))
                .setMessageText(viewModel.getMode() != 2? getString(ResourceIds.addSiteModeHint): getString(ResourceIds.addSiteModeHintTwo))
                .addEditTextWithHint("", "www.example.com", 1)
                .setPositiveCallbackRes(android.R.string.ok, (view, res) -> {
                    // The domain is Punycode-encoded here, and setSiteMode normalizes it again.
                    String url = GalvoBexUtils.encodeDomain(res.edits[0]);
                    // A checked box picks mode 3, otherwise mode 1 when the default is 2, else mode 2
                    int newMode = res.checked? 3:
                            viewModel.getMode() == 2? 1: 2;
                    // Example: with the default at 1 the site gets mode 2; with the default at 2
                    // and the box checked it gets mode 3.
                    viewModel.setSiteMode(url, newMode);
                }).setNegativeButtonRes(android.R.string.cancel, null);
        // The mode-3 checkbox appears only when the default is 2.
        if (viewModel.getMode() == 2) {
            dialogBuilder.setCheckBoxRes(ResourceIds.modeThreeLabel, false);
        }
        dialogBuilder.show();
    }

    private int modeToIndex(int mode) {
        // Any mode other than 2 or 3, including 0, selects index 0, which is mode 1.
        return switch (mode) {
            case 2 -> 1;
            case 3 -> 2;
            default -> 0;
        };
    }

    public final int indexToMode(int index) {
        // The inverse of modeToIndex for indexes 0 to 2. Any other index gives mode 1.
        return index == 2 ? 3 : (index == 1 ? 2 : 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the fragment, so the loaded index outlives a recreated view.
        viewModel = new ViewModelProvider(this,
                AppAccessor.getViewModelFactory()).get(ModeSettingsViewModel.class);
    }

    /**
     * The diff is computed against the old adapter list before setItems swaps it out.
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
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ListItemAdapter itemBinder = new ListItemAdapter();
        // All ListItem rows, the mode row included, go through onItemClick.
        itemBinder.setOnItemClickListener((v, position, obj) -> {
            ListItem item = (ListItem) obj;
            onItemClick(v, position, item);
        });
        adapter.register(ListItem.class, itemBinder);

        TextItemAdapter embedBinder = new TextItemAdapter();
        embedBinder.setOnItemClickListener((v, position, obj) -> showEditDialog());
        adapter.register(TextItem.class, embedBinder);

        HeaderItemAdapter headerBinder = new HeaderItemAdapter();
        adapter.register(HeaderItem.class, headerBinder);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);

        // The observers are attached before load so they receive the values it sets.
        observeViewModel();
        viewModel.load();
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerTitleBar) {
        super.onHeaderActionCreated(headerTitleBar);
        ToolbarTitle.bindTitle(headerTitleBar, getString(ResourceIds.modeSettingsTitle));
    }

    /**
     * Registers the mode row and the add row under ids 1 and 2, matching the ids buildItems gives
     * those rows.
     */
    public static List createSearchItems(Context context) {
        int[] excludeIds = {
                ResourceIds.settingsPathRoot,
                ResourceIds.settingsPathSection,
                ResourceIds.modeSettingsTitle
        };
        SearchItemBuilder builder =
                new SearchItemBuilder(context, ModeSettingsFragment.class, excludeIds);
        builder.addWithKeywords(1, ResourceIds.modeSettingsTitle);
        builder.addWithKeywords(2, ResourceIds.addSite);

        return builder.getItems();
    }
}

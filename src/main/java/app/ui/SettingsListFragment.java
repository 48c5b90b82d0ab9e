/*
 * Shows a three-row settings list (engine, flags, order) whose summaries come from
 * WebViewSettings. onViewCreated reads the preferences and wires the RecyclerView with an
 * initially empty MultiTypeAdapter. It then calls loadSubtitle, which resolves the region label
 * off the main thread and only then builds the rows. Clicks on rows 1 and 3 open other fragments.
 * A click on row 2 opens a multi-choice dialog that writes a bitmask back to settings and rebuilds
 * the rows. Every refresh goes through updateItems, which diffs the new rows against the adapter's
 * current ones.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.di.AppAccessor;

import app.fragment.ListPageFragment;

import app.lifecycle.LifecycleProvider;

import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;

import logging.Logger;

import com.drakeet.multitype.MultiTypeAdapter;

import app.resources.ids.ResourceIds;

import io.reactivex.rxjava3.core.Single;
import app.rx.android.MainThreadSchedulers;

import app.scheduler.AppSchedulers;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;

import app.ui.choice.DialogBuilder;

import app.util.RegionHelper;
import app.util.ToolbarTitle;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class SettingsListFragment extends ListPageFragment {

    /**
     * Assigned in onViewCreated and read by loadSubtitle, buildItems and the dialog, so those must
     * run after the view exists.
     */
    public WebViewSettings settings;
    /**
     * Region label used as the engine row's summary; it stays null until the first loadSubtitle
     * result arrives.
     */
    public String subtitle;
    /**
     * Null until onViewCreated, which is why updateItems checks it before diffing.
     */
    public MultiTypeAdapter adapter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-resolve the region label each time the fragment becomes visible again, so the engine
        // summary matches the current region setting.
        if (!hidden) {
            loadSubtitle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessor.getPreferences();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty; the first rows only appear when loadSubtitle delivers, so the list is
        // blank until the region label resolves.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ListItemAdapter itemAdapter = new ListItemAdapter();
        itemAdapter.setClickListener((view1, position, item) -> onItemSelected((ListItem) item));
        adapter.register(ListItem.class, itemAdapter);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        loadSubtitle();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.listPageTitle));
    }

    /**
     * Entry ids 1, 2 and 3 are the same ids that buildItems gives the rows and that onItemSelected
     * switches on.
     */
    public static List buildSearchEntries(Context context) {
        int[] keywords = new int[]{ResourceIds.settingsKeyword, ResourceIds.listPageTitle};
        SearchItemBuilder builder = new SearchItemBuilder(context, SettingsListFragment.class, keywords);
        builder.addWithKeywords(1, ResourceIds.engineTitle);
        builder.addWithKeywords(2, ResourceIds.flagsTitle);
        builder.addWithKeywords(3, ResourceIds.orderTitle);
        return builder.getItems();
    }

    public final void loadSubtitle() {
        // The lookup runs on the io scheduler, its result is delivered on the main thread, and the
        // subscription is tied to the view lifecycle owner through LifecycleProvider.scope.
        Single.fromCallable(() -> RegionHelper.getRegionLabel(requireContext(), settings.getRegion()))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.scope(getViewLifecycleOwner()))
                .subscribe(label -> {
                    subtitle = label;
                    updateItems(buildItems());
                }, e -> {
                    // On failure the error is only logged, subtitle keeps its old value and the
                    // list is not rebuilt.
                    Logger.log(e);
                });
    }

    private List buildItems() {
        List items = new ArrayList<>();
        items.add(new ListItem(1, getString(ResourceIds.engineTitle), subtitle));
        String[] contentValues = new String[]{
                getString(ResourceIds.optionBit0),
                getString(ResourceIds.optionBit1),
                getString(ResourceIds.optionBit2),
                getString(ResourceIds.optionBit3),
                getString(ResourceIds.engineTitle),
                getString(ResourceIds.optionBit5)
        };
        StringBuilder sb = new StringBuilder();
        // Each of the low six bits selects the label at the same index, joined with '/'. For
        // example, 5 (binary 101) gives "optionBit0/optionBit2", and bits above 5 are ignored.
        int readModeField = settings.getFlagBits();
        // each set bit i selects contentValues[i]
        for (int i = 0; i < 6; i++) {
            if ((1 << i & readModeField) != 0) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(contentValues[i]);
            }
        }
        // If no bit is set, the summary is null rather than an empty string.
        items.add(new ListItem(2, getString(ResourceIds.flagsTitle), sb.length() > 0 ? sb.toString() : null));
        boolean enabled = settings.getDarkModeFlags().isEnabled();
        items.add(new ListItem(3, getString(ResourceIds.orderTitle), getString(enabled ? ResourceIds.stateEnabled : ResourceIds.stateDisabled)));
        return items;
    }

    private void onItemSelected(ListItem item) {
        // Ids other than 1 to 3 fall through and do nothing.
        switch (item.getId()) {
            case 1:
                FragmentUtils.open(this, EngineListFragment.class);
                break;
            case 2:
                showMultiChoiceDialog();
                break;
            case 3:
                FragmentUtils.open(this, SettingsOrderFragment.class);
                break;
        }
    }

    private void showMultiChoiceDialog() {
        String[] titles = new String[]{
                getString(ResourceIds.optionBit0),
                getString(ResourceIds.optionBit1),
                getString(ResourceIds.optionBit2),
                getString(ResourceIds.optionBit3),
                getString(ResourceIds.engineTitle),
                getString(ResourceIds.optionBit5)
        };
        int showAtStartMask = settings.getFlagBits();
        // At most six indices are written because the loop covers bits 0 to 5, so only the first
        // `selected` slots matter.
        int[] buff = new int[10];
        int selected = 0;
        // Turns the mask into preselected indices. For a mask of 5, buff starts with 0, 2,
        // selected ends at 2, and copyOf passes {0, 2}.
        for (int i = 0; i < 6; i++) {
            if ((1 << i & showAtStartMask) != 0) {
                buff[selected++] = i;
            }
        }
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.flagsTitle))
                .setMessageText(getString(ResourceIds.flagsMessage))
                .setMultiChoiceItems(titles, Arrays.copyOf(buff, selected))
                .setNegativeButtonRes(android.R.string.ok, (dialog, result) -> {
                    int mask = 0;
                    // A null or empty selection leaves mask at 0, which clears every flag.
                    if (result.selected != null && result.selected.length > 0) {
                        for (int sel : result.selected) {
                            // Rebuilds the mask from the chosen indices. Choosing {1, 3} gives 2 +
                            // 8 = 10.
                            mask += 1 << sel;
                        }
                    }
                    settings.setFlags(mask);
                    // Applied only after the new flags are stored, so it works from the saved
                    // value.
                    DarkModeFlags.getInstance().apply(true);
                    updateItems(buildItems());
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void updateItems(List newItems) {
        if (adapter == null) {
            return;
        }
        // The diff must be computed against the old items before setItems replaces them;
        // dispatching it afterwards animates only the rows that changed.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
    }

}

/*
 * Shows a three-row settings list for country, enabled features and order settings, and rebuilds
 * it whenever the data behind it changes. onViewCreated fetches the settings store and registers
 * the adapter. loadData then resolves the country name off the main thread and stores it in
 * subtitle, after which buildItems turns the settings into rows. Row clicks either open another
 * fragment or, for the feature row, show a multi-choice dialog whose result is written back as a
 * bit mask. Every rebuild goes through updateAdapter, which diffs the old rows against the new
 * ones.
 */
package unnamed;

import app.storage.WebViewSettings;
import logging.Logger;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsListFragment extends RecyclerListFragment {
    /**
     * Assigned in onViewCreated. buildItems, showSelectDialog and loadData all read it, so they
     * expect the view to have been created first.
     */
    public WebViewSettings settings;
    public MultiTypeAdapter adapter;

    /**
     * Country name from the last successful loadData; it stays null until then.
     */
    public String subtitle;

    /**
     * The row ids 1, 2 and 3 used here match the cases in onItemClick and the entries in
     * createSettingsItems.
     */
    private List buildItems() {
        List items = new ArrayList();
        items.add(new ActionItem3(1, getString(ResourceIds7.country), subtitle));

        StringBuilder sb = new StringBuilder();
        String[] titles = new String[] {
                getString(ResourceIds7.featureBit0),
                getString(ResourceIds7.featureBit1),
                getString(ResourceIds7.featureBit2),
                getString(ResourceIds7.featureBit3),
                getString(ResourceIds7.country),
                getString(ResourceIds7.featureBit5)
        };
        // Bit i of the mask enables titles[i]. A mask of 5 (binary 101) gives the summary
        // titles[0] + "/" + titles[2].
        int options = settings.getEnabledFeatures();

        for (int i = 0; i < 6; i++) {
            if ((1 << i & options) != 0) {
                if (sb.length() > 0) {
                    sb.append('/');
                }

                sb.append(titles[i]);
            }
        }

        // When none of the six bits is set, the summary is null rather than an empty string.
        items.add(new ActionItem3(2, getString(ResourceIds7.enabledFeatures), sb.length() > 0 ? sb.toString() : null));

        boolean died = settings.getOrderConfig().isEnabled();
        items.add(new ActionItem3(3, getString(ResourceIds7.orderSettings), getString(died ? ResourceIds7.stateEnabled : ResourceIds7.stateDisabled)));

        return items;
    }

    public static List createSettingsItems(Context context) {
        int[] parents = new int[] {ResourceIds7.settingsParentTitle, ResourceIds7.countrySettingsTitle};
        // The search entries reuse the row ids from buildItems and sit under the two parent
        // titles.
        final SearchIndexBuilder builder = new SearchIndexBuilder(context, SettingsListFragment.class, parents);
        builder.add(1, ResourceIds7.country);
        builder.add(2, ResourceIds7.enabledFeatures);
        builder.add(3, ResourceIds7.orderSettings);
        return builder.build();
    }

    private void showSelectDialog() {
        String[] entries = new String[] {
                getString(ResourceIds7.featureBit0),
                getString(ResourceIds7.featureBit1),
                getString(ResourceIds7.featureBit2),
                getString(ResourceIds7.featureBit3),
                getString(ResourceIds7.country),
                getString(ResourceIds7.featureBit5)
        };
        // Holds the indices of the enabled bits. At most six can be set, and copyOf trims the
        // array to the filled length for the dialog's initial checks.
        int[] selections = new int[10];
        int length = 0;
        int options = settings.getEnabledFeatures();

        for (int i = 0; i < 6; i++) {
            if ((1 << i & options) != 0) {
                selections[length] = i;
                length++;
            }
        }

        final DialogBuilder builder = DialogBuilder.create(getContext())
                .setTitle(getString(ResourceIds7.enabledFeatures))
                .setMessage(getString(ResourceIds7.enabledFeaturesHint))
                .setMultiChoice(entries, Arrays.copyOf(selections, length))
                .setCheckButtonRes(android.R.string.ok, (dialog, checked) -> {
                    // Each checked option sets its bit in the stored mask
                    int values = 0;
                    if (checked.checkedItems != null && checked.checkedItems.length > 0) {
                        for (int i : checked.checkedItems) {
                            // Checked indices are distinct, so adding powers of two is the same as
                            // OR-ing them: checked {1, 3} gives 2 + 8 = 10, and no checks give 0.
                            values += 1 << i;
                        }
                    }

                    settings.setEnabledFeatures(values);
                    // After saving, option one is set on the shared DarkModeFlags instance, and
                    // the rows are rebuilt so the feature summary matches the new mask.
                    DarkModeFlags flags = DarkModeFlags.getInstance();
                    flags.setOptionOne(true);
                    updateAdapter(buildItems());
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    private void updateAdapter(List items) {
        // Calls that arrive before onViewCreated has created the adapter are dropped.
        if (adapter == null) {
            return;
        }

        // The diff must be taken against the adapter's current rows before setItems replaces them.
        // Dispatching afterwards applies the changes to an adapter that already holds the new
        // list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the data each time the fragment becomes visible again, so settings changed
        // elsewhere show up.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // settings must be set before the loadData call below, which reads it on a background
        // thread.
        settings = AppServices.getSettings();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; the first loadData callback fills it.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        final ClickableAdapter itemAdapter = new FaviconAdapter();
        itemAdapter.setClickListener((v, position, item) -> {
            onItemClick((ActionItem3)item);
        });
        adapter.register(ActionItem3.class, itemAdapter);
        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.attach(this, recyclerView);
        loadData();
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);
        ToolbarTitle.bindTitle(toolbar, getString(ResourceIds7.countrySettingsTitle));
    }

    public final void loadData() {
        ((CombinerConverter)AsyncRunner.fromCallable(() -> {
            // The country lookup runs on the IO scheduler, and the result is delivered on the main
            // scheduler, bound to the view's lifecycle owner.
            return RegionHelper.getCountryName(getContext(), settings.getCountryCode());
        }).subscribeOn(AppSchedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
          .combine(data -> {
              // subtitle is written before buildItems because buildItems reads it for the country
              // row. On error the list stays as it was and the error is only logged.
              subtitle = (String)data;
              updateAdapter(buildItems());
          }, err -> Logger.logError((Throwable)err));
    }

    public final void onItemClick(ActionItem3 item) {
        // Ids with no case do nothing.
        switch (item.getId()) {
            case 1 -> {
                FragmentUtils.open(this, CountrySelectFragment.class);
            }
            case 2 -> showSelectDialog();
            case 3 -> FragmentUtils.open(this, OrderSettingsFragment.class);
        }
    }
}

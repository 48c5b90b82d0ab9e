/*
 * Shows a settings list built from two view-model streams and edits it through dialogs. Two action
 * rows come first, a mode row with id 1 and an add row with id 2, followed by headed sections of
 * primary and secondary strings from the filter. Whenever either LiveData emits, buildItems is
 * rerun with the new value and the view model's cached counterpart, and updateList diffs the
 * result into the adapter. Taps route by item type: the add row opens the name dialog, the other
 * action row the mode choice, and each string row a per-path enable or disable choice.
 */
package unnamed;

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

import com.valmeno.support.dialog.DialogBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import app.storage.WebSettingsFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsSearchFragment2 extends RecyclerListFragment {
    public FileFilterViewModel viewModel;
    public MultiTypeAdapter adapter;

    private void showNameDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.addItemTitle)
                .setMessage(getString(viewModel.isEnabledSetting() ? ResourceIds7.addItemMessageEnabled : ResourceIds7.addItemMessageDisabled))
                .addEditTextHint("", "www.example.com", 1)
                .setCheckButtonRes(android.R.string.ok, (v, actionResult) -> {
                    // The typed text is normalized first, then flagged with the opposite of
                    // isEnabledSetting.
                    final String name = ParseUtils.normalize(actionResult.values[0]);
                    viewModel.updateItemFlags(name, !viewModel.isEnabledSetting());
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    private void showPathDialog(final String path) {
        // A null or empty path opens no dialog.
        if (path == null || path.isEmpty()) {
            return;
        }

        // Preselects the first option when the path matches the filter; choosing index 0 sets the
        // flag true, index 1 false, and the neutral button calls toggleItem instead.
        DialogBuilder.create(requireContext())
                .setTitle(ParseUtils.toDisplayText(path))
                .setSingleChoiceItems(new String[] {
                                getString(ResourceIds7.optionEnable),
                                getString(ResourceIds7.optionDisable)
                        },
                        viewModel.matchesFilter(path) ? 0 : 1,
                        (dialog, which, text) -> viewModel.updateItemFlags(path, which == 0))
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds7.itemNeutralAction, view -> viewModel.toggleItem(path))
                .show();
    }

   /**
    * Registers this fragment for settings search; entries 1 and 2 use the same ids and titles as
    * the two action rows built in buildItems.
    */
   public static List buildSearchIndex(Context context) {
        SearchIndexBuilder indexBuilder = new SearchIndexBuilder(context, SettingsSearchFragment2.class, new int[] {
                ResourceIds7.indexKeywordMain,
                ResourceIds7.indexKeywordExtra,
                ResourceIds7.pageTitle
        });

        indexBuilder.addEntry(1, ResourceIds7.pageTitle);
        indexBuilder.addEntry(2, ResourceIds7.addItemTitle);
        return indexBuilder.build();
    }

    private void observeLiveData() {
        // Each observer rebuilds from its own new value plus the view model's current value for
        // the other source, so a change to either one redraws the whole list.
        viewModel.getSettingsLiveData().observe(getViewLifecycleOwner(), keys -> updateList(buildItems((WebSettingsFlags) keys, viewModel.getFilter())));

        viewModel.getFilterLiveData().observe(getViewLifecycleOwner(), filter -> updateList(buildItems(viewModel.getCachedSettings(), (ItemLists) filter)));
    }

    private void updateList(List items) {
        // The diff is taken against the adapter's old items before setItems replaces them;
        // dispatching afterwards turns the change into per-item updates.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        final ViewModelProvider factory = new ViewModelProvider(this, AppServices.getViewModelFactory());
        viewModel = factory.get(FileFilterViewModel.class);
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);

        ToolbarTitle.bindTitle(toolbar, getString(ResourceIds7.pageTitle));
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; content arrives only through the observers.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        adapter.register(ActionItem3.class, new FaviconAdapter((v, position, item) -> {
            final ActionItem3 settingItem = (ActionItem3) item;

            // Id 2 is the add row; any other action row, which buildItems only creates with id 1,
            // opens the mode choice.
            if (settingItem.getId() == 2) {
                showNameDialog();
            } else {
                showSelectionDialog();
            }
        }));
        adapter.register(PresetItem.class, new ImageAdapter(path -> showPathDialog((String) path)));
        adapter.register(MessageException.class, new HeaderBinder());

        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.attach(this, recyclerView);

        // Observers are attached only after the adapter exists, because updateList reads and
        // writes it; refreshFilter then asks for fresh filter data.
        observeLiveData();

        viewModel.refreshFilter();
    }

    public final List buildItems(WebSettingsFlags settings, ItemLists filter) {
        final List<Object> items = new ArrayList<>();
        // Missing settings count as disabled, as do centered or stretched ones; this picks the
        // secondary section header.
        final boolean isDisabled = settings == null || settings.isCentered() || settings.isStretched();

        // Without settings the first row has no state summary.
        if (settings == null) {
            items.add(new ActionItem3(1, getString(ResourceIds7.pageTitle)));
        } else {
            items.add(new ActionItem3(1, getString(ResourceIds7.pageTitle),
                    describeState(settings.isCentered(), settings.isStretched())));
        }
        items.add(new ActionItem3(2, ResourceIds10.addItemIcon, ResourceIds7.addItemSummary, getString(ResourceIds7.addItemTitle)));

        if (filter != null) {
            // Each section, with its header, is added only when its list is non-null and
            // non-empty.
            if (filter.getPrimaryItems() != null && !filter.getPrimaryItems().isEmpty()) {
                items.add(new MessageException(getString(ResourceIds7.defaultLabel)));
                for (String preset : (List<String>) filter.getPrimaryItems()) {
                    items.add(new PresetItem(preset));
                }
            }

            if (filter.getSecondaryItems() != null && !filter.getSecondaryItems().isEmpty()) {
                items.add(new MessageException(getString(isDisabled ? ResourceIds7.secondaryHeaderActive : ResourceIds7.secondaryHeaderInactive)));
                for (String preset : (List<String>) filter.getSecondaryItems()) {
                    items.add(new PresetItem(preset));
                }
            }
        }

        return items;
    }

    public final String describeState(final boolean isCentered, final boolean isStretched) {
        // Stretched wins over centered; neither gives the default label.
        if (isStretched) {
            return getString(ResourceIds7.stateStretched);
        }

        if (isCentered) {
            return getString(ResourceIds7.stateCentered);
        }

        return getString(ResourceIds7.defaultLabel);
    }

    public final void showSelectionDialog() {
        final WebSettingsFlags settings = viewModel.getCachedSettings();
        if (settings == null) {
            return;
        }

        final String[] state = new String[] {
                getString(ResourceIds7.choiceCentered),
                getString(ResourceIds7.choiceNone),
                getString(ResourceIds7.choiceStretched)
        };
        // Maps the state to an option index: stretched 2, centered 0, otherwise 1, matching the
        // order of the state array.
        final int current = settings.isStretched() ? 2 : (settings.isCentered() ? 0 : 1);

        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds7.pageTitle))
                .setSingleChoiceItems(state, current, (dialog, which, text) -> {
                    // Picking the option already shown saves nothing; otherwise index 0 saves
                    // (false, true), 1 saves (false, false) and 2 saves (true, true).
                    if (which == current) {
                        return;
                    }
                    viewModel.saveSettings(which == 2, which != 1);
                })
                .show();
    }
}

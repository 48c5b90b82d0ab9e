/*
 * Shows a settings list backed by SettingsViewModel, with a global mode switch, an add-site action
 * and per-site entries grouped by their site mode. w1 obtains the view model; V1 then wires the
 * adapter, installs the observers and asks the view model to load. Any change to the mode or to
 * the groups rebuilds the whole item list and diffs it against what the adapter holds. Dialogs
 * send site changes back to the view model.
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
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsFragment extends RecyclerListFragment {

    public SettingsViewModel viewModel;
    public MultiTypeAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Relies on viewModel having been assigned in w1 before this runs, since the listeners,
        // observers and load call below all use it.
        super.onViewCreated(view, savedInstanceState);
        IntentUtils.prepare();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.emptyList());
        ToggleItemAdapter toggleAdapter = new ToggleItemAdapter();
        // A checked item maps to global mode 2 and an unchecked one to mode 3.
        toggleAdapter.setClickListener((v, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            int mode = checkableItem.isChecked() ? 2 : 3;
            viewModel.setMode(mode);
        });
        adapter.register(CheckableItem.class, toggleAdapter);
        adapter.register(PresetItem.class, new ImageAdapter(value -> showActionDialog((String) value)));
        adapter.register(ActionItem3.class, new FaviconAdapter((v, position, item) -> showInputDialog()));
        adapter.register(MessageException.class, new HeaderBinder());

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
        bindObservers();
        viewModel.load();
    }

    @Override
    public void setupToolbar(TitleBar menuToolbar) {
        super.setupToolbar(menuToolbar);
        ToolbarTitle.bindTitle(menuToolbar, getString(ResourceIds7.resIdW7));
    }

    /**
     * Builds the entries this screen contributes to settings search. Keys 1 and 2 are the same ids
     * that buildItems gives the mode switch and the add-site row.
     */
    public static List createSearchItems(Context context) {
        int[] preferenceXmlIds = {ResourceIds7.resIdOc, ResourceIds7.resIded, ResourceIds7.resIdW7};
        SearchIndexBuilder indexBuilder = new SearchIndexBuilder(context, SettingsFragment.class, preferenceXmlIds);

        indexBuilder.addEntry(1, ResourceIds7.resIdW7);
        indexBuilder.addEntry(2, ResourceIds7.resIdD0);

        return indexBuilder.build();
    }

    private void bindObservers() {
        // Each observer pairs its new value with the view model's current value of the other
        // field, so a change to either one rebuilds the complete list.
        viewModel.getModeData().g(getViewLifecycleOwner(), value -> updateList(buildItems((Integer) value, viewModel.getGroups())));
        viewModel.getGroupsData().g(getViewLifecycleOwner(), value -> updateList(buildItems(viewModel.getMode(), (TagGroups) value)));
    }

    private void updateList(List newItems) {
        // The diff is taken against the adapter's old items before they are replaced, so
        // dispatching afterwards updates only the changed rows.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
    }

    private void showInputDialog() {
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds7.resIdD0))
                .setMessage(getString(viewModel.getMode() == 2 ? ResourceIds7.resIdX7 : ResourceIds7.resIdY7))
                .addEditTextHint("", "www.example.com", 1)
                .setCheckButtonRes(android.R.string.ok, (dialog, inputItem) -> {
                    String url = ParseUtils.normalize(inputItem.inputs[0]);
                    // A ticked box forces mode 3. Otherwise the site gets the opposite of the
                    // global mode: global 2 gives 1, and any other global mode gives 2. The box is
                    // only offered when the global mode is 2.
                    int mode = inputItem.checked ? 3 : (viewModel.getMode() == 2 ? 1 : 2);
                    viewModel.setSiteMode(url, mode);
                })
                .setPositiveButtonRes(android.R.string.cancel, null);

        if (viewModel.getMode() == 2) {
            builder.setCheckboxRes(ResourceIds7.resIdo1, false);
        }

        builder.show();
    }

    private void showActionDialog(String url) {
        if (url == null || url.isEmpty()) return;

        DialogBuilder.create(requireContext())
                .setTitle(ParseUtils.toDisplay(url))
                .setSingleChoiceItems(new String[]{getString(ResourceIds7.resIdb1), getString(ResourceIds7.resIdI1), getString(ResourceIds7.resIdo1)},
                        mapChoice(viewModel.getSiteMode(url)), (dialog, choice, doNotAskAgain) -> {
                    // The chosen row index becomes a site mode: rows 0, 1 and 2 map to modes 1, 2
                    // and 3.
                    viewModel.setSiteMode(url, reverseChoice(choice));
                })
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds7.resIdy, (dialog) -> {
                    viewModel.removeSite(url);
                })
                .show();
    }

    private List buildItems(int mode, TagGroups groups) {
        List list = new ArrayList<>();
        String description = mode == 3
                ? getString(ResourceIds7.resIdZ7)
                : getString(ResourceIds7.resIdN1);

        list.add(new SelectableItem(1, getString(ResourceIds7.resIdW7), description, mode == 3));
        list.add(new ActionItem3(2, ResourceIds10.resLowerM, ResourceIds7.resIdpe, getString(ResourceIds7.resIdD0)));

        // With no groups yet, only the switch and the add-site row are shown.
        if (groups != null) {
            List<String> enforced = groups.getSites(2);
            if (!enforced.isEmpty()) {
                list.add(new MessageException(getString(ResourceIds7.resIdN1)));
                for (String url : enforced) {
                    list.add(new PresetItem(url));
                }
            }

            List<String> personalIgnore = groups.getSites(3);
            List<String> presetIgnore = groups.getSites(1);

            // Modes 3 and 1 share one header, which appears only if either has sites. Mode 3
            // entries come first and carry an extra label. The header text follows the view
            // model's mode, not the mode argument.
            if (!personalIgnore.isEmpty() || !presetIgnore.isEmpty()) {
                int headerText = viewModel.getMode() == 2 ? ResourceIds7.resIda5 : ResourceIds7.resIdg1;

                list.add(new MessageException(getString(headerText)));
                for (String url : personalIgnore) {
                    list.add(new PresetItem(url, getString(ResourceIds7.resIdo1)));
                }
                for (String url : presetIgnore) {
                    list.add(new PresetItem(url));
                }
            }
        }
        return list;
    }

    /**
     * Maps a site mode to the selected dialog row: 2 gives 1, 3 gives 2, and anything else gives
     * 0. reverseChoice undoes this, so an unknown mode shows as row 0 and is saved back as 1.
     */
    private int mapChoice(int mode) {
        switch (mode) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    private int reverseChoice(int selection) {
        switch (selection) {
            case 2:
                return 3;
            case 1:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the shared factory in AppServices and is scoped to this
        // fragment.
        viewModel = (SettingsViewModel) new ViewModelProvider(this, AppServices.getViewModelFactory()).get(SettingsViewModel.class);
    }
}

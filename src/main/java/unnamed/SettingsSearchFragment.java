/*
 * Shows a settings page driven by FilterViewModel: a mode toggle row, an add row, then headed
 * lists of tags from TagGroups. Two LiveData observers rebuild the whole list with buildItems and
 * apply it through a DiffUtil diff against the adapter's current items. Clicks go back to the view
 * model: the toggle sets a mode, a tag opens a single-choice dialog converted by choiceToMode, and
 * the add row opens a text dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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

public class SettingsSearchFragment extends RecyclerListFragment {

    public FilterViewModel viewModel;
    public MultiTypeAdapter adapter;

    /**
     * The message and the extra checkbox both depend on whether the current mode is 2; the entered
     * text is normalized before being stored.
     */
    private void showAddDialog() {
        DialogBuilder builder = DialogBuilder.create(requireContext()).setTitle(getString(ResourceIds7.addEntryTitle))
                .setMessage(getString(viewModel.getMode() != 2
                        ? ResourceIds7.addMessageOn : ResourceIds7.addMessageOff))
                .addEditTextHint("", "www.example.com", InputType.TYPE_CLASS_TEXT)
                .setCheckButtonRes(android.R.string.ok, (dialog, inputResult) -> {
                    String input = ParseUtils.normalize(inputResult.texts[0]);

                    // A checked box gives 3; otherwise current mode 2 gives 1 and any other mode
                    // gives 2.
                    int mode = inputResult.checked ? 3
                            : (viewModel.getMode() == 2 ? 1 : 2);

                    viewModel.updateMode(input, mode);
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        if (viewModel.getMode() == 2) {
            builder.setCheckboxRes(ResourceIds7.optionThird, false);
        }
        builder.show();
    }

    private void showItemMenu(final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }

        // The preselected choice comes from the tag's current mode, a choice is written at once
        // through updateMode, and the neutral button removes the tag.
        DialogBuilder.create(requireContext())
                .setTitle(ParseUtils.toDisplayText(text))
                .setSingleChoiceItems(new String[]{getString(ResourceIds7.optionFirst),
                                getString(ResourceIds7.optionSecond),
                                getString(ResourceIds7.optionThird)},
                        modeToChoice(viewModel.getModeFor(text)),
                        (dialog, which, item) ->
                                viewModel.updateMode(text, choiceToMode(which)))
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(ResourceIds7.remove, dialog ->
                        viewModel.removeItem(text))
                .show();
    }

    public static List createShortcuts(Context context) {
        int[] titles = {ResourceIds7.searchPathFirst, ResourceIds7.searchPathSecond, ResourceIds7.pageTitle};
        SearchIndexBuilder builder = new SearchIndexBuilder(context,
                SettingsSearchFragment.class,
                titles);
        // Entry keys 1 and 2 are the same ids buildItems gives the toggle row and the add row.
        builder.addEntry(1, ResourceIds7.pageTitle);
        builder.addEntry(2, ResourceIds7.addEntryTitle);
        return builder.build();
    }

    private void observeData() {
        // Each observer takes its changed value from the emission and reads the other input from
        // the view model, so either change rebuilds a complete list.
        viewModel.getStateLiveData().observe(getViewLifecycleOwner(), mode ->
                updateList(buildItems((Integer) mode, viewModel.getState())));
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), groups ->
                updateList(buildItems(viewModel.getMode(), (TagGroups) groups)));
    }

    private void updateList(List newItems) {
        // The diff must be computed from the old items before setItems replaces them; dispatching
        // afterwards lets the adapter update only the changed rows.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new DiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final ClickableAdapter switchListener = new ToggleItemAdapter();
        switchListener.setClickListener((view2, position, item) -> {
            CheckableItem checkable = (CheckableItem) item;
            // An unchecked toggle sets mode 3 and a checked one sets mode 2, matching buildItems,
            // which checks the row only in mode 3.
            viewModel.setMode(!checkable.isChecked() ? 3 : 2);
        });

        // The adapter starts empty and each row class is bound to its own binder; observeData and
        // reload then fill it.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(CheckableItem.class, switchListener);
        adapter.register(PresetItem.class, new ImageAdapter(text -> showItemMenu((String) text)));
        adapter.register(ActionItem3.class, new FaviconAdapter((view1, position, item) ->
                showAddDialog()));
        adapter.register(MessageException.class, new HeaderBinder());

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);

        observeData();
        viewModel.reload();
    }

    @Override
    public void setupToolbar(final TitleBar toolbar) {
        super.setupToolbar(toolbar);

        ToolbarTitle.bindTitle(toolbar, getString(ResourceIds7.pageTitle));
    }

    public final List buildItems(int mode, TagGroups tagGroups) {
        // Order is fixed: toggle row, add row, then, when tagGroups is present, the group-2 tags
        // under their header and one header over group-3 tags, labelled with optionThird, followed
        // by group-1 tags. With null tagGroups only the first two rows appear.
        List items = new ArrayList();

        String modeSummary = mode == 3
                ? getString(ResourceIds7.summaryOn)
                : getString(ResourceIds7.summaryOff);
        items.add(new SelectableItem(1,
                getString(ResourceIds7.pageTitle),
                modeSummary,
                mode == 3));

        items.add(new ActionItem3(2,
                ResourceIds10.addEntryIcon,
                ResourceIds7.addEntryLabel,
                getString(ResourceIds7.addEntryTitle)));

        if (tagGroups != null) {
            List defaultTags = tagGroups.getTags(2);
            if (!defaultTags.isEmpty()) {
                items.add(new MessageException(getString(ResourceIds7.optionSecondHeader)));
                for (String tag : (List<String>) defaultTags) {
                    items.add(new PresetItem(tag));
                }
            }

            List blackTags = tagGroups.getTags(3);
            List whiteTags = tagGroups.getTags(1);
            if (!blackTags.isEmpty() || !whiteTags.isEmpty()) {
                // This header follows the view model's current mode rather than the mode argument.
                int headerRes = viewModel.getMode() != 2
                        ? ResourceIds7.listHeaderOn : ResourceIds7.listHeaderOff;
                items.add(new MessageException(getString(headerRes)));
                for (String tag : (List<String>) blackTags) {
                    items.add(new PresetItem(tag, getString(ResourceIds7.optionThird)));
                }
                for (String tag : (List<String>) whiteTags) {
                    items.add(new PresetItem(tag));
                }
            }
        }

        return items;
    }

    /**
     * Maps dialog index 0, 1, 2 to mode 1, 2, 3; any other index also gives 1.
     */
    public final int choiceToMode(int choice) {
        if (choice == 2) {
            return 3;
        }
        return choice == 1
                ? 2
                : 1;
    }

    /**
     * Inverse of choiceToMode: mode 2 preselects index 1, mode 3 index 2, and any other mode index
     * 0.
     */
    public final int modeToChoice(int mode) {
        if (mode == 2) {
            return 1;
        }
        return mode == 3 ? 2 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model comes from the factory supplied by AppServices and is scoped to this
        // fragment; onViewCreated, the dialogs and buildItems all read this field.
        viewModel = new ViewModelProvider(this, AppServices.getViewModelFactory()).get(FilterViewModel.class);
    }

}

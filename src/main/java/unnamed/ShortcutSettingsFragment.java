/*
 * Builds a settings list for shortcuts with two toggles saved straight to WebViewSettings, two rows
 * that open other settings fragments, and rows that each open ItemPickerDialog to choose what an
 * operation slot does. Picking a slot's value takes two steps. First, launchOperation records the
 * slot in pendingOperation and opens the picker with that slot's current value. Then the result
 * callback registered in onViewCreated writes the chosen id back through setTargetValue.
 * pendingOperation is saved and restored across recreation, so a result that arrives later still
 * reaches the right slot, and createSettingsItems supplies the same entries to settings search.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.helper.FabPreferenceViewDelegate;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

public class ShortcutSettingsFragment extends RecyclerListFragment {
    /**
     * Read for the initial toggle states and slot values, and written on every toggle click and
     * every applied picker result.
     */
    public final WebViewSettings settings = AppAccessor.getSettings();

    /**
     * Set while a picker launch is in progress and cleared by a runnable posted to the list, so
     * repeated taps before it runs open only one picker.
     */
    public boolean navigating;

    private static final String keyPendingOperation = "pending_operation";
    /**
     * Slot index from 0 to 10 that is waiting for a picker result, or -1 when no slot is waiting.
     */
    public int pendingOperation = -1;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(keyPendingOperation, pendingOperation);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result is applied only when a slot is pending and the bundle carries an "id"; for
        // example, pendingOperation 7 with id 12 stores 12 through setTarget7.
        getParentFragmentManager().setFragmentResultListener(ItemPickerDialog.TAG, getViewLifecycleOwner(), (requestKey, result) -> {
            if (pendingOperation != -1 && result.containsKey("id")) {
                setTargetValue(pendingOperation, result.getInt("id"));
            }

            // Cleared on every result, even one without an id, so a later result only applies
            // after a new launchOperation call.
            pendingOperation = -1;
        });

        final QuickAdapter adapter = new QuickAdapter(Collections.emptyList());
        adapter.registerBinder(CheckableItem.class, new ToggleItemAdapter(new BaseItemAdapter.OnItemClickListener<>() {
            @Override
            public void onClick(View view, int position, @NonNull CheckableItem data) {
                // Types 1 and 2 match the CheckableItem ids created below; the item's checked
                // state flips first, then it is persisted and the row is rebound.
                switch (data.getType()) {
                    case 1:
                        data.setChecked(!data.isChecked());
                        settings.setFirstShortcutEnabled(data.isChecked());
                        adapter.notifyItemChanged(position);
                        break;
                    case 2:
                        data.setChecked(!data.isChecked());
                        settings.setVolumeKeysEnabled(data.isChecked());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        }));
        adapter.registerBinder(ActionItem.class, new FaviconAdapter(new BaseItemAdapter.OnItemClickListener<>() {
            @Override
            public void onClick(View view, int position, @NonNull ActionItem data) {
                // Type 4 opens VideoGestureFragment and type 3 opens KeySettingsFragment, matching
                // the ActionItem ids added below.
                if (data.getType() == 3) {
                    FragmentUtils.open(ShortcutSettingsFragment.this, KeySettingsFragment.class);
                } else if (data.getType() == 4) {
                    FragmentUtils.open(ShortcutSettingsFragment.this, VideoGestureFragment.class);
                }
            }
        }));
        // The String row, which is the empty string added below, forwards the operation number it
        // reports to launchOperation on tap or to showOperationInfo on info.
        adapter.registerBinder(String.class, new OperationBinder(new OperationBinder.Listener() {
            @Override
            public void onClick(int operation) {
                launchOperation(operation);
            }

            @Override
            public void onInfo(int operation) {
                showOperationInfo(operation);
            }
        }));
        adapter.registerBinder(FabPreferenceViewDelegate.Item.class, new FabPreferenceViewDelegate(operation -> {
            // Maps the delegate's values 1, 2, 4 and 8 to slots 7, 8, 9 and 10; any other value
            // does nothing.
            switch (operation) {
                case 1:
                    launchOperation(7);
                    break;
                case 2:
                    launchOperation(8);
                    break;
                case 4:
                    launchOperation(9);
                    break;
                case 8:
                    launchOperation(10);
                    break;
                default:
                    break;
            }
        }));

        // Insertion order is display order; the empty string is a placeholder whose String class
        // selects the OperationBinder.
        final List<Object> items = new ArrayList<>();
        items.add(new CheckableItem(1, getString(R.string.lp_1), settings.isFirstShortcutEnabled()));
        items.add(new CheckableItem(2, getString(R.string.lp_2), settings.isVolumeKeysEnabled()));
        items.add(new ActionItem(4, getString(R.string.case_32)));
        items.add(new ActionItem(3, getString(R.string.lp_3)));
        items.add("");
        items.add(FabPreferenceViewDelegate.Item.INSTANCE);

        adapter.setItems(items);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        final SpaceItemDecoration decoration = new SpaceItemDecoration(0);
        decoration.setSpacing(ViewUtils.dpToPx(requireContext(), 48));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.locate(this, recyclerView);
    }

    @Override
    public void onDialogCreated(TitleBar menuToolbar) {
        super.onDialogCreated(menuToolbar);

        ToolbarTitle.bindTitleRes(menuToolbar, R.string.case_35);
    }

    /**
     * Maps a slot index from 0 to 10 to its stored value; any other index is reported to
     * ErrorReporter and reads as 0.
     */
    public final int getTargetValue(int target) {
        return switch (target) {
            case 0 -> settings.getOption0();
            case 1 -> settings.getOption1();
            case 2 -> settings.getOption2();
            case 3 -> settings.getOption3();
            case 4 -> settings.getOption4();
            case 5 -> settings.getOption5();
            case 6 -> settings.getOption6();
            case 7 -> settings.getOption7();
            case 8 -> settings.getOption8();
            case 9 -> settings.getOption9();
            case 10 -> settings.getOption10();
            default -> {
                ErrorReporter.report("Unknown operation target: ", target);

                yield 0;
            }
        };
    }

    /**
     * Write counterpart of getTargetValue; an out-of-range slot is reported and nothing is stored.
     */
    public final void setTargetValue(int target, int value) {
        switch (target) {
            case 0 -> settings.setOption0(value);
            case 1 -> settings.setOption1(value);
            case 2 -> settings.setOption2(value);
            case 3 -> settings.setOption3(value);
            case 4 -> settings.setOption4(value);
            case 5 -> settings.setOption5(value);
            case 6 -> settings.setOption6(value);
            case 7 -> settings.setOption7(value);
            case 8 -> settings.setOption8(value);
            case 9 -> settings.setOption9(value);
            case 10 -> settings.setOption10(value);
            default -> ErrorReporter.report("Unknown operation target: ", target);
        }
    }

    /**
     * The popup shows the title and icon of the slot's current value, and its clickable subtitle
     * starts the same picker flow as a tap.
     */
    public final void showOperationInfo(final int operation) {
        final int starter = getTargetValue(operation);

        new TipPopup.Builder(getActivity())
                .setMessage(ActionResources.getTitle(requireContext(), starter))
                .setIcon(ActionResources.getIcon(requireContext(), starter))
                .setSubtitleResWithClick(R.string.dlg_26, v -> launchOperation(operation))
                .build().show();
    }

    public final void launchOperation(final int operation) {
        // Returns early while a launch is already pending, or when FragmentUtils reports this
        // fragment busy.
        if (navigating || FragmentUtils.isBusy(this)) {
            return;
        }
        navigating = true;
        // Set before the picker opens so the result callback knows which slot to write; the picker
        // receives the slot's current value and true.
        pendingOperation = operation;

        FragmentUtils.open(this, ItemPickerDialog.class,
                ItemPickerDialog.createArguments(getTargetValue(operation), true));

        // Taps handled before this posted runnable executes hit the navigating guard and return
        // early.
        recyclerView.post(() -> navigating = false);
    }

    /**
     * Builds the search index for this screen under the two title strings; ids 1 to 4 mirror the
     * list items, and the volume key entry carries extra search keywords.
     */
    public static List createSettingsItems(Context context) {
        int[] titles = new int[]{R.string.case_7_noop, R.string.case_35};
        SearchIndexBuilder addItem = new SearchIndexBuilder(context, ShortcutSettingsFragment.class, titles);
        addItem.addItem(1, R.string.lp_1);
        addItem.addItem(2, R.string.lp_2, "音量键", "翻页", "滚动", "volume keys");
        addItem.addItem(4, R.string.case_32);
        addItem.addItem(3, R.string.lp_3);
        // The negative ids -10001 and -10002 have no matching list item id above; the second entry
        // also carries extra keywords.
        addItem.addItem(-10001, R.string.dynamic_floating_translate);
        addItem.addItem(-10002, R.string.dynamic_fullscreen, "悬浮球", "悬浮按钮", "floating button");
        return addItem.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores a slot that was pending before recreation so the picker result is still
            // applied; defaults to -1 when none was saved.
            pendingOperation = savedInstanceState.getInt(keyPendingOperation, -1);
        }
    }
}

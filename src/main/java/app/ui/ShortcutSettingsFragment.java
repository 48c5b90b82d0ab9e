/*
 * Builds a settings page with two toggles, two links to sub-pages, an operation row and a
 * floating-button row. Eleven operation slots, numbered 0 to 10, each hold an action id in
 * WebViewSettings. Changing a slot records it in pendingOperation, opens IconPickerFragment, and
 * writes the picked id when the picker's fragment result arrives. pendingOperation survives
 * recreation through the saved instance state, so a result that arrives after a rebuild still
 * reaches the right slot. buildSearchItems produces the search index entries for this page.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.ResourceIds;
import app.storage.WebViewSettings;
import app.ui3.OperationItemBinder;
import app.util.ToolbarTitle;
import app.calvirix.CalviRixFragment;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SpacingItemDecoration;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.helper.FabPreferenceViewDelegate;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class ShortcutSettingsFragment extends ListPageFragment {
    /**
     * Read once when the fragment is constructed and shared by all handlers below.
     */
    public final WebViewSettings settings = AppAccessor.getPreferences();
    /**
     * Set while a picker launch is in progress so that a second tap in the same frame is ignored.
     */
    public boolean navigating;

    /**
     * Holds -1 when no picker is open; otherwise holds the slot (0 to 10) whose new value is
     * awaited.
     */
    public int pendingOperation = -1;

    /**
     * The four positive entry ids equal the ids of the toggle and link rows built in
     * onViewCreated, and the title array holds two resources, the second also being this page's
     * toolbar title.
     */
    public static List buildSearchItems(Context context) {
        int[] titles = new int[]{ResourceIds.resFc, ResourceIds.resGc};
        SearchItemBuilder builder = new SearchItemBuilder(context, ShortcutSettingsFragment.class, titles);
        builder.addWithKeywords(1, ResourceIds.resq1);
        // This entry and the -10002 one carry extra search keywords in Chinese and English.
        builder.addWithKeywords(2, ResourceIds.resri, "音量键", "翻页", "滚动", "volume keys");
        builder.addWithKeywords(4, ResourceIds.reski);
        builder.addWithKeywords(3, ResourceIds.resG7);
        builder.addWithKeywords(-10001, ResourceIds.resSg);
        builder.addWithKeywords(-10002, ResourceIds.rest5, "悬浮球", "悬浮按钮", "floating button");
        return builder.getItems();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the slot awaiting a picker result after the fragment
        // is recreated.
        outState.putInt("pending_operation", pendingOperation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only while the view exists. It writes the picked id only when a slot is pending and
        // the bundle holds "id". Example: after launchOperation(8), a result with id 5 calls
        // setOperationValue(8, 5). The pending slot is reset either way.
        getParentFragmentManager().setFragmentResultListener(IconPickerFragment.RESULT_KEY, getViewLifecycleOwner(), (requestKey, bundle) -> {
            if (pendingOperation != -1 && bundle.containsKey("id")) {
                int operation = pendingOperation;
                int icon = bundle.getInt("id");
                setOperationValue(operation, icon);
            }
            pendingOperation = -1;
        });

        Class checkableItemType = CheckableItem.class;
        // Starts empty; the real rows are supplied through setItems further down.
        List<Object> items = Collections.emptyList();
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);

        // Only rows 1 and 2 act: each flips its own flag, persists it to its own setting and
        // redraws its row. Any other checkable id is ignored.
        adapter.register(checkableItemType, new CheckableItemAdapter((itemView, position, item) -> {
            int itemId = ((CheckableItem) item).getId();
            if (itemId == 1) {
                ((CheckableItem) item).setChecked2(!((CheckableItem) item).isChecked2());
                settings.setOption1Checked(((CheckableItem) item).isChecked2());
                adapter.notifyItemChanged(position);
            } else if (itemId == 2) {
                ((CheckableItem) item).setChecked2(!((CheckableItem) item).isChecked2());
                settings.setOption2Checked(((CheckableItem) item).isChecked2());
                adapter.notifyItemChanged(position);
            }
        }));

        // Id 3 opens CalviRixFragment and id 4 opens VideoGestureFragment. Other ids do
        // nothing.
        adapter.register(ListItem.class, new ListItemAdapter((itemView, position, item) ->
        {
            int itemId = ((ListItem) item).getId();
            if (itemId == 3) {
                FragmentUtils.open(this, CalviRixFragment.class);
                return;
            }
            if (itemId == 4) {
                FragmentUtils.open(this, VideoGestureFragment.class);
            }
        }));
        // Binds the operation row. Its run callback goes straight to the picker and its confirm
        // callback first shows the current action's title.
        adapter.register(String.class, new OperationItemBinder(new OperationItemBinder.Callback() {
            @Override
            public void run(int operation) {
                runOperation(ShortcutSettingsFragment.this, operation);
            }

            @Override
            public void confirm(int operation) {
                confirmOperation(ShortcutSettingsFragment.this, operation);
            }
        }));
        // Each floating button flag opens the picker for its own operation slot.
        adapter.register(FabPreferenceViewDelegate.Item.class, new FabPreferenceViewDelegate((button) -> {
            // Flag 1 maps to slot 7, 2 to slot 8, 4 to slot 9 and 8 to slot 10; any other value
            // does nothing.
            switch (button) {
                case 1:
                    this.launchOperation(7);
                    break;
                case 2:
                    this.launchOperation(8);
                    break;
                case 4:
                    this.launchOperation(9);
                    break;
                case 8:
                    this.launchOperation(10);
                    break;
            }
        }));

        // Row order on screen: toggles 1 and 2, links 4 and 3, the empty-string operation row
        // (bound by OperationItemBinder because String is registered to it), then the
        // floating-button row.
        List rows = new ArrayList<>();
        CheckableItem checkableItem1 = new CheckableItem(1, getString(ResourceIds.resq1), settings.isOption1Checked());
        rows.add(checkableItem1);
        CheckableItem checkableItem2 = new CheckableItem(2, getString(ResourceIds.resri), settings.isOption2Checked());
        rows.add(checkableItem2);
        ListItem listItem1 = new ListItem(4, getString(ResourceIds.reski));
        rows.add(listItem1);
        ListItem listItem2 = new ListItem(3, getString(ResourceIds.resG7));
        rows.add(listItem2);
        rows.add("");
        FabPreferenceViewDelegate.Item item = FabPreferenceViewDelegate.Item.INSTANCE;
        rows.add(item);
        adapter.setItems(rows);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no animator, notifyItemChanged on a toggle redraws the row without a change
        // animation.
        this.recyclerView.setItemAnimator(null);
        SpacingItemDecoration decoration = new SpacingItemDecoration(0);
        // Adds 48 dp of extra space below the last row only.
        decoration.setExtraLastBottom(ViewUtils.dpToPx(requireContext(), 48.0F));
        this.recyclerView.addItemDecoration(decoration);
        this.recyclerView.setAdapter(adapter);
        // Called after the adapter is attached, so the rows it may highlight are already bound to
        // the list.
        SettingsSearchLocator.highlightPending(this, this.recyclerView);
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerBar) {
        super.onHeaderActionCreated(headerBar);
        ToolbarTitle.bindTitleRes(headerBar, ResourceIds.resGc);
    }

    /**
     * Reads the action id stored in slots 0 to 10 and throws for any other slot. The result feeds
     * both the picker's initial value and the confirmation title.
     */
    public final int getOperationValue(int operation) {
        switch (operation) {
            case 0:
                return settings.getOption0();
            case 1:
                return settings.getOption1();
            case 2:
                return settings.getOption2();
            case 3:
                return settings.getOption3();
            case 4:
                return settings.getOption4();
            case 5:
                return settings.getOption5();
            case 6:
                return settings.getOption6();
            case 7:
                return settings.getOption7();
            case 8:
                return settings.getOption8();
            case 9:
                return settings.getOption9();
            case 10:
                return settings.getOption10();
            default:
                throw new IllegalArgumentException("Unknown operation target: " + operation);
        }
    }

    /**
     * Mirrors getOperationValue slot for slot, so both accept the same range and throw on the same
     * inputs.
     */
    public final void setOperationValue(int operation, int icon) {
        switch (operation) {
            case 0:
                settings.setOption0(icon);
                break;
            case 1:
                settings.setOption1(icon);
                break;
            case 2:
                settings.setOption2(icon);
                break;
            case 3:
                settings.setOption3(icon);
                break;
            case 4:
                settings.setOption4(icon);
                break;
            case 5:
                settings.setOption5(icon);
                break;
            case 6:
                settings.setOption6(icon);
                break;
            case 7:
                settings.setOption7(icon);
                break;
            case 8:
                settings.setOption8(icon);
                break;
            case 9:
                settings.setOption9(icon);
                break;
            case 10:
                settings.setOption10(icon);
                break;
            default:
                throw new IllegalArgumentException("Unknown operation target: " + operation);
        }
    }

    /**
     * Shows the title of the action currently stored in the slot, with an action button that opens
     * the picker for that slot. ActionResources.getActionTitle throws if the stored value has no
     * title.
     */
    public final void showConfirmation(int operation) {
        UiUtils.showMessageWithAction(getActivity(), ActionResources.getActionTitle(requireContext(), getOperationValue(operation)), getString(ResourceIds.resN),
                v -> launchOperation(operation)
        );
    }

    /**
     * Returns early while a launch is already in flight or FragmentUtils reports the fragment
     * busy.
     */
    public final void launchOperation(int operation) {
        if (navigating || FragmentUtils.isBusy(this)) {
            return;
        }
        navigating = true;
        // Set before the picker opens, so the result listener knows which slot to write.
        pendingOperation = operation;
        // The picker gets the slot's current action id and the flag true.
        FragmentUtils.openWithArgs(this, IconPickerFragment.class, IconPickerFragment.createArgs(getOperationValue(operation), true));
        // Ignore repeated taps until the next frame.
        this.recyclerView.post(() -> navigating = false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending slot, which stays -1 when nothing was saved.
        if (savedInstanceState != null) {
            pendingOperation = savedInstanceState.getInt("pending_operation", -1);
        }
    }

    /**
     * Static bridge used by the OperationItemBinder callback to open the picker.
     */
    public static void runOperation(final ShortcutSettingsFragment fragment, final int operation) {
        fragment.launchOperation(operation);
    }

    /**
     * Static bridge used by the OperationItemBinder callback to show the confirmation.
     */
    public static void confirmOperation(final ShortcutSettingsFragment fragment, final int operation) {
        fragment.showConfirmation(operation);
    }
}

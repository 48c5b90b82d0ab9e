/*
 * Builds the settings page: a preview row followed by rows for mode, color, a flag, size and
 * title. Each of those five rows has a fixed id from 1 to 5 that the click handlers switch on.
 * Every change writes to WebViewSettings and then rebuilds all rows through refreshItems, which
 * diffs them against the adapter's current items. The flag is kept on only while the mode is 1 or
 * 2. So the mode dialog clears it, and turning it on from another mode first asks for one of those
 * two modes. createSearchItems registers the same ids for settings search.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import ui.ThemeDrawables;
import app.ui3.PreviewItem;
import app.ui3.PreviewItemBinder;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.resources.ids.ArrayIds;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SegmentedBar;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class SettingsFragment extends ListPageFragment {

    public WebViewSettings settings;
    public MultiTypeAdapter adapter;

    /**
     * Color chooser view, created on first use and reused by later color dialogs.
     */
    public SegmentedBar colorView = null;

    private List buildItems() {
        List list = new ArrayList();
        int mode = settings.getMode();
        // The flag counts as on only in mode 1 or 2, whatever the stored value, so the preview and
        // the switch agree with the rule applied when the mode changes.
        boolean flag256 = (mode == 2 || mode == 1) && settings.getExtendedFlags().isFlag256();
        int sizeIndex = settings.getSizeIndex();

        // The preview row comes first and carries the mode, the effective flag and the size index.
        list.add(new PreviewItem(mode, flag256, sizeIndex));

        list.add(new ListItem(1,
                getString(ResourceIds.modeTitle),
                ColorUtils.getOptionLabel(requireContext(), ArrayIds.modes, mode)));

        list.add(new ListItem(2,
                getString(ResourceIds.colorTitle),
                ColorUtils.getOptionLabel(requireContext(), ArrayIds.colors, settings.getColorIndex())));

        list.add(new CheckableItem(3,
                getString(ResourceIds.flagTitle),
                flag256));

        list.add(new ListItem(4,
                getString(ResourceIds.sizeTitle),
                ColorUtils.getOptionLabel(requireContext(), ArrayIds.sizes, sizeIndex)));

        list.add(new CheckableItem(5,
                getString(ResourceIds.titleOption),
                getString(ResourceIds.titleOptionSummary),
                settings.isTitleEnabled()));

        return list;
    }

    public static List createSearchItems(Context context) {
        // Keywords that tie every search entry to this page.
        int[] keyword = new int[]{
                ResourceIds.settingsKeyword,
                ResourceIds.pageTitle
        };

        SearchItemBuilder builder = new SearchItemBuilder(context, SettingsFragment.class, keyword);
        // These ids match the row ids in buildItems, which lets a search hit point at the right
        // row. The color entry also draws on the color option labels.
        builder.addWithKeywords(1, ResourceIds.modeTitle);
        builder.addFromResources(2, ResourceIds.colorTitle, ArrayIds.colors);
        builder.addWithKeywords(3, ResourceIds.flagTitle);
        builder.addWithKeywords(4, ResourceIds.sizeTitle);
        builder.addWithKeywords(5, ResourceIds.titleOption, "变色", "上色");

        return builder.getItems();
    }

    private void refreshItems() {
        updateAdapter(buildItems());
    }

    private void updateAdapter(List list) {
        // Does nothing before the adapter exists. Otherwise it swaps in the new rows and
        // dispatches only the changes found by ItemDiffCallback.
        if (adapter == null){
            return;
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = AppAccessor.getPreferences();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

        // 普通 list item
        ItemBinder listItemBinder = new ListItemAdapter();
        listItemBinder.setOnItemClickListener((v, position, item) -> {
            onSettingClicked((ListItem) item, position);
        });
        adapter.register(ListItem.class, listItemBinder);

        // checkable item（第 3、5 项开关）
        ItemBinder checkItemBinder = new CheckableItemAdapter();
        checkItemBinder.setOnItemClickListener((v, position, item) -> {
            onItemClicked((CheckableItem) item, position);
        });
        adapter.register(CheckableItem.class, checkItemBinder);
        adapter.register(PreviewItem.class, new PreviewItemBinder());

        recyclerView.setAdapter(adapter);

        // Handles any row highlight requested by settings search, now that the adapter is
        // attached.
        SettingsSearchLocator.highlightPending(this, recyclerView);

        // Fills the list synchronously from the stored settings.
        refreshItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);

        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.pageTitle);
    }

    public final void onSettingClicked(ListItem item, int position) {
        // Ids 3 and 5 are checkable rows and arrive through onItemClicked instead. The preview row
        // has no click listener.
        switch (item.getId()) {
            case 1:
                showModeDialog();
                break;

            case 2:
                showColorPicker();
                break;

            case 4:
                showSizeDialog();
                break;
        }
    }

    private void onItemClicked(CheckableItem item, int position) {
        switch (item.getId()) {
            case 3:
                toggleOrPickOption();
                break;

            case 5:
                // Writes the opposite of the row's shown state, then rebuilds so the switch
                // reflects the stored value.
                settings.setTitleEnabled(!item.isChecked2());
                refreshItems();
                break;
        }
    }

    public final void showModeDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(ResourceIds.modeTitle)
                .setSingleChoiceItems(ArrayIds.modes, settings.getMode(),
                        (v, dialog, which, id) -> {
                            // Stores the chosen position as the mode. Moving to any mode other
                            // than 1 or 2 also turns the flag off and saves it, so the stored flag
                            // follows the rule.
                            settings.setMode(which);
                            ExtendedFlags flags = settings.getExtendedFlags();
                            boolean needDark = (which == 2 || which == 1);
                            if (flags.isFlag256() && !needDark) {
                                flags.setFlag256(false);
                                settings.saveFlags(flags);
                            }
                            refreshItems();
                        })
                .show();
    }

    public final void toggleOrPickOption() {
        int mode = settings.getMode();
        boolean needDark = (mode == 2 || mode == 1);
        ExtendedFlags flags = settings.getExtendedFlags();
        // The new value is the opposite of the stored flag.
        boolean enable = !flags.isFlag256();

        // Turning the flag on needs mode 1 or 2, so one of them is picked first.
        if (!enable || needDark) {
            // Turning the flag off, or turning it on while the mode is already 1 or 2, is saved at
            // once.
            flags.setFlag256(enable);
            settings.saveFlags(flags);
            refreshItems();
            return;
        }

        DialogBuilder.create(requireContext())
                .setTitle(ResourceIds.modeTitle)
                .setMessage(ResourceIds.modeRequiredMessage)
                .setStyle(1)
                .setSingleChoiceItems(
                        new String[]{
                                getString(ResourceIds.modeOptionOne),
                                getString(ResourceIds.modeOptionTwo)
                        }, -1,
                        (v, dialog, which, id) -> {
                            // The dialog lists only two modes with none preselected, so choice 0
                            // maps to mode 1 and choice 1 to mode 2 before the flag is switched
                            // on.
                            settings.setMode(which + 1);
                            flags.setFlag256(true);
                            settings.saveFlags(flags);
                            refreshItems();
                        })
                .show();
    }

    public final void showColorPicker() {
        // The bar is built once, with the three sample drawables and the saved color index as its
        // initial highlight. On later calls it still sits in the previous dialog's container,
        // which is emptied so the bar can be placed in the new dialog.
        if (colorView == null) {
            colorView = new SegmentedBar(requireContext());
            int[] drawables = new int[]{
                    DrawableRes.colorSampleFirst,
                    DrawableRes.colorSampleSecond,
                    DrawableRes.colorSampleThird,
            };

            colorView.setItemTextColor(ThemeDrawables.getPrimaryTextColor(requireContext()));
            colorView.setItemHighlightColor(ThemeDrawables.getAccentColor(requireContext()));
            colorView.setItemDrawableTint(ThemeDrawables.getIconTint(requireContext()));
            colorView.setItemDrawaleHeight(ViewUtils.dpToPx(requireContext(), 90.0F));
            colorView.setItemDrawableWidth(ViewUtils.dpToPx(requireContext(), 50.0F));
            colorView.setItemTextSize(ThemeDrawables.getCornerRadiusPx(requireContext()));
            colorView.setItemBackground(ActivityUtils.getDrawable(requireContext(), DrawableRes.itemBackground));
            colorView.setItemsFromResource(ArrayIds.colors, drawables, settings.getColorIndex());
        } else {
            ((ViewGroup) colorView.getParent()).removeAllViews();
        }

        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(ResourceIds.colorTitle)
                .setView(colorView);
        builder.show();

        // A new highlight saves the color index, refreshes the rows and dismisses this dialog.
        colorView.setHighlightChangedListener(selectedIdx -> {
            settings.setColorIndex(selectedIdx);
            refreshItems();
            builder.dismiss();
        });
    }

    public final void showSizeDialog() {
        DialogBuilder.create(requireContext())
                .setTitle(ResourceIds.sizeTitle)
                .setSingleChoiceItems(ArrayIds.sizes, settings.getSizeIndex(),
                        (v, dialog, which, id) -> {
                            // The chosen position is stored directly as the size index, matching
                            // the order of the sizes array.
                            settings.setSizeIndex(which);
                            refreshItems();
                        })
                .show();
    }

}

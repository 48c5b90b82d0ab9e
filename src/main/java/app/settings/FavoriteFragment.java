/*
 * Edits the favorites tiles' width, height, corner radius, icon and frame through three sliders
 * and two switches on the base class's horizontal list. favConfig comes from the shared view model
 * in onCreate. Each change in onItemChanged is written into favConfig and pushed with
 * viewModel.applyColor. For width and height, a stored 0 stands for the default size.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;

import app.home.HomeFragment;
import app.design.FavoritesDesignInfo;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.storage.DarkModeFlags;
import com.valmeno.support.utils.ActivityUtils;
import app.item.DetailItem;
import app.item.SliderItem;
import app.item.SwitchItem;
import java.util.ArrayList;
import java.util.List;
import mark.via.settings.search.SearchItemBuilder;

public class FavoriteFragment extends SettingsListFragment {

    public FavoritesDesignInfo favConfig;

    @Override
    public List createItems() {
        final List items = new ArrayList<>();
        // A stored 0 is shown at 24, the range minimum, which is also passed to setStepAndSuffix
        // with the default label; onItemChanged turns the slider's special value back into 0.
        items.add(DetailItem.sliderItem(1)
                .setLabel(getString(ResourceIds.favorite_width))
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_width))
                .setRange(24, 80)
                .setValue(favConfig.getWidth() == 0 ? 24 : favConfig.getWidth())
                .setStepAndSuffix(24, getString(ResourceIds.default_value))
                .setFormat("%dpx")
                .build());
        items.add(DetailItem.sliderItem(2)
                .setLabel(getString(ResourceIds.favorite_height))
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_height))
                .setRange(24, 80)
                .setValue(favConfig.getHeight() == 0 ? 24 : favConfig.getHeight())
                .setStepAndSuffix(24, getString(ResourceIds.default_value))
                .setFormat("%dpx")
                .build());
        // Radius has no default mapping: values 0..100 are stored as they are and shown as a
        // percentage.
        items.add(DetailItem.sliderItem(3)
                .setLabel(getString(ResourceIds.favorite_radius))
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_radius))
                .setRange(0, 100)
                .setValue(favConfig.getRadius())
                .setFormat("%d%%")
                .build());
        // Checked means the icon is disabled, whereas for the frame switch checked means enabled.
        items.add(DetailItem.switchItem(4)
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_favorite_icon))
                .setTitles(getString(ResourceIds.favorite_icon), getString(ResourceIds.favorite_icon_alt))
                .setSubtitles(getString(ResourceIds.favorite_icon), getString(ResourceIds.favorite_icon_summary))
                .setChecked(favConfig.isIconDisabled())
                .build());
        items.add(DetailItem.switchItem(5)
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_frame))
                .setTitles(getString(ResourceIds.favorite_frame), getString(ResourceIds.favorite_frame_alt))
                .setSubtitles(getString(ResourceIds.favorite_frame), getString(ResourceIds.favorite_frame_summary))
                .setChecked(favConfig.isFrameEnabled())
                .build());
        return items;
    }

    @Override
    public void onItemChanged(final DetailItem item, final int pos) {
        super.onItemChanged(item, pos);
        final int value;
        final boolean isChecked;
        // value and isChecked are taken by item type up front so one switch on id serves every
        // row; a slider gives false for isChecked and a switch gives 0 for value.
        if (item instanceof SliderItem) {
            final SliderItem sItem = (SliderItem) item;
            // For example, width dragged to the slider's special value stores 0, the default,
            // while 40 stores 40.
            value = sItem.getValue() == sItem.getSpecialValue() ? 0 : sItem.getValue();
            isChecked = false;
        } else if (item instanceof SwitchItem) {
            value = 0;
            isChecked = ((SwitchItem) item).isChecked();
        } else {
            value = 0;
            isChecked = false;
        }

        switch (item.getId()) {
            case 1:
                favConfig.setWidth(value);
                viewModel.applyColor(favConfig);
                break;
            case 2:
                favConfig.setHeight(value);
                viewModel.applyColor(favConfig);
                break;
            case 3:
                favConfig.setRadius(value);
                viewModel.applyColor(favConfig);
                break;
            case 4:
                favConfig.setIconDisabled(isChecked);
                // Only the two switches set the force flag; slider changes don't.
                DarkModeFlags.getInstance().setForce(true);
                viewModel.applyColor(favConfig);
                break;
            case 5:
                favConfig.setFrameEnabled(isChecked);
                DarkModeFlags.getInstance().setForce(true);
                viewModel.applyColor(favConfig);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs viewModel, which super.onCreate sets.
        favConfig = viewModel.getColorOption();
    }

    /**
     * Search keys and ids follow the createItems ids 1 to 5, which are all present regardless of
     * settings.
     */
    public static List buildSearchEntries(Context context) {
        Bundle args = new Bundle();
        args.putInt("settings_search_section", IdRes.section_favorites);
        int[] tabPath = new int[]{ResourceIds.customize, ResourceIds.favorites};
        SearchItemBuilder builder = new SearchItemBuilder(context, HomeFragment.class, args, tabPath);
        builder.addWithTitleRes("custom.favorite.1", 1, ResourceIds.favorite_width);
        builder.addWithTitleRes("custom.favorite.2", 2, ResourceIds.favorite_height);
        builder.addWithTitleRes("custom.favorite.3", 3, ResourceIds.favorite_radius);
        builder.addWithTitleRes("custom.favorite.4", 4, ResourceIds.favorite_icon);
        builder.addWithTitleRes("custom.favorite.5", 5, ResourceIds.favorite_frame);
        return builder.getItems();
    }
}

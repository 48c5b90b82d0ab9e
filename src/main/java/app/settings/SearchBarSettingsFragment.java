/*
 * Edits the search bar's look through four sliders and one switch, ids 1 to 5. Each change writes
 * one field of searchBarPrefs and passes the whole object to viewModel.applyLayout. The static
 * search builder registers the same ids under the search bar section, in the same order as the
 * list rows. searchBarPrefs is fetched from the view model in onCreate.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;

import app.home.HomeFragment;

import com.valmeno.support.utils.ActivityUtils;

import app.item.DetailItem;
import app.item.SliderItem;
import app.item.SwitchItem;

import app.design.LogoStrokeDesignInfo;

import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;

public class SearchBarSettingsFragment extends SettingsListFragment {
  /**
   * Read for each row's starting value and mutated in place by every change.
   */
  public LogoStrokeDesignInfo searchBarPrefs;

  /**
   * Entry ids equal the row ids below, and the listed order 1, 2, 4, 3, 5 follows the row order,
   * not id order.
   */
  public static List buildSearchBarSearchEntries(Context context) {
    Bundle args = new Bundle();
    args.putInt("settings_search_section", IdRes.searchBarSection);

    SearchItemBuilder builder = new SearchItemBuilder(
      context,
      HomeFragment.class,
      args,
      new int[] { ResourceIds.customize, ResourceIds.searchBar }
    );
    builder.addWithTitleRes("custom.searchbar.1", 1, ResourceIds.radius);
    builder.addWithTitleRes("custom.searchbar.2", 2, ResourceIds.opacity);
    builder.addWithTitleRes("custom.searchbar.4", 4, ResourceIds.strokeWidth);
    builder.addWithTitleRes("custom.searchbar.3", 3, ResourceIds.strokeOpacity);
    builder.addWithTitleRes("custom.searchbar.5", 5, ResourceIds.useLine);
    return builder.getItems();
  }

  @Override
  public List createItems() {
    List<DetailItem> data = new ArrayList<>();
    // Radius, opacity and stroke opacity are percentages from 0 to 100, and "%d%%" prints a
    // literal percent sign, so 40 shows as 40%.
    data.add(DetailItem.slider(1)
      .title(getString(ResourceIds.radius))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icRadius))
      .range(0, 100)
      .value(searchBarPrefs.getRadius())
      .format("%d%%")
      .build());

    data.add(DetailItem.slider(2)
      .title(getString(ResourceIds.opacity))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icOpacity))
      .range(0, 100)
      .value(searchBarPrefs.getOpacity())
      .format("%d%%")
      .build());

    // Stroke width is a pixel count limited to 0 to 7.
    data.add(DetailItem.slider(4)
      .title(getString(ResourceIds.strokeWidth))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icStrokeWidth))
      .range(0, 7)
      .value(searchBarPrefs.getStrokeWidth())
      .format("%dpx")
      .build());

    data.add(DetailItem.slider(3)
      .title(getString(ResourceIds.strokeOpacity))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icStrokeOpacity))
      .range(0, 100)
      .value(searchBarPrefs.getStrokeOpacity())
      .format("%d%%")
      .build());

    // The switch keeps its title and changes only its summary with its state.
    data.add(DetailItem.toggle(5)
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icLine))
      .checkedText(getString(ResourceIds.useLine), getString(ResourceIds.useLineSummaryOn))
      .uncheckedText(getString(ResourceIds.useLine), getString(ResourceIds.useLineSummaryOff))
      .checked(searchBarPrefs.isUsingLine())
      .build());

    return data;
  }

  @Override
  public void onItemChanged(DetailItem item, int position) {
    // Each case casts to the kind its row was built as, SliderItem for 1 to 4 and SwitchItem for
    // 5, so changing a row's kind means changing its case too.
    super.onItemChanged(item, position);
    switch (item.getId()) {
      case 1:
        SliderItem radius = (SliderItem) item;
        searchBarPrefs.setRadius(radius.getValue());
        viewModel.applyLayout(searchBarPrefs);
        break;
      case 2:
        SliderItem opacity = (SliderItem) item;
        searchBarPrefs.setOpacity(opacity.getValue());
        viewModel.applyLayout(searchBarPrefs);
        break;
      case 3:
        SliderItem strokeOpacity = (SliderItem) item;
        searchBarPrefs.setStrokeOpacity(strokeOpacity.getValue());
        viewModel.applyLayout(searchBarPrefs);
        break;
      case 4:
        SliderItem strokeWidth = (SliderItem) item;
        searchBarPrefs.setStrokeWidth(strokeWidth.getValue());
        viewModel.applyLayout(searchBarPrefs);
        break;
      case 5:
        SwitchItem using = (SwitchItem) item;
        searchBarPrefs.setUsingLine(using.isChecked());
        viewModel.applyLayout(searchBarPrefs);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched once when the fragment is created; createItems and onItemChanged both use this
    // object and assume it is set.
    searchBarPrefs = viewModel.getLayoutOption();
  }
}

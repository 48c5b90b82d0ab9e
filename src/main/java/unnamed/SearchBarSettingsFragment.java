/*
 * Builds the search bar settings screen: four sliders and one toggle whose values come from a
 * SearchBarStyle, plus a static list of search entries pointing at the same items. prefs is read
 * from settingsStore in w1 and must be set before buildItems or onItemClicked run. Each click
 * writes the new value into prefs and saves the whole object. Item ids 1 to 5 tie the search
 * entries, the built items and the switch cases together.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.IdRes;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SearchBarSettingsFragment extends BaseFragment {

    public SearchBarStyle prefs;

    public static List createSearchBarSettings(Context context) {
        Bundle arguments = new Bundle();
        // The section id goes into the arguments bundle handed to SearchTargetFragment with the
        // two title resources.
        arguments.putInt("settings_search_section", IdRes.search_bar_section);
        int[] titles = {ResourceIds.settings_section_title, ResourceIds.search_bar_settings_title};

        FragmentRouter router = new FragmentRouter(context, SearchTargetFragment.class, arguments, titles);

        // The number is the item id used in buildItems and onItemClicked; entries follow screen
        // order, which is why id 4 comes before 3.
        router.addSearchEntry("custom.searchbar.1", 1, ResourceIds.search_bar_transparency);
        router.addSearchEntry("custom.searchbar.2", 2, ResourceIds.search_bar_canvas_expansion);
        router.addSearchEntry("custom.searchbar.4", 4, ResourceIds.search_bar_snap_alignment);
        router.addSearchEntry("custom.searchbar.3", 3, ResourceIds.search_bar_scroll_inset);
        router.addSearchEntry("custom.searchbar.5", 5, ResourceIds.search_bar_always_show);

        return router.getEntries();
    }


    @Override
    public List buildItems() {
        List items = new ArrayList<>();
        // Transparency, canvas expansion and scroll inset run 0 to 100 and show as a percentage,
        // such as "40%"; snap alignment runs 0 to 7 and shows as pixels, such as "3px".
        int transparency = prefs.getTransparency();
        items.add(ItemBuilder.slider(1)
                .setTitle(getString(ResourceIds.search_bar_transparency))
                .setIcon(ActivityResolver.loadDrawable(requireContext(), DrawableIds.ic_transparency))
                .setRange(0, 100)
                .setValue(transparency)
                .setFormat("%d%%")
                .build());
        int canvasExpansion = prefs.getCanvasExpansion();
        items.add(ItemBuilder.slider(2)
                .setTitle(getString(ResourceIds.search_bar_canvas_expansion))
                .setIcon(ActivityResolver.loadDrawable(requireContext(), DrawableIds.ic_canvas_expansion))
                .setRange(0, 100)
                .setValue(canvasExpansion)
                .setFormat("%d%%")
                .build());
        int snapAlignment = prefs.getSnapAlignment();
        // Id 4 is placed third and id 3 fourth; onItemClicked switches on ids, not positions.
        items.add(ItemBuilder.slider(4)
                .setTitle(getString(ResourceIds.search_bar_snap_alignment))
                .setIcon(ActivityResolver.loadDrawable(requireContext(), DrawableIds.ic_snap_alignment))
                .setRange(0, 7)
                .setValue(snapAlignment)
                .setFormat("%dpx")
                .build());
        int scrollInset = prefs.getScrollInset();
        items.add(ItemBuilder.slider(3)
                .setTitle(getString(ResourceIds.search_bar_scroll_inset))
                .setIcon(ActivityResolver.loadDrawable(requireContext(), DrawableIds.ic_scroll_inset))
                .setRange(0, 100)
                .setValue(scrollInset)
                .setFormat("%d%%")
                .build());
        boolean alwaysShow = prefs.isAlwaysShow();
        // The toggle keeps the same title in both states and shows a different second text for on
        // and off.
        items.add(
                ItemBuilder.toggle(5)
                        .setIcon(ActivityResolver.loadDrawable(requireContext(), DrawableIds.ic_always_show))
                        .setCheckedText(getString(ResourceIds.search_bar_always_show), getString(ResourceIds.search_bar_always_show_on))
                        .setUncheckedText(getString(ResourceIds.search_bar_always_show), getString(ResourceIds.search_bar_always_show_off))
                        .setChecked(alwaysShow)
                        .build());
        return items;
    }


    @Override
    public void onItemClicked(ItemBuilder item, int position) {
        // The parent handler runs first; each case then casts by id, so every id must map to the
        // item type built for it.
        super.onItemClicked(item, position);
        int id = item.getId();
        switch (id) {
            case 1:
                prefs.setTransparency(((IntSliderItem) item).getValue());
                // Each case saves the whole prefs object at once, so a change persists even if the
                // screen closes right after.
                settingsStore.save(prefs);
                break;
            case 2:
                prefs.setCanvasExpansion(((IntSliderItem) item).getValue());
                settingsStore.save(prefs);
                break;
            case 3:
                prefs.setScrollInset(((IntSliderItem) item).getValue());
                settingsStore.save(prefs);
                break;
            case 4:
                prefs.setSnapAlignment(((IntSliderItem) item).getValue());
                settingsStore.save(prefs);
                break;
            case 5:
                prefs.setAlwaysShow(((SliderItem) item).isChecked());
                settingsStore.save(prefs);
                // Any other id is ignored and nothing is saved.
                break;
        }
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        // prefs is loaded after the parent call; before this it is null.
        prefs = settingsStore.getSearchBarStyle();
    }
}

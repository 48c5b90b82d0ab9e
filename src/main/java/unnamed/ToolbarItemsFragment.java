/*
 * A settings screen that lists toolbar buttons with checkboxes so the user can hide or show each
 * one. The screen keeps the set of hidden ids in selectedIds and writes the whole set to
 * WebViewSettings after every tap. loadItems rebuilds the rows and reapplies the stored set. A
 * reset action clears the stored set and reloads. createSearchItems builds the settings-search
 * index from the same ids and titles, so both lists must stay in step.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class ToolbarItemsFragment extends RecyclerListFragment {

  public WebViewSettings settings;
  public MultiTypeAdapter adapter;
  public List<CheckableItem> items;
  public List<Integer> selectedIds;

  /**
   * Each addItem pairs a button id with its title string, using the same ids and titles as
   * loadItems so that search results point at real rows.
   */
  public static List createSearchItems(Context context) {
    int[] res = new int[] {
        ResourceIds.resOc,
        ResourceIds.resl3,
    };
    SearchIndexBuilder builder = new SearchIndexBuilder(context, ToolbarItemsFragment.class, res);
    builder.addItem(0, ResourceIds.resV);
    builder.addItem(1, ResourceIds.resW);
    builder.addItem(2, ResourceIds.resq0);
    builder.addItem(6, ResourceIds.resf0);
    builder.addItem(38, ResourceIds.resD);
    builder.addItem(39, ResourceIds.rest);
    builder.addItem(33, ResourceIds.resUc);
    builder.addItem(7, ResourceIds.resnc);
    builder.addItem(8, ResourceIds.resZ);
    builder.addItem(22, ResourceIds.resX);
    builder.addItem(23, ResourceIds.resP);
    builder.addItem(29, ResourceIds.resu);
    builder.addItem(35, ResourceIds.resi0);
    // This entry also takes an extra literal keyword so the search can match it.
    builder.addItem(34, ResourceIds.resZb, "扫码");
    builder.addItem(3, ResourceIds.resr);
    builder.addItem(31, ResourceIds.resj0);
    return builder.build();
  }

  @Override
  public void onCreateToolbar(TitleBar toolbar) {
    super.onCreateToolbar(toolbar);
    ToolbarTitle.bindTitleRes(toolbar, ResourceIds.resl3);
    // The highlighted reset action asks for confirmation before it wipes the hidden-button
    // setting.
    toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds.resd0))
        .setHighlighted(true), v -> {
      ConfirmDialog.create(v.getContext(), getString(ResourceIds.resAb), ResourceIds.resd0, () -> {
        // Passing null clears the stored list. The reload then shows every row as checked.
        settings.setDisabledToolbarItems(null);
        loadItems();
      }).showAt(v);
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    selectedIds = new ArrayList<>();
    settings = AppAccessor.getSettings();
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    items = new ArrayList<>();
    adapter = new MultiTypeAdapter(items);
    ClickableAdapter clickableAdapter = new ToggleItemAdapter();
    // selectedIds holds hidden ids, so a checked row means the button is shown. A tap toggles the
    // id's membership in that list.
    clickableAdapter.setClickListener((v, position, entry) -> {
      CheckableItem item = (CheckableItem) entry;
      int id = item.getId();
      if (selectedIds.contains(id)) {
        selectedIds.remove(Integer.valueOf(id));
      } else {
        selectedIds.add(id);
      }
      item.setChecked(!selectedIds.contains(id));
      adapter.refreshItem(position);

      // The list is copied to an int array in its current order and stored whole, replacing the
      // previous setting.
      int[] array = new int[selectedIds.size()];
      for (int i = 0; i < selectedIds.size(); i++) {
        array[i] = selectedIds.get(i);
      }

      settings.setDisabledToolbarItems(array);
    });
    adapter.register(CheckableItem.class, clickableAdapter);
    recyclerView.setAdapter(adapter);
    SettingsSearchLocator.bind(this, recyclerView);
    loadItems();
  }

  /**
   * Every row starts checked, meaning shown. Rows whose id is in the stored array are then
   * unchecked and added to selectedIds, so the list and the checkboxes agree after each load.
   */
  private void loadItems() {
    items.clear();
    items.add(new CheckableItem(0, DrawableIds.resUpperW0, getString(ResourceIds.resV), true));
    items.add(new CheckableItem(1, DrawableIds.resUpperX0, getString(ResourceIds.resW), true));
    items.add(new CheckableItem(2, DrawableIds.resLowerH0, getString(ResourceIds.resq0), true));
    items.add(new CheckableItem(6,DrawableIds.resLowerX1, getString(ResourceIds.resf0), true));
    items.add(new CheckableItem(38,DrawableIds.resUpperR, getString(ResourceIds.resD), true));
    items.add(new CheckableItem(39,DrawableIds.resUpperJ, getString(ResourceIds.rest), true));
    items.add(new CheckableItem(33,DrawableIds.resUpperJ1, getString(ResourceIds.resUc), true));
    items.add(new CheckableItem(7,DrawableIds.resUpperC1, getString(ResourceIds.resnc), true));
    items.add(new CheckableItem(8,DrawableIds.resUpperD0, getString(ResourceIds.resZ), true));
    items.add(new CheckableItem(22,DrawableIds.resUpperG0, getString(ResourceIds.resX), true));
    items.add(new CheckableItem(23,DrawableIds.resLowerL, getString(ResourceIds.resP), true));
    items.add(new CheckableItem(29,DrawableIds.resUpperL, getString(ResourceIds.resu), true));
    items.add(new CheckableItem(35,DrawableIds.resUpperD1, getString(ResourceIds.resi0), true));
    items.add(new CheckableItem(34,DrawableIds.resLowerY1, getString(ResourceIds.resZb), true));
    items.add(new CheckableItem(3,DrawableIds.resUpperK, getString(ResourceIds.resr), true));
    items.add(new CheckableItem(31,DrawableIds.resUpperI1, getString(ResourceIds.resj0), true));

    int[] ids = settings.getDisabledToolbarItems();
    selectedIds.clear();
    for (CheckableItem item : items) {
      if (ArrayUtil.contains(ids, item.getId())) {
        selectedIds.add(item.getId());
        item.setChecked(false);
      }
    }

    adapter.refreshAll();
  }
}

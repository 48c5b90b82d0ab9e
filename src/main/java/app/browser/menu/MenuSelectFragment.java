/*
 * Shows the browser's menu options as a checklist and stores which of them the user has switched
 * off. loadItems fills the list with every option checked, then unchecks each one whose id is in
 * the stored disabled list and mirrors those ids in selectedIds. Each tap flips one id in
 * selectedIds and writes the whole list back to the store. The reset action clears the stored list
 * and reloads, and createCheckItems supplies the same options as settings-search entries.
 */
package app.browser.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import app.di.AppAccessor;
import app.ui.choice.DialogBuilder;
import app.fragment.ListPageFragment;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import app.resources.ids.ResourceIds;

import app.storage.WebViewSettings;

import app.util.ToolbarTitle;

public class MenuSelectFragment extends ListPageFragment {
    /**
     * Backing rows for the adapter; loadItems refills this list in place and then notifies the
     * adapter.
     */
    private List<Object> allItems;
    /**
     * Ids currently switched off, kept in the order they were switched off; a row shows as checked
     * only when its id is absent here.
     */
    private List<Integer> selectedIds;
    private WebViewSettings store;
    private MultiTypeAdapter adapter;

    /**
     * Pairs the same ids with the same string resources, in the same order, as loadItems does, so
     * the two lists have to be edited together. highlightIds are handed to SearchItemBuilder along
     * with this class.
     */
    public static List createCheckItems(Context context) {
        final int[] highlightIds = {
                ResourceIds.resFc,
                ResourceIds.resc3,
        };
        final SearchItemBuilder builder = new SearchItemBuilder(context, MenuSelectFragment.class, highlightIds);
        builder.addWithKeywords(0, ResourceIds.resR);
        builder.addWithKeywords(1, ResourceIds.resS);
        builder.addWithKeywords(2, ResourceIds.resm0);
        builder.addWithKeywords(6, ResourceIds.resb0);
        builder.addWithKeywords(38, ResourceIds.resC);
        builder.addWithKeywords(39, ResourceIds.resu);
        builder.addWithKeywords(33, ResourceIds.resLc);
        builder.addWithKeywords(7, ResourceIds.resec);
        builder.addWithKeywords(8, ResourceIds.resV);
        builder.addWithKeywords(22, ResourceIds.resT);
        builder.addWithKeywords(23, ResourceIds.resM);
        builder.addWithKeywords(29, ResourceIds.resv);
        builder.addWithKeywords(35, ResourceIds.rese0);
        // Adds an extra literal search keyword for this one entry, on top of its title.
        builder.addWithKeywords(34, ResourceIds.resQb, "扫码");
        builder.addWithKeywords(3, ResourceIds.ress);
        builder.addWithKeywords(31, ResourceIds.resf0);
        return builder.getItems();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        selectedIds = new ArrayList<>();
        store = AppAccessor.getPreferences();

        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(lm);

        allItems = new ArrayList<>();
        adapter = new MultiTypeAdapter(allItems);

        ItemBinder binder = new CheckableItemAdapter();
        // Worked example with nothing off: tapping id 6 gives [6] and unchecks its row, tapping 38
        // gives [6, 38], and tapping 6 again gives [38] and rechecks it.
        binder.setOnItemClickListener((itemView, position, i) -> {
            CheckableItem item = (CheckableItem) i;
            int id = item.getId();
            if (selectedIds.contains(id)) {
                // Boxing to Integer selects List.remove(Object); passing the plain int would
                // remove by index instead.
                selectedIds.remove((Integer) id);
            } else {
                selectedIds.add(id);
            }
            item.setChecked2(!selectedIds.contains(id));
            adapter.notifyItemChanged(position);

            // The whole list is copied out and saved on every tap, rather than sending a single
            // change.
            int[] ids = new int[selectedIds.size()];
            for (int k = 0; k < selectedIds.size(); k++) {
                ids[k] = selectedIds.get(k);
            }
            store.setDisabledMenuOptions(ids);
        });
        adapter.register(CheckableItem.class, binder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);

        loadItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.resc3);
        // The added title-bar action opens a confirm dialog. Its negative button, labelled with
        // the same text as the action, performs the reset, and the positive button only cancels.
        titleBar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null,
                getString(ResourceIds.resZ)),
                v -> DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds.ressb)
                        .setMessageRes(ResourceIds.resK3)
                        .setNegativeButtonRes(ResourceIds.resZ, (dialog, which) -> {
                            // loadItems rereads the store, so the rows reflect the cleared state.
                            store.setDisabledMenuOptions(null);
                            loadItems();
                        })
                        .setPositiveButtonRes(android.R.string.cancel, null)
                        .show()
        );
    }

    private void loadItems() {
        // Rows are rebuilt from scratch. New CheckableItem objects start checked and are unchecked
        // below if disabled.
        allItems.clear();

        allItems.add(new CheckableItem(0, getString(ResourceIds.resR), true));
        allItems.add(new CheckableItem(1, getString(ResourceIds.resS), true));
        allItems.add(new CheckableItem(2, getString(ResourceIds.resm0), true));
        allItems.add(new CheckableItem(6, getString(ResourceIds.resb0), true));
        allItems.add(new CheckableItem(38, getString(ResourceIds.resC), true));
        allItems.add(new CheckableItem(39, getString(ResourceIds.resu), true));
        allItems.add(new CheckableItem(33, getString(ResourceIds.resLc), true));
        allItems.add(new CheckableItem(7, getString(ResourceIds.resec), true));
        allItems.add(new CheckableItem(8, getString(ResourceIds.resV), true));
        allItems.add(new CheckableItem(22, getString(ResourceIds.resT), true));
        allItems.add(new CheckableItem(23, getString(ResourceIds.resM), true));
        allItems.add(new CheckableItem(29, getString(ResourceIds.resv), true));
        allItems.add(new CheckableItem(35, getString(ResourceIds.rese0), true));
        allItems.add(new CheckableItem(34, getString(ResourceIds.resQb), true));
        allItems.add(new CheckableItem(3, getString(ResourceIds.ress), true));
        allItems.add(new CheckableItem(31, getString(ResourceIds.resf0), true));

        final int[] ids = store.getDisabledMenuOptions();
        // selectedIds is rebuilt from the store, but only for ids present in this list, so any
        // stored id outside it is left out of the next save.
        selectedIds.clear();
        for (Object o : allItems) {
            CheckableItem item = (CheckableItem) o;
            if (ArrayUtils.contains(ids, item.getId())) {
                selectedIds.add(item.getId());
                item.setChecked2(false);
            }
        }

        // Every row object has been replaced, so a full refresh is used instead of per-item
        // notifications.
        adapter.notifyDataSetChanged();
    }
}

/*
 * Shows a settings screen driven by the view model's mode (the switch row sets 2 or 3) and by its
 * keys, which are sorted into groups 1 to 3. The view model is obtained in onCreate; onViewCreated
 * wires each row type to a handler, registers the observers, then calls refreshMode. The switch,
 * the add dialog and the per-key menu only change the view model, and the observers rebuild the
 * rows and diff them into the adapter. buildSearchIndex lists the rows with ids 1 and 2 for
 * settings search.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsSearchFragment4 extends RecyclerListFragment {
    public SettingsViewModel viewModel;
    public MultiTypeAdapter adapter;

    private void showSaveDialog() {
        com.valmeno.support.dialog.a dh = com.valmeno.support.dialog.a.l(requireContext())
                .f0(getString(ResourceIds.resD0));
        // Mode 2 selects text J8 for the dialog and any other mode selects K8; the same mode test
        // below decides whether dh.x is called with o1.
        int txt = viewModel.getMode() == 2 ? ResourceIds.resJ8 : ResourceIds.resK8;
        dh = dh.K(getString(txt))
                .j("", "www.example.com", InputType.TYPE_CLASS_TEXT)
                .X(android.R.string.ok, (checkView, result) -> {
                    // Only the first entry of the result's c array is read, and it is normalized
                    // before being used as the key.
                    String key = UrlUtils.normalize(result.c[0]);
                    // Picks the target group: the result's b flag sends the key to group 3;
                    // otherwise mode 2 maps to group 1 and any other mode to group 2. Example: in
                    // mode 2 with b unset, the key goes to group 1.
                    int correspondingMode = result.b ? 3 : viewModel.getMode() == 2 ? 1 : 2;
                    viewModel.assignGroup(key, correspondingMode);
                })
                .P(android.R.string.cancel, null);
        if (viewModel.getMode() == 2) {
            dh.x(ResourceIds.reso1, false);
        }

        dh.g0();
    }


    private List buildItems(int mode, TagGroups result) {
        List hc = new ArrayList();
        String zmText = mode == 3 ? getString(ResourceIds.resL8) : getString(ResourceIds.resW3);
        hc.add(new SelectableItem(1, getString(ResourceIds.resI8), zmText, mode == 3));

        // Rows 1 and 2 carry the same ids and titles that buildSearchIndex registers, so search
        // entries point at these rows.
        hc.add(new ActionItem3(2, ResourceIds10.resLowerM, ResourceIds.respe, getString(ResourceIds.resD0)));

        if (result != null) {
            List its = result.getKeys(2);
            if (!its.isEmpty()) {
                hc.add(new MessageException(getString(ResourceIds.resN1)));
                for (String ur : (List<String>) its) {
                    hc.add(new PresetItem(ur));
                }
            }
            List es = result.getKeys(3);
            List ups = result.getKeys(1);
            // Groups 3 and 1 share one header; group 3 rows come first and also carry the o1
            // string.
            if (!es.isEmpty() || !ups.isEmpty()) {
                hc.add(new MessageException(getString(viewModel.getMode() == 2 ? ResourceIds.resa5 : ResourceIds.resg1)));
                for (String ur : (List<String>) es) {
                    hc.add(new PresetItem(ur, getString(ResourceIds.reso1)));
                }
                for (String ur : (List<String>) ups) {
                    hc.add(new PresetItem(ur));
                }
            }
        }
        
        return hc;
    }

    private void showItemMenu(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String label = UrlUtils.toDisplayName(url);
        String[] items = new String[]{getString(ResourceIds.resb1),
                getString(ResourceIds.resI1),
                getString(ResourceIds.reso1)};
        // The url's current group picks the preselected position; an unknown group falls back to
        // position 0.
        int selectedIndex = toModeIndex(viewModel.resolveGroupFor(url));
        com.valmeno.support.dialog.a.l(requireContext())
                .f0(label)
                .d0(items, selectedIndex, (dialog, which, isChecked) -> {
                    // Picking a row assigns the group at once, before ok is pressed, while the
                    // handler given to T clears the url's group instead.
                    viewModel.assignGroup(url, toSettingMode(which));
                })
                .X(android.R.string.ok, null)
                .T(ResourceIds.resy, view -> viewModel.clearGroup(url))
                .g0();
    }

    public static List buildSearchIndex(Context context) {
        int[] resourceIds = new int[]{ResourceIds.resOc, ResourceIds.resed, ResourceIds.resI8};
        SearchIndexBuilder hb = new SearchIndexBuilder(context, SettingsSearchFragment4.class, resourceIds);
        hb.addEntry(1, ResourceIds.resI8);
        hb.addEntry(2, ResourceIds.resD0);
        
        return hb.build();
    }

    private void observeData() {
        // Each callback rebuilds the whole list from its own payload plus the view model's current
        // copy of the other value, so a change to either the mode or the groups refreshes every
        // row.
        viewModel.getModeLiveData().g(getViewLifecycleOwner(), data -> {
            updateList(buildItems((Integer) data, viewModel.getGroups()));
        });
        viewModel.getGroupsLiveData().g(getViewLifecycleOwner(), data -> {
            updateList(buildItems(viewModel.getMode(), (TagGroups) data));
        });
    }

    /**
     * Maps a position of the item menu to the group it stands for.
     */
    private int toSettingMode(int mode) {
        // Positions 0, 1 and 2 map to groups 1, 2 and 3, and any other position also yields 1;
        // toModeIndex below is its inverse.
        return mode == 2 ? 3 : mode == 1 ? 2 : 1;
    }
    
    /**
     * Maps a group to its position in the item menu.
     */
    private int toModeIndex(int mode) {
        return mode == 2 ? 1 : mode == 3 ? 2 : 0;
    }
    
    private void updateList(List items) {
        // The diff has to be computed against the adapter's old items before setItems replaces
        // them, then dispatched so the adapter animates from the old rows to the new ones.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ClickableAdapter enableSwitchAdapter = new ToggleItemAdapter();
        enableSwitchAdapter.setClickListener((itemView, position, data) -> {
            CheckableItem ns = (CheckableItem) data;
            // A checked switch moves the screen to mode 2 and an unchecked one to mode 3; the list
            // then updates through the mode observer.
            int mode = ns.isChecked() ? 2 : 3;
            viewModel.setMode(mode);
        });
        adapter.register(CheckableItem.class, enableSwitchAdapter);
        adapter.register(PresetItem.class, new ImageAdapter(data -> showItemMenu((String) data)));
        adapter.register(ActionItem3.class, new FaviconAdapter((itemView, position, item) -> showSaveDialog()));
        adapter.register(MessageException.class, new HeaderBinder());
        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.attach(this, recyclerView);

        observeData();

        // Runs after observeData so the refreshed mode reaches the observers and fills the
        // adapter, which starts empty.
        viewModel.refreshMode();
    }

    @Override
    public void setupToolbar(TitleBar toolbarMenu) {
        super.setupToolbar(toolbarMenu);
        ToolbarTitle.bindTitle(toolbarMenu, getString(ResourceIds.resI8));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated, because the click handlers and observers all read
        // viewModel.
        viewModel = new ViewModelProvider(this, AppServices.getViewModelFactory()).get(SettingsViewModel.class);
    }
}

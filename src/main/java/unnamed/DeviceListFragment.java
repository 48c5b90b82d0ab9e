/*
 * Lists configured providers with a default entry on top; tapping a row stores it as selected, and
 * a long press offers edit or delete. Data is loaded on the io scheduler, delivered on the main
 * thread and tied to the fragment lifecycle. Every change ends in reloadItems, which rebuilds the
 * rows and diffs them into the adapter. Rows carry the hash code of a provider id, and keysByHash
 * maps it back to the id.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import io.reactivex.rxjava3.core.Single;

import logging.Logger;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import app.util.ViewStyles;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class DeviceListFragment extends RecyclerListFragment {
    public SuggestionRepository deviceRepo;
    public final Map<Integer, String> keysByHash = new HashMap();
    public MultiTypeAdapter adapter;
    public WebViewSettings settingsRepo;
    public String selectedId = null;

    /**
     * Rebuilds keysByHash from scratch along with the rows. The default row goes first with id 0
     * and is checked only when no config matches selectedId; a stale selectedId is then cleared in
     * this field only, not in settingsRepo.
     */
    private List<Item> buildItems(List<ProviderConfig> list) {
        List<Item> items = new ArrayList<>();
        keysByHash.clear();
        boolean clearSelection = true;

        for (ProviderConfig config : list) {
            int id = config.getId().hashCode();
            keysByHash.put(id, config.getId());
            boolean isSelected = config.getId().equals(selectedId);
            if (isSelected) clearSelection = false;
            items.add(new SelectableItem(id, config.getName(), isSelected));
        }

        // Add default item
        items.add(0, new SelectableItem(0, getString(ResourceIds7.defaultOption), clearSelection));

        if (clearSelection && selectedId != null) {
            selectedId = null;
        }

        return items;
    }

    private void reloadItems() {
        Single.fromCallable(() -> deviceRepo.loadAll())
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(result -> {
                    // The stored selection is read before buildItems, which compares each config
                    // id against it.
                    selectedId = settingsRepo.getSelectedId();
                    updateAdapter(buildItems((List<ProviderConfig>) result));
                }, error -> Logger.logError((Throwable) error));
    }

    private void updateAdapter(List<Item> items) {
        // The diff is computed against the old list before setItems replaces it, so
        // dispatchUpdatesTo reports single changes instead of a full refresh.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsRepo = AppAccessor.getSettings();
        deviceRepo = AppServices.getDownloadManager();

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewStyles.disableOverscroll(recyclerView);

        adapter = new MultiTypeAdapter(Collections.emptyList());

        ItemAdapter itemAdapter = new SelectableItemBinder();
        // For the default row, id 0 finds no key unless a config id hashes to 0, so the lookup
        // yields null and selectItem clears the selection.
        itemAdapter.setClickListener((v, pos, item) -> selectItem(keysByHash.get(((SelectableItem) item).getId())));
        itemAdapter.setLongClickListener((v, pos, item) -> {
            // The default row at position 0 has no menu; returning false leaves the long press
            // unconsumed.
            if (pos == 0) return false;
            int hash = ((SelectableItem) item).getId();
            final String key = keysByHash.get(hash);

            DialogBuilder.create(requireContext())
                    .setList(Arrays.asList(
                            new DialogBuilder.ListItem(0, getString(ResourceIds7.edit), ResourceIds10.editIcon),
                            new DialogBuilder.ListItem(1, getString(ResourceIds7.delete), ResourceIds10.deleteIcon, true)
                    ), (dv, which, it) -> {
                        // Entry 0 edits the provider; anything else, here entry 1, deletes it.
                        if (which == 0) openEditor(key);
                        else removeItem(key);
                    }).showAtView(v);
            return true;
        });

        adapter.register(SelectableItem.class, itemAdapter);
        recyclerView.setAdapter(adapter);
        reloadItems();
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.screenTitle);
        toolbar.addMenuItem(
                new TitleBar.MenuItem2(
                        1, 1,
                        SkinDrawables.getDrawable(requireContext(), ResourceIds10.addIcon, ResourceIds7.addIconLabel),
                        getString(ResourceIds7.add)
                ),
                v -> openEditor(null));
    }

    public final void removeItem(final String id) {
        Single.fromCallable(() -> deviceRepo.delete(id))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .combine(result -> {
                    // When the removed id was selected, selectItem(null) persists the cleared
                    // selection and reloads by itself, so reloadItems is called only in the other
                    // branch.
                    if (id.equals(selectedId)) selectItem(null);
                    else reloadItems();
                }, error -> Logger.logError((Throwable) error));
    }

    public final void openEditor(final String id) {
        // Set result listener
        getParentFragmentManager().setFragmentResultListener("result", this, (reqKey, bundle) -> {
            if (bundle.getString("id") != null) reloadItems();
            getParentFragmentManager().clearFragmentResultListener("result");
        });

        if (id == null) {
            // Without an id this is the add flow: with no provider types the editor opens empty,
            // otherwise the user first picks one from a list.
            String[] providers = AiPromptUtils.getProviderOrder();

            if (providers.length == 0) {
                FragmentUtils.startFragment(this, ProviderEditFragment.class,
                        ProviderEditFragment.buildArgs(null), null);
                return;
            }

            String[] names = new String[providers.length];
            for (int i = 0; i < providers.length; i++) {
                ProviderConfig cfg = AiPromptUtils.getProviderConfig(providers[i]);
                // A provider without a config shows a fallback label, but its key from providers
                // is still passed to the editor.
                names[i] = cfg == null ? getString(ResourceIds7.fallbackName) : cfg.getName();
            }

            DialogBuilder.create(requireContext())
                    .setTitleRes(ResourceIds7.add)
                    .setItems(names, (dv, which, it) ->
                            FragmentUtils.startFragment(this, ProviderEditFragment.class,
                                    ProviderEditFragment.buildArgs(providers[which]), null))
                    .show();
        } else {
            FragmentUtils.startFragment(this, ProviderEditFragment.class,
                    ProviderEditFragment.buildArgs(id), null);
        }
    }

    public final void selectItem(String id) {
        // Nothing is written when the choice would not change: null while the selection is null or
        // empty, or the id already selected. Otherwise the new id is persisted and the list
        // reloads, reading it back.
        if (id == null) {
            if (selectedId == null || selectedId.isEmpty()) return;
        } else if (id.equals(selectedId)) return;

        settingsRepo.setSelectedId(id);
        reloadItems();
    }
}

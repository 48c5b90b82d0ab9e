/*
 * Shows a single-choice list of engines. Region items from RegionHelper come first, followed by
 * repository entries of type 2. The fragment keeps the selected id in WebViewSettings. A tap moves
 * the selection, and a long press opens the editor or deletes the engine. The rows live in
 * engineItems and their subtitles come from engineNames, an id-to-name map that RegionCodes loads
 * from and saves to the settings. The editor reports back through a one-shot fragment result under
 * "engine_result". The fragment then refetches the engine from the repository off the main thread
 * and appends or refreshes its row.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import autodispose2.MaybeSubscribeProxy;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;
import app.calc.RegionCodes;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.lifecycle.LifecycleProvider;
import app.list.CheckItemView;
import logging.Logger;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.settings3.SettingsData;
import app.skin.SkinDrawables;
import app.store.DataStore;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.RegionHelper;
import app.util.ToolbarTitle;
import ui.list.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class EngineListFragment extends ListPageFragment {
    /**
     * Created in onViewCreated; fetchAndAddEngine returns early while this is still null.
     */
    public MultiTypeAdapter adapter;
    /**
     * The adapter is built around this very list, and reloadEngines clears and refills it in place
     * instead of replacing it. Every add, set or remove below is therefore paired with the
     * matching adapter notify call.
     */
    public final List engineItems = new ArrayList<>();
    /**
     * Maps engine id to the name used as a row subtitle. It is reloaded after each editor result,
     * and on delete the entry is dropped and the map is saved back through RegionCodes.saveCodes.
     */
    public Map engineNames;
    /**
     * Holds -999 until reloadEngines reads the stored selection, so before that no row compares
     * equal to it.
     */
    public int selectedId = -999;
    public DataStore engineRepository;
    public WebViewSettings settings;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MultiTypeAdapter(engineItems);
        // An anonymous binder that reaches the fragment's fields through the static accessors at
        // the bottom of the class.
        ItemBinder itemBinder = new ItemCallbacks() {
            @Override
            public void onBindViewHolder(ItemViewHolder holder, Object item, int position) {
                this.bindEngine(holder, (SettingsData) item, position);
            }

            @Override
            public View onCreateView(ViewGroup parent) {
                View inner = new CheckItemView(parent.getContext());
                inner.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                return inner;
            }

            public void bindEngine(ItemViewHolder holder, SettingsData engine, int position) {
                // A row shows as checked when its id equals the current selectedId, which is why a
                // selection change must rebind both the old and new rows.
                holder.setChecked(CheckItemView.checkboxId, engine.getId() == getSelectedId(EngineListFragment.this));
                holder.setText(CheckItemView.titleId, engine.getKey());
                // Starts as "" so a missing map leaves an empty subtitle. A map with no entry for
                // the id yields null, and both cases hide the subtitle view.
                String name = "";
                if (getEngineNames(EngineListFragment.this) != null) {
                    name = (String) getEngineNames(EngineListFragment.this).get(engine.getId());
                }
                holder.setText(CheckItemView.subtitleId, name);
                boolean visible = name != null && !name.isEmpty();
                holder.setVisible(CheckItemView.subtitleId, visible);
            }
        };
        // The third argument is the row's item. If the row tapped is already selected, nothing
        // happens. Example: selection on row 2, tap on row 5, so selectEngine runs and rows 2 and
        // 5 are rebound. If the old selection is not in the list, prevIndex is -1 and only row 5
        // is rebound.
        itemBinder.setOnItemClickListener((itemView, position, nullability) -> {
            SettingsData engine = (SettingsData) nullability;
            int prevIndex = indexOfEngineId(selectedId);
            if (prevIndex != position) {
                selectEngine(engine);
                if (prevIndex >= 0) {
                    adapter.notifyItemChanged(prevIndex);
                }
                adapter.notifyItemChanged(position);
            }
        });
        itemBinder.setOnItemLongClickListener((itemView, position, nullability) -> {
            SettingsData engine = (SettingsData) nullability;
            int engineId = engine.getId();
            // Ids up to 0 go straight to the editor; the others offer edit or delete.
            if (engineId <= 0) {
                openEngineEditor(engineId);
                return true;
            }
            // The dialog has two entries: entry 0 opens the editor and any other entry deletes the
            // engine.
            DialogBuilder.create(requireContext()).setSimpleItems(new String[]{getString(ResourceIds.resE), getString(ResourceIds.resy)}, (parent, clickedView, which, id) -> {
                if (which == 0) {
                    openEngineEditor(engineId);
                    return;
                }
                // Deleting the selected engine moves the selection to the default one.
                if (engineId == selectedId) {
                    // Falls back to row 0 when no other row has the id from
                    // RegionHelper.getCurrentCountryCode(). The loop skips the row being deleted
                    // so it can't be picked as the replacement.
                    int newSelect = 0;
                    int defaultId = RegionHelper.getCurrentCountryCode();
                    int count = engineItems.size();
                    for (int i = 0; i < count; ++i) {
                        if (i == position) continue;
                        SettingsData settings = (SettingsData) engineItems.get(i);
                        if (settings.getId() != defaultId) continue;
                        newSelect = i;
                        break;
                    }
                    SettingsData selectedEngine = (SettingsData) engineItems.get(newSelect);
                    selectEngine(selectedEngine);
                    // Rebinds the new selection before the removal below, while newSelect still
                    // indexes the list as it was before the delete.
                    adapter.notifyItemChanged(newSelect);
                }
                // Removes the engine from the repository and from the names map, persists the map,
                // and only then drops the row, so storage and list agree once the row disappears.
                engineRepository.getDataSource().deleteById(engineId);
                engineNames.remove(engineId);
                RegionCodes.saveCodes(settings, engineNames);
                engineItems.remove(position);
                adapter.notifyItemRemoved(position);
            }).showAtAnchor(itemView);
            return true;
        });
        // All rows, region items and stored engines alike, are bound as SettingsData.
        adapter.register(SettingsData.class, itemBinder);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Both settings and engineRepository must be assigned before reloadEngines, which reads
        // both of them.
        settings = AppAccessor.getPreferences();
        engineNames = RegionCodes.loadCodes(settings);
        engineRepository = AppAccessor.getRepository();
        reloadEngines();
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerBar) {
        ToolbarTitle.bindTitleRes(headerBar, ResourceIds.resXb);
        // Menu item id 1; its click opens the editor with id 0.
        TitleBar.MenuItem2 addItem = new TitleBar.MenuItem2(1, 1, SkinDrawables.getDrawable(requireContext(), DrawableRes.m, ResourceIds.resge), this.getString(ResourceIds.resO));
        headerBar.addMenuItem(addItem, view -> openEngineEditor(0));
    }

    /**
     * Reads the stored selection first so the rebind triggered by notifyDataSetChanged marks the
     * right row.
     */
    private void reloadEngines() {
        selectedId = settings.getSelectedEngineId();
        List items = RegionHelper.buildRegionItems(requireContext());
        items.addAll(engineRepository.getDataSource().listByType(2));
        engineItems.clear();
        engineItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers a one-shot listener with this fragment as its lifecycle owner, then opens the
     * editor. A result id above 0 is refetched and appended or refreshed. Any other id, including
     * the default 0 when the key is absent, only rebinds its row if the row exists. The listener
     * clears itself after the first result.
     */
    public final void openEngineEditor(int engineId) {
        getParentFragmentManager().setFragmentResultListener("engine_result", this, (requestKey, bundle) -> {
            int id = bundle.getInt("engine_result", 0);
            // Reloaded before either branch so that rebound rows pick up the current subtitles.
            engineNames = RegionCodes.loadCodes(settings);
            if (id > 0) {
                fetchAndAddEngine(id);
            } else {
                int index = indexOfEngineId(id);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
            getParentFragmentManager().clearFragmentResultListener("engine_result");
        });
        FragmentUtils.openWithOptions(this, EngineEditorFragment.class, EngineEditorFragment.createArgs(engineId), null);
    }

    /**
     * Scans linearly and returns the first matching row, or -1 when the id is absent or is the
     * -999 starting value.
     */
    public final int indexOfEngineId(int engineId) {
        int count = engineItems.size();
        for (int i = 0; i < count; ++i) {
            SettingsData settings = (SettingsData) engineItems.get(i);
            if (settings.getId() == engineId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The id is always persisted, but the engine's content is written to settings only when
     * RegionHelper.isValidRegion accepts the id.
     */
    public final void selectEngine(SettingsData engine) {
        selectedId = engine.getId();
        if (RegionHelper.isValidRegion(selectedId)) {
            settings.setEngineContent(engine.getContent());
        }
        settings.setSelectedEngineId(selectedId);
    }

    // Loads the engine off the main thread, then appends it or refreshes its existing row.
    public final void fetchAndAddEngine(int engineId) {
        if (adapter == null) {
            return;
        }
        // The row position is looked up now, before the asynchronous load, and a negative result
        // means the engine is new.
        int position = indexOfEngineId(engineId);
        ((MaybeSubscribeProxy) io.reactivex.rxjava3.core.Maybe.fromCallable(() -> engineRepository.getDataSource().getById(engineId)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.bindTo(getViewLifecycleOwner()))).subscribe(result -> {
            SettingsData engine = (SettingsData) result;
            // A new engine is appended at the old size, so for a list of 5 it lands at index 5 and
            // the view scrolls there.
            if (position < 0) {
                int lastIndex = engineItems.size();
                engineItems.add(engine);
                adapter.notifyItemInserted(lastIndex);
                recyclerView.smoothScrollToPosition(lastIndex);
                return;
            }

            engineItems.set(position, engine);
            adapter.notifyItemChanged(position);
            // Selecting the refreshed engine again pushes its updated content to settings when it
            // is the current selection.
            if (selectedId == engineId) {
                selectEngine(engine);
            }
        }, error -> Logger.error((Throwable) error));
    }

    /**
     * Accessor used by the anonymous binder to read selectedId.
     */
    public static int getSelectedId(EngineListFragment fragment) {
        return fragment.selectedId;
    }

    /**
     * Accessor used by the anonymous binder to read engineNames; the result may be null.
     */
    public static Map getEngineNames(EngineListFragment fragment) {
        return fragment.engineNames;
    }
}

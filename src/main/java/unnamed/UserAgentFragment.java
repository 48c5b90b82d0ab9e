/*
 * Shows a settings screen that lists user agent entries, lets the user pick the active one, add,
 * edit or delete custom ones, and choose a secondary one. Entries from UserAgents.buildPresets are
 * joined with stored type-1 rows from the repository's user agent DAO into items. Every change
 * rebuilds a flat row list from items, selectedId and the stored secondary id, then diffs it into
 * the adapter through submitRows. Edits happen in EditItemFragment, whose result id is loaded from
 * the DAO off the main thread and merged back into items. Selection changes are written to the
 * settings store and raise setOptionOneTwentyEight in DarkModeFlags.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import logging.Logger;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import com.valmeno.support.widget.TitleBar;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class UserAgentFragment extends RecyclerListFragment {

    public MultiTypeAdapter adapter;
    /** 当前选中的条目 id */
    public int selectedId = -999;
    /** 列表项，对应 adapter 的 SelectableItem 部分 */
    public final List items = new ArrayList();
    public WebViewSettings settings;
    public ItemRepository repository;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        // Header rows (MessageException) go through HeaderBinder; buildRows adds exactly one, just
        // before the secondary action row.
        adapter.register(MessageException.class, new HeaderBinder());

        // 可选条目：单击
        ClickableAdapter itemBinder = new ItemAdapter();
        itemBinder.setClickListener((view1, position, item) -> {
            // Item rows always come first in buildRows, so the adapter position is also the index
            // into items. Clicking the row that is already selected returns early and writes no
            // setting.
            if (indexOfId(selectedId) == position) {
                return;
            }
            selectItem((SettingEntry) items.get(position));
            submitRows(buildRows());
        });
        // 可选条目：长按（编辑 / 删除）
        itemBinder.setLongClickListener((view1, position, item) -> {
            SettingEntry pair = (SettingEntry) items.get(position);
            int id = pair.getId();
            // Entries with id zero or less get no edit/delete menu; true is returned in both
            // cases.
            if (id <= 0) return true;

            DialogBuilder.create(requireContext())
                    .setList(Arrays.asList(
                            new DialogBuilder.ListItem(0, getString(ResourceIds.edit), DrawableIds.icEdit),
                            new DialogBuilder.ListItem(1, getString(ResourceIds.delete), DrawableIds.icDelete, true)
                    ), (v, action, i) -> {
                        if (action == 0) {
                            openUaDialog(id);
                            return;
                        }
                        // Deleting the active entry first falls back to items.get(0). For example,
                        // with item ids [0, -1, 5] and 5 selected, selectedId becomes 0, DAO row 5
                        // is deleted, then entry 5 is removed from items.
                        if (id == selectedId) {
                            selectItem((SettingEntry) items.get(0));
                        }
                        repository.getUserAgentDao().delete(id);
                        items.remove(position);
                        submitRows(buildRows());
                    }).showAtView(view1);
            return true;
        });
        adapter.register(SelectableItem.class, itemBinder);

        // 操作条目：点击弹出选择对话框
        ClickableAdapter statusBinder = new FaviconAdapter();
        statusBinder.setClickListener((view1, position, item) -> {
            // Only the action row with id 1, the secondary user agent row, opens the picker.
            if (((ActionItem3) item).getId() == 1) {
                showTypePicker();
            }
        });
        adapter.register(ActionItem3.class, statusBinder);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.attach(this, this.recyclerView);
        // Both stores must be set before reloadItems, which reads from each of them.
        settings = AppAccessor.getSettings();
        repository = AppServices.getHistoryManager();
        // reloadItems puts the raw entries into the adapter, so the first submitRows diffs from
        // that list to the built rows.
        reloadItems();
        submitRows(buildRows());
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        ToolbarHelper.setTitle(toolbar, ResourceIds.userAgent);
        toolbar.addMenuItem(
                new TitleBar.MenuItem2(1, 1, SkinDrawables.getDrawable(requireContext(), DrawableIds.icAdd, ResourceIds.addIconTint), getString(ResourceIds.add)),
                v -> {
                    // Id 0 is passed for the add action, while the edit menu passes the entry's
                    // own id.
                    openUaDialog(0);
                });
    }

    private void reloadItems() {
        // Presets come first and stored type-1 entries are appended, so item order is presets,
        // then stored ones.
        List presets = UserAgents.buildPresets(requireContext());
        selectedId = settings.getUserAgentId();
        presets.addAll(repository.getUserAgentDao().listByType(1));

        items.clear();
        items.addAll(presets);
        adapter.setItems(presets);
    }

    /** 条目平铺列表，用于 DiffUtil：可选条目 + 分组标题 + 尾部操作条目 */
    private List buildRows() {
        ArrayList rows = new ArrayList();
        for (SettingEntry pair : (List<SettingEntry>) items) {
            // A row is checked only when its id equals selectedId; if no entry matches, no row is
            // checked.
            rows.add(new SelectableItem(pair.getId(), pair.getName(), pair.getId() == selectedId));
        }
        rows.add(new MessageException(getString(ResourceIds.otherOptions)));
        // The action row's subtitle is the name UserAgents.getPresetName gives for the stored
        // secondary id.
        int curType = settings.getUserAgentPresetId();
        String title = UserAgents.getPresetName(requireContext(), curType);
        rows.add(new ActionItem3(1, getString(ResourceIds.secondaryUserAgent), title));
        return rows;
    }

    public final void showTypePicker() {
        List types = new ArrayList<>();
        int curType = settings.getUserAgentPresetId();
        // Candidates are entries with id > 0, id 0 and ids UserAgents.isDesktopPreset accepts; all
        // other non-positive ids are left out.
        for (SettingEntry pair : (List<SettingEntry>) items) {
            int id = pair.getId();
            if (id > 0) {
                types.add(pair);
            } else if (id == 0 || UserAgents.isDesktopPreset(id)) {
                types.add(pair);
            }
        }

        String[] labels = new String[types.size()];
        // selected stays 0 when no candidate has the stored secondary id. For example, candidate
        // ids [0, -3, 7] with secondary 7 give selected 2.
        int selected = 0;
        int i = 0, n = types.size();
        while (i < n) {
            labels[i] = ((SettingEntry) types.get(i)).getName();
            if (((SettingEntry) types.get(i)).getId() == curType) selected = i;
            i++;
        }
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.secondaryUserAgent))
                .setSingleChoiceItems(
                        labels,
                        selected,
                        (dialog, which, item) -> {
                            applyChoice((SettingEntry) types.get(which));
                            submitRows(buildRows());
                        })
                .show();
        // Set once the picker is shown, whether or not a choice is then made.
        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
    }

    public final void openUaDialog(int userAgentId) {
        // Registered before the editor starts so its result under "ua_result" is caught; result
        // ids of 0 or less trigger no load.
        getParentFragmentManager().setFragmentResultListener("ua_result", this, (requestKey, bundle) -> {
            int newId = bundle.getInt("ua_result", 0);
            if (newId > 0) {
                fetchUserAgent(newId);
            }
            getParentFragmentManager().clearFragmentResultListener("ua_result");
        });
        FragmentUtils.startFragment(this, EditItemFragment.class, EditItemFragment.newArguments(userAgentId), null);
    }

    private int indexOfId(int id) {
        // Linear scan that returns -1 when no item has the id; fetchUserAgent treats that as a new
        // entry.
        int n = items.size();
        for (int i = 0; i < n; i++) {
            if (((SettingEntry) items.get(i)).getId() == id) return i;
        }
        return -1;
    }

    public final void applyChoice(SettingEntry pair) {
        settings.setUserAgentPreset(pair.getId());
        // The flag is raised here only while secondary mode is active.
        if (settings.getSecondaryModeState().isActive()) {
            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        }
    }

    public final void selectItem(SettingEntry pair) {
        int id = pair.getId();
        selectedId = id;
        // The id is persisted at once; callers refresh the rows themselves through submitRows.
        settings.setUaId(id);
        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
    }

    public final void fetchUserAgent(int id) {
        if (adapter == null) return;
        // index is taken before the asynchronous load and later decides whether the loaded entry
        // replaces an item or is appended.
        int index = indexOfId(id);
        ((ResultFactory) SingleTask.fromCallable(() -> repository.getUserAgentDao().findById(id))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(
                        pair -> {
                            // Runs on the main scheduler after findById has run on the io
                            // scheduler; errors are only logged.
                            SettingEntry p = (SettingEntry) pair;
                            // An id not in items is a new entry, so it is appended after the last
                            // item.
                            if (index < 0) {
                                items.add(p);
                                submitRows(buildRows());
                                recyclerView.smoothScrollToPosition(items.size());
                            } else {
                                items.set(index, p);
                                // A changed entry that is active or secondary is applied again, so
                                // the stored settings and the flag are refreshed.
                                if (id == selectedId) {
                                    selectItem(p);
                                }
                                if (settings.getUserAgentPresetId() == id) {
                                    applyChoice(p);
                                }
                                submitRows(buildRows());
                            }
                        },
                        e -> Logger.e((Throwable) e));
    }

    private void submitRows(List rows) {
        if (adapter == null) return;
        // The diff must be computed against the adapter's current items before setItems replaces
        // them; otherwise there would be no old list to compare.
        androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), rows));
        adapter.setItems(rows);
        result.dispatchUpdatesTo(adapter);
    }

    public static List buildOptions(Context context) {
        SearchIndexBuilder builder = new SearchIndexBuilder(
                context, UserAgentFragment.class, new int[]{ResourceIds.settingsCategory, ResourceIds.userAgent});
        // Key 1 is the same id as the secondary user agent action row.
        builder.addEntry(1, ResourceIds.secondaryUserAgent);
        return builder.build();
    }
}

/*
 * Shows the user-agent choices in one list: built-in presets, then custom entries stored with type
 * 1, then a header, a row that opens a picker, and a toggle for MiscFlags. The items list holds
 * the entries in display order, so any adapter position below items.size() is also an index into
 * items. Every change rebuilds all rows with buildItems and diffs them into the adapter with
 * submitList. Tapping an entry selects it, and long-pressing a custom entry offers edit or delete.
 * The add menu item opens UserAgentEditFragment, and the id it returns under "ua_result" is passed
 * to refreshUa.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.lifecycle.LifecycleProvider;
import app.list.CheckItem;
import app.list.CheckItemAdapter;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.settings3.SettingsData;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.storage.DarkModeFlags;
import app.storage.MiscFlags;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store.DataStore;
import app.ui.choice.DialogBuilder;
import app.util.ToolbarTitle;
import app.util.UserAgentUtils;

import autodispose2.MaybeSubscribeProxy;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class UserAgentListFragment extends ListPageFragment {

    public MultiTypeAdapter adapter;
    public DataStore repository;
    public WebViewSettings settings;
    // Placeholder until the saved id is loaded
    public int selectedId = -999;
    /**
     * Entries in display order. Click handlers index this list with the adapter position, which
     * works because buildItems places entry rows first.
     */
    public final List<SettingsData> items = new ArrayList<>();

    /**
     * Ids 1 and 2 match the picker row and the toggle row that buildItems creates, so search hits
     * point at those rows.
     */
    public static List buildSearchItems(Context context) {
        int[] breadcrumbs = new int[]{ResourceIds.resFc, ResourceIds.resF0};
        SearchItemBuilder builder = new SearchItemBuilder(context, UserAgentListFragment.class, breadcrumbs);
        builder.addWithKeywords(1, ResourceIds.resSh);
        builder.addWithKeywords(2, ResourceIds.resTh);
        return builder.getItems();
    }

    /**
     * Builds the rows in a fixed order: one CheckItem per entry (checked when its id equals
     * selectedId), then the header, the picker row showing the preset name for getUaId, and the
     * toggle. For example, three presets and two custom entries give entry rows 0 to 4, the header
     * at 5, the picker at 6 and the toggle at 7.
     */
    private List<Object> buildItems() {
        List<Object> out = new ArrayList<>();
        for (SettingsData item : items) {
            out.add(new CheckItem(item.getId(), item.getKey(), item.getId() == this.selectedId));
        }
        out.add(new HeaderItem(getString(ResourceIds.resDc)));
        int uaId = this.settings.getUaId();
        String uaName = UserAgentUtils.getPresetName(requireContext(), uaId);
        out.add(new ListItem(1, getString(ResourceIds.resSh), uaName));
        MiscFlags miscFlags = this.settings.getMiscFlags();
        out.add(new CheckableItem(2, getString(ResourceIds.resTh), getString(ResourceIds.resUh), miscFlags.isEnabled()));
        return out;
    }

    /**
     * Linear search that returns the index in items, or -1 when the id is absent. refreshUa uses
     * -1 to tell a new entry from an edited one.
     */
    private int indexOfId(int id) {
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            if (this.items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private void loadData() {
        List<SettingsData> combined = UserAgentUtils.buildPresetList(requireContext());
        // Must run after settings and repository are assigned in onViewCreated, because both are
        // read here.
        this.selectedId = this.settings.getSavedUaId();
        combined.addAll(this.repository.getDataSource().listByType(1));
        this.items.clear();
        this.items.addAll(combined);
        this.adapter.setItems(combined);
    }

    /**
     * Does nothing until onViewCreated has created the adapter. The diff is computed against the
     * adapter's current rows before they are replaced, and the updates are dispatched only after
     * setItems, so rebinding sees the new rows.
     */
    private void submitList(List<Object> nextItems) {
        if (this.adapter == null) {
            return;
        }
        ItemDiffCallback callback = new ItemDiffCallback(this.adapter.getItems(), nextItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        this.adapter.setItems(nextItems);
        result.dispatchUpdatesTo(this.adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts empty, so no click listener can fire before settings and repository are assigned
        // below.
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        this.adapter.register(HeaderItem.class, new HeaderItemAdapter());

        CheckItemAdapter uaBinder = new CheckItemAdapter();
        uaBinder.setOnItemClickListener((anchor, position, item) -> {
            // Tapping the row that is already selected does nothing. For any other row, the
            // position is used directly as the index into items.
            if (this.indexOfId(this.selectedId) == position) {
                return;
            }
            SettingsData entry = this.items.get(position);
            this.selectUa(entry);
            this.submitList(this.buildItems());
        });
        uaBinder.setOnItemLongClickListener((anchor, position, item) -> {
            SettingsData entry = this.items.get(position);
            int id = entry.getId();
            // Built-in presets cannot be edited or deleted
            if (id <= 0) {
                return true;
            }
            // Option 0 opens the editor. The other option deletes. If the deleted entry is the
            // selected one, the first entry (items index 0) is selected first. The entry is then
            // removed from the store and from items at the same position before the rows are
            // rebuilt.
            DialogBuilder.create(requireContext())
                    .setSimpleItems(new String[]{this.getString(ResourceIds.resE), this.getString(ResourceIds.resy)}, (popup, subAnchor, option, whichItem) -> {
                        if (option == 0) {
                            this.openUaEditor(id);
                            return;
                        }
                        if (id == this.selectedId) {
                            this.selectUa(this.items.get(0));
                        }
                        this.repository.getDataSource().deleteById(id);
                        this.items.remove(position);
                        this.submitList(this.buildItems());
                    })
                    .showAtAnchor(anchor);
            return true;
        });
        this.adapter.register(CheckItem.class, uaBinder);

        ListItemAdapter listItemBinder = new ListItemAdapter();
        listItemBinder.setOnItemClickListener((anchor, position, item) -> {
            ListItem listItem = (ListItem) item;
            // Only the picker row, id 1, reacts to a tap.
            if (listItem.getId() == 1) {
                this.showUaPicker();
            }
        });
        this.adapter.register(ListItem.class, listItemBinder);

        CheckableItemAdapter checkableBinder = new CheckableItemAdapter();
        checkableBinder.setOnItemClickListener((anchor, position, item) -> {
            CheckableItem checkable = (CheckableItem) item;
            if (checkable.getId() == 2) {
                // The flags object is read, flipped and written back as a whole. The dirty mark
                // and the rebuild then update the rest of the app and the toggle row.
                MiscFlags miscFlags = this.settings.getMiscFlags();
                miscFlags.setEnabled(!miscFlags.isEnabled());
                this.settings.setMiscFlags(miscFlags);
                DarkModeFlags.getInstance().markDirty(true);
                this.submitList(this.buildItems());
            }
        });
        this.adapter.register(CheckableItem.class, checkableBinder);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        SettingsSearchLocator.highlightPending(this, this.recyclerView);
        // Assigned only after the listeners and the empty adapter are set up, but before loadData
        // and the first submitList, which both read these fields.
        this.settings = AppAccessor.getPreferences();
        this.repository = AppAccessor.getRepository();
        this.loadData();
        this.submitList(this.buildItems());
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.resF0);
        TitleBar.MenuItem2 addItem = new TitleBar.MenuItem2(
                1, 1,
                SkinDrawables.getDrawable(requireContext(), DrawableRes.m, ResourceIds.resge),
                getString(ResourceIds.resO));
        // Passing 0 opens the editor in create mode.
        titleBar.addMenuItem(addItem, anchor -> this.openUaEditor(0));
    }

    /**
     * Offers custom entries, the entry with id 0 and desktop presets. Any other built-in preset is
     * left out. The dialog preselects the entry whose id equals getUaId, or the first one if none
     * matches. A pick goes through applyUa, not selectUa, so it changes the picker row's label but
     * not which entry row is checked. DarkModeFlags is marked dirty as soon as the dialog opens,
     * whether or not a choice is made.
     */
    public final void showUaPicker() {
        List<SettingsData> available = new ArrayList<>();
        int activeId = this.settings.getUaId();
        // Custom entries, the default entry and desktop presets can be picked
        for (SettingsData candidate : this.items) {
            int candidateId = candidate.getId();
            if (candidateId > 0) {
                available.add(candidate);
                continue;
            }
            if (candidateId == 0 || UserAgentUtils.isDesktopPreset(candidateId)) {
                available.add(candidate);
            }
        }
        String[] labels = new String[available.size()];
        int selectedIndex = 0;
        int listSize = available.size();
        int i = 0;
        while (i < listSize) {
            labels[i] = available.get(i).getKey();
            if (available.get(i).getId() == activeId) {
                selectedIndex = i;
            }
            i++;
        }
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.resSh))
                .setSingleChoiceItems(labels, selectedIndex, (popup, subAnchor, option, whichItem) -> {
                    SettingsData picked = available.get(option);
                    this.applyUa(picked);
                    this.submitList(this.buildItems());
                })
                .show();
        DarkModeFlags.getInstance().markDirty(true);
    }

    public final void openUaEditor(int id) {
        // The listener is registered before the editor is added, so its result is not missed. It
        // removes itself after the first result, so each editor opening is handled once, and ids
        // of 0 or less are ignored.
        getParentFragmentManager().setFragmentResultListener("ua_result", this, (requestKey, result) -> {
            int returnedId = result.getInt("ua_result", 0);
            if (returnedId > 0) {
                this.refreshUa(returnedId);
            }
            getParentFragmentManager().clearFragmentResultListener("ua_result");
        });
        FragmentUtils.addFragment(this, UserAgentEditFragment.class, UserAgentEditFragment.createArgs(id), null);
    }

    /**
     * Stores the id through applyUaId, and marks DarkModeFlags dirty only when the privacy
     * settings report a modification.
     */
    public final void applyUa(SettingsData entry) {
        this.settings.applyUaId(entry.getId());
        WebSettingsFlags privacy = this.settings.getPrivacySettings();
        if (privacy.isModified()) {
            DarkModeFlags.getInstance().markDirty(true);
        }
    }

    /**
     * Updates both the in-memory selection and the stored id, and always marks DarkModeFlags
     * dirty.
     */
    public final void selectUa(SettingsData entry) {
        this.selectedId = entry.getId();
        this.settings.setUaId(this.selectedId);
        DarkModeFlags.getInstance().markDirty(true);
    }

    /**
     * Does nothing before the adapter exists.
     */
    public final void refreshUa(int savedId) {
        if (this.adapter == null) {
            return;
        }
        // The index is taken from items before the entry is reloaded on the io scheduler, and it
        // is used when the load finishes.
        final int index = this.indexOfId(savedId);
        ((MaybeSubscribeProxy) io.reactivex.rxjava3.core.Maybe.fromCallable(() -> this.repository.getDataSource().getById(savedId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.forLifecycle(this.getViewLifecycleOwner())))
                .subscribe(loaded -> {
                    SettingsData entry = (SettingsData) loaded;
                    // A negative index means the entry was newly added
                    if (index < 0) {
                        // After the append, the new entry sits at items.size() - 1, so scrolling
                        // to items.size() targets the header row just below it and brings the new
                        // entry into view. For example, five entries become six, the new one is at
                        // row 5 and the scroll goes to row 6.
                        this.items.add(entry);
                        this.submitList(this.buildItems());
                        this.recyclerView.smoothScrollToPosition(this.items.size());
                        return;
                    }
                    // An edited entry replaces the old one at the same index. It is re-selected if
                    // it was the selected entry and re-applied if it is the active one, so any
                    // stored state that depends on it picks up the new content.
                    this.items.set(index, entry);
                    if (savedId == this.selectedId) {
                        this.selectUa(entry);
                    }
                    if (this.settings.getUaId() == savedId) {
                        this.applyUa(entry);
                    }
                    this.submitList(this.buildItems());
                }, error -> logging.Logger.e((Throwable) error));
    }
}

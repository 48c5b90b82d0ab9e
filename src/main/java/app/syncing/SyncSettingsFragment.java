/*
 * Shows sync settings as a RecyclerView list whose rows are derived from the SyncingConfig held by
 * syncStore. buildItems turns the stored config into an account row, a header, an enable toggle
 * and two choice rows, and applyItems diffs that list into the MultiTypeAdapter; each save through
 * syncStore here is followed by such a rebuild. Row clicks open dialogs that edit the storage
 * account, the content bit set or the action to run. runSyncAction performs sync, download, upload
 * or reset on an io thread and reports the returned errors on the main thread. syncStore is read
 * from onViewCreated on, so it has to be set by then; onAttach runs the injection before that.
 */
package app.syncing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.SingleSubscribeProxy;

import app.ui.SearchSyncFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.skin.SkinDrawables;

import app.fragment.AccessibleHideFragment;

import mark.via.common.widget.ThemedContext;
import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import sync.SyncStore;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import app.storage.WebViewSettings;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.IconItem;
import app.list.IconItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ObjectUtils;
import app.util.RelativeTime;
import app.util.ViewStyles;

import app.di.AppAccessor;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;
import app.ui.choice.DialogBuilder;

import com.valmeno.support.utils.UiUtils;

import io.reactivex.rxjava3.core.Single;
import app.lifecycle.LifecycleProvider;
import sync.webdav.SyncingConfig;
import sync.webdav.WebDavConfig;
import sync.webdav.WebDavConfigBundles;
import app.sync2.SyncingError;
import logging.Logger;

import builder.ViewBuilder;

import app.syncdialog.WebDavConfigDialog;

public class SyncSettingsFragment extends AccessibleHideFragment {
    public RecyclerView recyclerView;

    public MultiTypeAdapter adapter;
    public WebViewSettings activityHelper;

    /**
     * Time in milliseconds of the last accepted runSyncAction call. It starts at 0, so the first
     * call passes the one-second throttle.
     */
    public long lastActionTime;
    public SyncStore syncStore;

    /**
     * Row ids 2 to 5 are the ids the click handlers and createSearchItems match on. The setup
     * counts as incomplete when no WebDavConfig is stored or isIncomplete reports true, and that
     * flag is passed as the last argument to the toggle and both choice rows.
     */
    private List buildItems() {
        SyncingConfig config = syncStore.getConfig();
        // A stored storage config of any type other than WebDavConfig is treated as if none were
        // stored.
        WebDavConfig storageConfig = config == null || !(config.getStorageConfig() instanceof WebDavConfig) ? null : (WebDavConfig) config.getStorageConfig();
        ArrayList items = new ArrayList();
        boolean incomplete = storageConfig == null || storageConfig.isIncomplete();
        if (incomplete) {
            items.add(new IconItem(2, getString(ResourceIds.syncAccount), getString(ResourceIds.notConfigured), SkinDrawables.getDrawable(requireContext(), DrawableRes.icSync, ResourceIds.syncIconLabel), getString(ResourceIds.syncing), false, false));
        } else {
            long lastSuccess = syncStore.getLastSyncTime();
            String title;
            if (storageConfig.getRunAt() != null && !storageConfig.getRunAt().isEmpty()) {
                // Show only the first three characters, mask the rest
                int hidden = Math.max(0, storageConfig.getRunAt().length() - 3);
                // Example: a five-character value gives hidden 2, so "abcde" is shown as "abc**";
                // a value of three characters or fewer is shown unchanged.
                if (hidden > 0) {
                    StringBuilder masked = new StringBuilder();
                    masked.append(storageConfig.getRunAt().substring(0, storageConfig.getRunAt().length() - hidden));
                    for (; hidden > 0; hidden--) {
                        masked.append('*');
                    }
                    title = getString(ResourceIds.syncAccountFormat, masked.toString());
                } else {
                    title = getString(ResourceIds.syncAccountFormat, storageConfig.getRunAt());
                }
            } else {
                title = getString(ResourceIds.syncAccount);
            }
            // A last sync time of 0 is shown as neverSynced; any other value is formatted relative
            // to now.
            String subtitle = lastSuccess == 0 ? getString(ResourceIds.neverSynced) : getString(ResourceIds.lastSyncFormat, RelativeTime.formatRelativeTime(requireContext(), lastSuccess));
            items.add(new IconItem(2, title, subtitle, SkinDrawables.getDrawable(requireContext(), DrawableRes.icSync, ResourceIds.syncIconLabel), getString(ResourceIds.syncing), true));
        }
        items.add(new HeaderItem(getString(ResourceIds.enableSync)));
        items.add(new CheckableItem(3, getString(ResourceIds.enableSync), null, config != null && config.isEnabled(), incomplete));
        // The mode is a bit set, and only bits 64, 16 and 32 get labels, always in that order. For
        // example, mode 80 (64 | 16) lists the 64 label and then the 16 label, joined by
        // listSeparator. A mode of 0 or below, or no config, gives noneSelected.
        int mode = config == null ? 0 : config.getSyncMode();
        String[] modes = new String[5];
        int count = 0;
        if (mode > 0) {
            if ((mode & 64) == 64) {
                modes[0] = getString(ResourceIds.syncContentFlag64);
                count = 1;
            }
            if ((mode & 16) == 16) {
                modes[count] = getString(ResourceIds.syncContentFlag16);
                count++;
            }
            if ((mode & 32) == 32) {
                modes[count] = getString(ResourceIds.syncContentFlag32);
                count++;
            }
        }
        // copyOf cuts the five-slot array down to the filled entries, so no null reaches the join.
        String subtitle = count == 0 ? getString(ResourceIds.noneSelected) : TextUtils.join(getString(ResourceIds.listSeparator), Arrays.copyOf(modes, count));
        items.add(new ListItem(4, getString(ResourceIds.syncContent), subtitle, incomplete));
        items.add(new ListItem(5, getString(ResourceIds.syncActions), null, incomplete));
        return items;
    }

    private void refreshItems() {
        applyItems(buildItems());
    }

    /**
     * Without a saved config the tap does nothing. Otherwise the stored state is flipped and
     * saved before the rows are refreshed from it.
     */
    private void onToggleItemClick(View view, int position, CheckableItem item) {
        if (item.getId() == 3) {
            SyncingConfig config = syncStore.getConfig();
            if (config == null) {
                return;
            }
            // The flag is flipped on the object that getConfig returned and that same object is
            // saved, unlike showSyncOptionsDialog, which saves a copy.
            config.setEnabled(!config.isEnabled());
            syncStore.saveConfig(config);
            refreshItems();
        }
    }

    /**
     * The content row opens the content dialog with action 1, so checking at least one kind of
     * content there also starts a sync; the actions row opens the action chooser.
     */
    private void onChoiceItemClick(View view, int position, ListItem item) {
        if (item.getId() == 4) {
            showSyncOptionsDialog(1);
        } else if (item.getId() == 5) {
            showModeChooser();
        }
    }

    /**
     * The diff is computed against the adapter's current items before they are replaced, and the
     * updates are dispatched only after setItems, so the adapter binds from the new list. The
     * adapter starts with an empty list, so the first call inserts every row.
     */
    private void applyItems(List list) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return recyclerView = (RecyclerView) new ViewBuilder<>(new ThemedContext(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(view -> {
                    ViewStyles.disableOverScrollGlow(view);
                    ViewStyles.applyFastScroll(view);
                }).build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each row class gets its own binder. On the account row, a click edits the account, its
        // button runs a sync (action 1), and a long press opens the same action chooser as row 5.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        IconItemAdapter iconItemAdapter = new IconItemAdapter();
        iconItemAdapter.setOnItemClickListener((v, pos, item) -> showSyncEditDialog());
        iconItemAdapter.setOnButtonClickListener((v, pos, item) -> runSyncAction(1));
        iconItemAdapter.setOnItemLongClickListener((v, pos, item) -> {
            showModeChooser();
            return true;
        });
        adapter.register(IconItem.class, iconItemAdapter);
        ItemBinder checkableBinder = new CheckableItemAdapter();
        checkableBinder.setOnItemClickListener((v, pos, item) -> onToggleItemClick(v, pos, (CheckableItem) item));
        adapter.register(CheckableItem.class, checkableBinder);
        ItemBinder listBinder = new ListItemAdapter();
        listBinder.setOnItemClickListener((v, pos, item) -> onChoiceItemClick(v, pos, (ListItem) item));
        adapter.register(ListItem.class, listBinder);
        adapter.register(HeaderItem.class, new HeaderItemAdapter());
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        // The first fill of the list happens here, once the adapter is attached.
        refreshItems();
    }

    /**
     * Draws four letters from a to z with a fresh java.util.Random, giving 26^4 = 456,976 possible
     * keys; showSyncEditDialog redraws until the key differs from the old id.
     */
    public final String generateRandomKey() {
        String db = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            sb.append(db.charAt(random.nextInt(db.length())));
        }
        return sb.toString();
    }

    /**
     * Bits 64, 16 and 32 map to checked indices 0, 1 and 2 and back again; for example, checking
     * indices 0 and 2 saves mode 96 (64 | 32). Without a config nothing happens. The saved object
     * is a copy of the config with only the mode changed. When action is positive and at least one
     * box is checked, that action runs after the save, which lets runSyncAction continue once a
     * mode of 0 has been filled in.
     */
    public final void showSyncOptionsDialog(int action) {
        SyncingConfig config = syncStore.getConfig();
        if (config == null) {
            return;
        }
        int mode = config.getSyncMode();
        int[] selected = new int[3];
        int count = 0;
        if ((mode & 64) == 64) {
            selected[count++] = 0;
        }
        if ((mode & 16) == 16) {
            selected[count++] = 1;
        }
        if ((mode & 32) == 32) {
            selected[count++] = 2;
        }
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.syncContent))
                .setMultiChoiceItems(new String[]{getString(ResourceIds.syncContentFlag64), getString(ResourceIds.syncContentFlag16), getString(ResourceIds.syncContentFlag32)}, Arrays.copyOf(selected, count))
                .setNegativeButtonRes(android.R.string.ok, (dialog, result) -> {
                    int newMode = 0;
                    if (result.selected != null && result.selected.length > 0) {
                        for (int index : result.selected) {
                            if (index == 0) {
                                newMode |= 64;
                            } else if (index == 1) {
                                newMode |= 16;
                            } else if (index == 2) {
                                newMode |= 32;
                            }
                        }
                    }
                    SyncingConfig nc = new SyncingConfig(config);
                    nc.setSyncMode(newMode);
                    syncStore.saveConfig(nc);
                    refreshItems();
                    if (action > 0 && newMode > 0) {
                        runSyncAction(action);
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void showSyncEditDialog() {
        SyncingConfig config = syncStore.getConfig();
        WebDavConfig oldConfig = config == null || !(config.getStorageConfig() instanceof WebDavConfig) ? null : (WebDavConfig) config.getStorageConfig();
        // The result listener is registered on the activity's fragment manager with this fragment
        // as the lifecycle owner, while the dialog itself is shown on the child manager below.
        getActivity().getSupportFragmentManager().setFragmentResultListener("syncingDialogResult", this, (requestKey, bundle) -> {
            WebDavConfig newConfig = WebDavConfigBundles.fromBundle(bundle);
            if (newConfig != null) {
                // The account counts as changed when there was no WebDavConfig before or when
                // getExcludes or getRunAt differ; changes to other fields of newConfig keep the
                // old key.
                boolean changed = oldConfig == null || !ObjectUtils.equalsSafe(oldConfig.getExcludes(), newConfig.getExcludes()) || !ObjectUtils.equalsSafe(oldConfig.getRunAt(), newConfig.getRunAt());
                String key;
                if (config != null && !changed) {
                    key = config.getId();
                } else {
                    key = generateRandomKey();
                }
                // A changed account must not reuse the previous key
                if (changed && config != null) {
                    while (config.getId().equals(key)) {
                        key = generateRandomKey();
                    }
                }
                // An existing config keeps its flags, while a first config starts with 81.
                int flags = config == null ? 81 : config.getFlags();
                SyncingConfig newSyncConfig = new SyncingConfig(key, 1, flags, newConfig);
                syncStore.saveConfig(newSyncConfig);
                applyItems(buildItems());
            }
            getParentFragmentManager().clearFragmentResultListener("syncingDialogResult");
        });
        WebDavConfigDialog.newInstance(oldConfig).show(getChildFragmentManager(), WebDavConfigDialog.class.getSimpleName());
    }

    public final void showModeChooser() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.syncActions)
                .setSimpleItems(new String[]{getString(ResourceIds.syncDownload), getString(ResourceIds.syncReset), getString(ResourceIds.syncNow)}, (v, itemView, index, ev) -> {
                    if (index == 0) {
                        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.warning, ResourceIds.syncDownloadConfirm, (d, r) -> runSyncAction(2));
                    } else if (index == 1) {
                        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.warning, ResourceIds.syncResetConfirm, (d, r) -> runSyncAction(4));
                    } else if (index == 2) {
                        runSyncAction(1);
                    }
                })
                .show();
    }

    public final void runSyncAction(int action) {
        SyncingConfig config = syncStore.getConfig();
        if (config == null) {
            return;
        }
        // Ignore repeated requests within one second
        long now = System.currentTimeMillis();
        if (now - lastActionTime < 1000) {
            return;
        }
        lastActionTime = now;
        // With no content chosen, the action is handed to showSyncOptionsDialog, which runs it
        // once a content bit has been saved.
        if (config.getSyncMode() == 0) {
            showSyncOptionsDialog(action);
            return;
        }
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    if (action == 1) {
                        return syncStore.sync(true);
                    } else if (action == 2) {
                        return syncStore.download(true);
                    } else if (action == 3) {
                        return syncStore.upload(true);
                    } else if (action == 4) {
                        return syncStore.reset(true);
                    } else {
                        return new ArrayList<>();
                    }
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.scope(getViewLifecycleOwner())))
                .subscribe(list -> {
                    List<SyncingError> result = (List<SyncingError>) list;
                    // An empty error list means success: a message is shown and the rows are
                    // rebuilt from the store. Otherwise each error description goes on its own
                    // line, and trim drops the final newline.
                    if (result.isEmpty()) {
                        UiUtils.showMessage(requireContext(), getString(ResourceIds.syncSuccess));
                        refreshItems();
                    } else {
                        StringBuilder message = new StringBuilder();
                        for (SyncingError error : result) {
                            message.append(error.getDescription()).append("\n");
                        }
                        UiUtils.showAlert(requireContext(), getString(ResourceIds.syncFailed), message.toString().trim());
                    }
                }, error -> Logger.error((Throwable) error));
    }

    /**
     * Each search entry carries the same id, 2 to 5, as the matching row built in buildItems. The
     * settings_search_sync_mode argument and the title path of settings, syncing and syncAccount
     * are shared by all four entries.
     */
    public static List createSearchItems(Context context) {
        Bundle args = new Bundle();
        args.putInt("settings_search_sync_mode", 1);
        int[] path = {ResourceIds.settings, ResourceIds.syncing, ResourceIds.syncAccount};
        SearchItemBuilder builder = new SearchItemBuilder(context, SearchSyncFragment.class, args, path);
        builder.addWithTitleRes("mark.via.syncing.SyncingFragment.2", 2, ResourceIds.syncAccount);
        builder.addWithTitleRes("mark.via.syncing.SyncingFragment.3", 3, ResourceIds.enableSync);
        builder.addWithTitleRes("mark.via.syncing.SyncingFragment.4", 4, ResourceIds.syncContent);
        builder.addWithTitleRes("mark.via.syncing.SyncingFragment.5", 5, ResourceIds.syncActions);
        return builder.getItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs before onCreateView and onViewCreated, so anything injected here is in place
        // before syncStore is first read.
        AppAccessor.get(context).inject(this);
    }
}

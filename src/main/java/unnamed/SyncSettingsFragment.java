/*
 * Builds and drives a sync settings list. buildSettingsItems reads the stored SyncingConfig and
 * turns it into five rows, and submitItems diffs those rows into the adapter that onViewCreated
 * sets up. Row clicks open dialogs that edit the server, the sync mode flags or the enabled
 * switch; each saves a config through syncStore and then rebuilds the rows. Sync runs go through
 * onSyncRequested, which debounces, asks for sync modes if none are set, and requests local
 * network permission before fetchSyncItems runs the store call off the main thread and shows its
 * outcome. Row ids 2 to 5 are shared with the search entries from buildSearchIndex.
 */
package unnamed;

import app.storage.WebViewSettings;
import mark.via.common.widget.ThemedContext;
import builder.ViewBuilder;

import logging.Logger;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.valmeno.support.dialog.DialogBuilder;
import mark.via.common.util.LocalNetworkPermission;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import java.util.Objects;
import app.util.ViewStyles;
import com.drakeet.multitype.MultiTypeAdapter;

public class SyncSettingsFragment extends BaseFragment {
    /**
     * Built with this fragment. onSyncRequested passes it the server URL before each sync and runs
     * the fetch from its callback.
     */
    public final LocalNetworkPermission localNetworkPermission = new LocalNetworkPermission(this);
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;
    public WebViewSettings helper;
    /**
     * Holds the config, the last sync time and the sync calls that every method here relies on. It
     * is not assigned in this class, so it must be in place before onViewCreated calls
     * refreshItems.
     */
    public SyncingStore syncStore;
    /**
     * Time in ms of the last accepted onSyncRequested call. It starts at 0, so the first request
     * is always accepted, and later ones within 1000 ms are dropped.
     */
    public long lastActionTime;
    /**
     * Receives the raw sync result in fetchSyncItems; its return value decides whether the
     * fallback title list is shown.
     */
    public final SyncConflictHandler syncConflictChecker = new SyncConflictHandler();

    /**
     * Rows come out in a fixed order: the account row (id 2), a header, the auto-sync switch (id
     * 3), the sync mode row (id 4) and the actions row (id 5). A storage config that is not a
     * ServerConfig, or an empty one, counts as no server.
     */
    private List<Object> buildSettingsItems() {
        SyncingConfig config = this.syncStore.getConfig();
        ServerConfig serverConfig = null;
        StorageConfig storageConfig = config != null ? config.getStorageConfig() : null;
        if (storageConfig instanceof ServerConfig) {
            serverConfig = (ServerConfig) storageConfig;
        }

        List<Object> items = new ArrayList<>();
        boolean serverMissing = serverConfig == null || serverConfig.isEmpty();
        int i = 0;
        // Without a server the account row shows fixed texts; the server's user and the last sync
        // time are read only in the else branch.
        if (serverMissing) {
            items.add(new ActionItem2(2, getString(ResourceIds7.resIdhe), getString(ResourceIds7.resIdg9),
                    IconTextFactory.create(requireContext(), ResourceIds10.resLowerQ1, ResourceIds7.resIdQf), getString(ResourceIds7.resIdSd), false, false));
        } else {
            long lastSyncTime = this.syncStore.getLastSyncTime();
            String title;
            if (serverConfig.getUser() != null && !serverConfig.getUser().isEmpty()) {
                // Only the first three characters of the user name stay visible.
                int hiddenChars = Math.max(0, serverConfig.getUser().length() - 3);
                if (hiddenChars > 0) {
                    // Example: a 6-character user "abcdef" gives hiddenChars 3, so the title gets
                    // "abc***". A user of 3 characters or fewer is shown whole by the branch
                    // below.
                    StringBuilder maskedUser = new StringBuilder(serverConfig.getUser().substring(0, serverConfig.getUser().length() - hiddenChars));
                    for (; hiddenChars > 0; --hiddenChars) {
                        maskedUser.append('*');
                    }
                    title = getString(ResourceIds7.resIdie, maskedUser.toString());
                } else {
                    title = getString(ResourceIds7.resIdie, serverConfig.getUser());
                }
            } else {
                title = getString(ResourceIds7.resIdhe);
            }

            // A lastSyncTime of 0 selects a fixed description instead of a relative time.
            String description = lastSyncTime == 0 ? getString(ResourceIds7.resIdr6) : getString(ResourceIds7.resIdje, TimeFormatter.formatRelativeTime(requireContext(), lastSyncTime));
            items.add(new ActionItem2(2, title, description,
                    IconTextFactory.create(requireContext(), ResourceIds10.resLowerQ1, ResourceIds7.resIdQf), getString(ResourceIds7.resIdSd), true));
        }

        items.add(new MessageException(getString(ResourceIds7.resIdr1)));

        boolean autoSyncEnabled = config != null && config.isEnabled();
        // serverMissing is passed to this switch and to both rows below. A null config shows the
        // switch off.
        items.add(new CheckableItem(3, getString(ResourceIds7.resIdr1), null, autoSyncEnabled, serverMissing));

        int syncMode = config == null ? 0 : config.getSyncModeFlags();
        // The array has room for five labels, though only three flags are tested; i counts the
        // filled slots and copyOf trims the rest. Example: flags 80 is 64 | 16, so the first two
        // labels are joined with the B3 string. Flags of 0 or below give the Wd text.
        String[] syncModes = new String[5];
        if (syncMode > 0) {
            if ((syncMode & 64) == 64) {
                syncModes[i++] = getString(ResourceIds7.resIdVd);
            }
            if ((syncMode & 16) == 16) {
                syncModes[i++] = getString(ResourceIds7.resIdUd);
            }
            if ((syncMode & 32) == 32) {
                syncModes[i++] = getString(ResourceIds7.resIdXd);
            }
        }

        String syncModeText = i == 0 ? getString(ResourceIds7.resIdWd) : TextUtils.join(getString(ResourceIds7.resIdB3), Arrays.copyOf(syncModes, i));
        items.add(new ActionItem3(4, getString(ResourceIds7.resIdTd), syncModeText, serverMissing));
        items.add(new ActionItem3(5, getString(ResourceIds7.resIdae), null, serverMissing));
        return items;
    }

    /**
     * The search entries reuse the row ids 2 to 5, and the bundle opens SyncingPage with
     * settings_search_sync_mode set to 1.
     */
    public static List buildSearchIndex(Context context) {
        Bundle extras = new Bundle();
        extras.putInt("settings_search_sync_mode", 1);
        SearchIndexBuilder builder = new SearchIndexBuilder(
                context,
                SyncingPage.class,
                extras,
                new int[]{ResourceIds7.resIdOc, ResourceIds7.resIdSd, ResourceIds7.resIdhe}
        );
        builder.addEntry("mark.via.syncing.SyncingFragment.2", 2, ResourceIds7.resIdhe);
        builder.addEntry("mark.via.syncing.SyncingFragment.3", 3, ResourceIds7.resIdr1);
        builder.addEntry("mark.via.syncing.SyncingFragment.4", 4, ResourceIds7.resIdTd);
        builder.addEntry("mark.via.syncing.SyncingFragment.5", 5, ResourceIds7.resIdae);
        return builder.build();
    }

    private void refreshItems() {
        // Rebuilds every row from the stored config rather than patching one, so any saved change
        // shows after this call.
        this.submitItems(this.buildSettingsItems());
    }

    private void toggleSyncEnabled(View view, int position, CheckableItem item) {
        // Only row 3 toggles. With no stored config the click is ignored and the row keeps its
        // state. Otherwise the row flips first, and the saved config copies its new state.
        if (item.getId() == 3) {
            SyncingConfig syncingConfig = this.syncStore.getConfig();
            if (syncingConfig != null) {
                item.setChecked(!item.isChecked());
                syncingConfig.setEnabled(item.isChecked());
                this.syncStore.saveConfig(syncingConfig);
                this.adapter.notifyItemChanged(position);
            }
        }
    }

    private void onActionClicked(View view, int position, ActionItem3 item) {
        int itemId = item.getId();
        if (itemId == 4) {
            // Passing 1 means that confirming a non-empty selection also starts a regular sync.
            this.showOptionsDialog(1);
        } else if (itemId == 5) {
            this.showActionChoices();
        }
    }

    private void submitItems(List<Object> newItems) {
        // The diff is taken between the adapter's current list and the new one before setItems
        // replaces it. Dispatching afterwards lets the adapter move from the old rows to the new
        // ones.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(this.adapter.getItems(), newItems));
        this.adapter.setItems(newItems);
        result.dispatchUpdatesTo(this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemedContext listView = new ThemedContext(this.requireContext());
        // -1 by -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        this.recyclerView = (RecyclerView) (new ViewBuilder(listView, params)).applyTo((target) -> {
            ViewStyles.disableOverscroll((ThemedContext) target);
            ViewStyles.applyFastScrollDefault((ThemedContext) target);
        }).getView();
        return this.recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list starts empty, so the first refreshItems diff inserts every row.
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        ActionItem2Binder accountBinder = new ActionItem2Binder();
        // On the account row, a click edits the server, the action button runs a regular sync (1),
        // and a long click opens the same action list as row 5.
        accountBinder.setClickListener((itemView, position, item) -> {
            this.showSyncDetailsDialog();
        });
        accountBinder.setActionClickListener((itemView, position, item) -> {
            this.onSyncRequested(1);
        });
        accountBinder.setLongClickListener((itemView, position, item) -> {
            this.showActionChoices();
            return true;
        });
        this.adapter.register(ActionItem2.class, accountBinder);
        ToggleItemAdapter toggleBinder = new ToggleItemAdapter();
        toggleBinder.setClickListener((itemView, position, item) -> {
            this.toggleSyncEnabled(itemView, position, (CheckableItem) item);
        });
        this.adapter.register(CheckableItem.class, toggleBinder);
        FaviconAdapter actionBinder = new FaviconAdapter();
        actionBinder.setClickListener((itemView, position, item) -> {
            this.onActionClicked(itemView, position, (ActionItem3) item);
        });
        this.adapter.register(ActionItem3.class, actionBinder);
        this.adapter.register(MessageException.class, new HeaderBinder());
        this.recyclerView.setAdapter(this.adapter);
        // Attached before refreshItems fills the list.
        SettingsSearchLocator.attach(this, this.recyclerView);
        this.refreshItems();
    }

    /**
     * Four letters, each drawn from the 26 lowercase letters. nextInt(26) matches the alphabet
     * length, so every index is valid.
     */
    public final String randomLetters() {
        StringBuilder letters = new StringBuilder();
        Random random = new Random();
        int length = 4;
        String alphabet = "abcdefghijklmnopqrstuvwxyz";

        int index;
        for (index = 0; index < length; ++index) {
            letters.append(alphabet.charAt(random.nextInt(26)));
        }

        return letters.toString();
    }

    /**
     * syncAction is the sync to run once modes are chosen; a value of 0 or less only saves the
     * modes. Nothing happens without a stored config.
     */
    public final void showOptionsDialog(int syncAction) {
        SyncingConfig config = this.syncStore.getConfig();
        if (config == null) {
            return;
        }
        int syncMode = config.getSyncModeFlags();
        // Maps flags to dialog positions: 64 to 0, 16 to 1 and 32 to 2. Example: flags 48 (16 |
        // 32) preselects positions 1 and 2.
        int[] selected = new int[3];
        int index = 0;
        if ((syncMode & 64) == 64) {
            selected[index++] = 0;
        }
        if ((syncMode & 16) == 16) {
            selected[index++] = 1;
        }
        if ((syncMode & 32) == 32) {
            selected[index++] = 2;
        }

        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds7.resIdTd))
                .setMultiChoice(new String[]{
                        getString(ResourceIds7.resIdVd),
                        getString(ResourceIds7.resIdUd),
                        getString(ResourceIds7.resIdXd)
                }, Arrays.copyOf(selected, index))
                .setCheckButtonRes(android.R.string.ok, (dialog, result) -> {
                    // This is the reverse mapping. A null or empty selection saves flags 0 and
                    // starts no sync.
                    int newSyncMode = 0;
                    if (result.selected != null && result.selected.length > 0) {
                        for (int sync_mode : result.selected) {
                            if (sync_mode == 0) {
                                newSyncMode |= 64;
                                continue;
                            }
                            if (sync_mode == 1) {
                                newSyncMode |= 16;
                                continue;
                            }
                            if (sync_mode == 2) {
                                newSyncMode |= 32;
                            }
                        }
                    }

                    // The change goes into a copy of the config read when the dialog opened; the
                    // copy is then saved and the rows are rebuilt.
                    SyncingConfig clone = new SyncingConfig(config);
                    clone.setSyncMode(newSyncMode);
                    this.syncStore.saveConfig(clone);
                    this.refreshItems();
                    // This lets onSyncRequested, which opens this dialog when no mode is set,
                    // carry on with the sync it was asked for. Its 1000 ms gap still applies to
                    // this second call.
                    if (syncAction > 0 && newSyncMode > 0) {
                        this.onSyncRequested(syncAction);
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * storageConfig is captured when the dialog opens, and the returned server is compared against
     * it.
     */
    public final void showSyncDetailsDialog() {
        SyncingConfig config = this.syncStore.getConfig();
        StorageConfig currentConfig = config == null ? null : config.getStorageConfig();
        ServerConfig storageConfig = currentConfig instanceof ServerConfig ? (ServerConfig) currentConfig : null;
        String requestKey = "syncingDialogResult";
        this.getActivity().getSupportFragmentManager().setFragmentResultListener(
                requestKey,
                this,
                (key, bundle) -> {
                    ServerConfig newServerConfig = ServerConfigResults.fromBundle(bundle);
                    // A null result leaves the stored config as it was.
                    if (newServerConfig != null) {
                        boolean unchanged = storageConfig != null
                                && Objects.equals(storageConfig.getUrl(), newServerConfig.getUrl())
                                && Objects.equals(storageConfig.getUser(), newServerConfig.getUser());
                        String newSyncId;
                        // The same URL and user keep the old sync id. Any change, or no earlier
                        // config, gets a new random id.
                        if (config == null || !unchanged) {
                            newSyncId = this.randomLetters();
                        } else {
                            newSyncId = config.getSyncId();
                        }

                        // A changed server needs a sync id that differs from the old one.
                        if (!unchanged && config != null) {
                            // Draws again until the new id differs from the stored one. With 26^4
                            // possible ids this rarely takes a second draw.
                            while (config.getSyncId().equals(newSyncId)) {
                                newSyncId = this.randomLetters();
                            }
                        }

                        // The new config takes the old config's getFlags value, or a fixed default
                        // when there was no config, and is built fresh with the returned server.
                        int syncMode = config == null ? 0b01010001 : config.getFlags();
                        SyncingConfig newConfig = new SyncingConfig(newSyncId, 1, syncMode, newServerConfig);
                        this.syncStore.saveConfig(newConfig);
                        this.submitItems(this.buildSettingsItems());
                    }

                    // Runs for every result, null or not.
                    this.getParentFragmentManager().clearFragmentResultListener(requestKey);
                }
        );
        // The dialog starts from the current server settings, or from null when the storage is not
        // a ServerConfig.
        ServerConfigDialog.newInstance(storageConfig).show(this.getChildFragmentManager(), ServerConfigDialog.class.getSimpleName());
    }

    public final void showActionChoices() {
        // Position 0 shows MessageUtils.showConfirm and runs action 2 (overwriteRemote in
        // fetchSyncItems) from its callback. Position 1 does the same with action 4
        // (overwriteLocal). Position 2 runs a regular sync (1) at once.
        DialogBuilder.create(this.requireContext())
                .setTitleRes(ResourceIds7.resIdae)
                .setList(Arrays.asList(
                        new DialogBuilder.ListItem(0, getString(ResourceIds7.resIdge), ResourceIds10.resLowerA2, true),
                        new DialogBuilder.ListItem(1, getString(ResourceIds7.resIdee), ResourceIds10.R, true),
                        new DialogBuilder.ListItem(2, getString(ResourceIds7.resIdbe), ResourceIds10.resLowerQ1)
                ), (dialog, position, item) -> {
                    switch (position) {
                        case 0:
                            MessageUtils.showConfirm(this.requireContext(), ResourceIds7.resIdJg, ResourceIds7.resIdfe, (button, result) -> {
                                this.onSyncRequested(2);
                            });
                            break;
                        case 1:
                            MessageUtils.showConfirm(this.requireContext(), ResourceIds7.resIdJg, ResourceIds7.resIdde, (button, result) -> {
                                this.onSyncRequested(4);
                            });
                            break;
                        case 2:
                            this.onSyncRequested(1);
                            break;
                        default:
                    }
                })
                .show();
    }

    /**
     * Action codes 1 to 4 select the store call in fetchSyncItems.
     */
    public final void onSyncRequested(int syncAction) {
        SyncingConfig config = this.syncStore.getConfig();
        if (config != null) {
            long now = System.currentTimeMillis();
            // Calls less than 1000 ms after the last accepted one are dropped. The time is stored
            // before any dialog shows.
            if (now - this.lastActionTime >= 1000L) {
                this.lastActionTime = now;
                // With no sync mode chosen, the options dialog runs first and calls back here
                // after a non-empty choice.
                if (config.getSyncModeFlags() == 0) {
                    this.showOptionsDialog(syncAction);
                } else {
                    StorageConfig storageConfig = config.getStorageConfig();
                    // url is null when the storage is not a ServerConfig. The fetch runs only from
                    // the permission callback.
                    String url = storageConfig instanceof ServerConfig ? ((ServerConfig) storageConfig).getUrl() : null;
                    this.localNetworkPermission.request(url, () -> {
                        this.fetchSyncItems(config, syncAction);
                    });
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs the app component's inject on this fragment before any view is created.
        AppServices.getAppComponentFromContext(context).inject(this);
    }

    /**
     * syncMode here holds the action code from onSyncRequested, not the mode flags. An unknown
     * code yields an empty list, which leads to the no-change tip.
     */
    public final void fetchSyncItems(SyncingConfig config, int syncMode) {
        // The store call runs on the io scheduler, and its list is delivered on the main
        // scheduler.
        CombinerConverter scheduler = (CombinerConverter) AsyncRunner.fromCallable(() -> {
            switch (syncMode) {
                case 1:
                    return syncStore.sync(true);
                case 2:
                    return syncStore.overwriteRemote(true);
                case 3:
                    return syncStore.mergeRemote(true);
                case 4:
                    return syncStore.overwriteLocal(true);
                default:
                    return new ArrayList<>();
            }
        }).runOn(BackgroundSchedulers.io()).deliverOn(UiSchedulers.main())
                .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(this.getViewLifecycleOwner()));
        // Failures go to Logger.logError and are not shown to the user.
        scheduler.combine(it -> {
            List<?> items = (List<?>) it;
            // An empty result shows a tip and refreshes the rows, so a new last sync time can
            // appear.
            if (items.isEmpty()) {
                MessageUtils.showTip(requireContext(), ResourceIds7.resIdYd, ResourceIds10.resLowerQ1);
                this.refreshItems();
                return;
            }
            // The checker receives refreshItems to call itself. When it returns false, the rows
            // are not refreshed here; instead each SyncResultEntry title is listed one per line,
            // and trim drops the last newline.
            boolean handled = syncConflictChecker.handle(
                    requireContext(),
                    getViewLifecycleOwner(),
                    config,
                    syncStore,
                    items,
                    this::refreshItems
            );
            if (!handled) {
                StringBuilder names = new StringBuilder();
                for (Object item : items) {
                    names.append(((SyncResultEntry) item).getTitle()).append("\n");
                }
                MessageUtils.showMessage(requireContext(), getString(ResourceIds7.resIdZd), names.toString().trim());
            }
        }, error -> Logger.logError((Throwable) error));
    }
}

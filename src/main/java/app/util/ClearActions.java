/*
 * Clears groups of browsing data chosen by a bit mask, where 1, 2, 4, 8, 16, 32 and 64 each select
 * one ClearHelper step, and 32 also drops stored pages through removeListedItems. Two masks live
 * in WebViewSettings: runClearActions applies the automatic one without asking,
 * showRetentionDialog only edits it, and showClearDialog clears the picked groups at once and
 * saves the pick as the next preselection. Both dialogs map list position to flag through the same
 * bits table, so its order has to match the items of ArrayRes.clear_items.
 */
package app.util;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.resources.ids.ResourceIds;
import app.resources.ids.ArrayRes;
import app.store.DataStore;
import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;
import app.script.SyncManager;
import app.restore.TabStore;
import app.model.HistoryItem;
import app.ui.choice.DialogBuilder;
import com.valmeno.support.utils.UiUtils;

public abstract class ClearActions {

    /**
     * Gathers the URL of every page that dataStore lists and deletes the matching entries from the
     * file given by FileUtils.getDataFile; the set collapses repeated URLs so each is passed once.
     * A null store, or a null or empty list, returns before the file is touched.
     */
    public static void removeListedItems(Context context, DataStore dataStore) {
        if (dataStore == null) {
            return;
        }
        List<HistoryItem> list = dataStore.listPages();
        if (list == null || list.isEmpty()) {
            return;
        }
        Set<String> keys = new HashSet<>();
        for (HistoryItem item : list) {
            keys.add(item.getUrl());
        }
        FileUtils.removeEntries(FileUtils.getDataFile(context), keys);
    }

    /**
     * Applies the automatic mask from getAutoClearFlags without showing anything; each set bit
     * runs its step in the fixed order cache, history, cookies, tabs, web storage, passwords, site
     * permissions.
     */
    public static void runClearActions(Context context, WebViewSettings settings, SyncManager syncManager,
                                       TabStore tabStore, DataStore dataStore) {
        int actions = settings.getAutoClearFlags();
        // the cache is also cleared once five days have passed since the last time
        if ((actions & 1) != 0 || System.currentTimeMillis() - settings.getLastCacheClearTime() >= 432000000L) {
            // Reached when bit 1 is set or at least 432,000,000 ms (5 × 86,400,000) have passed;
            // updateLastCacheClearTime below restarts that window, so without bit 1 the cache is
            // cleared at most once per five days.
            ClearHelper.clearCache(context);
            ClearHelper.clearCacheFiles(context);
            settings.updateLastCacheClearTime();
            if (syncManager != null) {
                syncManager.isNetworkAvailable();
            }
        }
        if ((actions & 2) != 0) {
            ClearHelper.clearHistory(context);
        }
        if ((actions & 4) != 0) {
            ClearHelper.clearCookies(context);
        }
        if ((actions & 64) != 0 && tabStore != null) {
            // Runs on a background thread, so tab removal may still be in progress when this
            // method returns; skipped when tabStore is null.
            ThreadUtils.runInBackground(() -> tabStore.removeTabsWithoutFlag2());
        }
        if ((actions & 8) != 0) {
            ClearHelper.clearWebStorage();
        }
        if ((actions & 16) != 0) {
            ClearHelper.clearPasswords(context);
        }
        if ((actions & 32) != 0) {
            ClearHelper.clearSitePermissions(context);
            removeListedItems(context, dataStore);
        }
    }

    public static void showClearDialog(Context context, WebViewSettings settings, SyncManager syncManager,
                                       TabStore tabStore, DataStore dataStore) {
        // flag of each dialog item, in item order
        int[] bits = {1, 2, 4, 64, 8, 16, 32};
        // indices collects the positions of the set flags and flags counts them, so copyOf trims
        // the array to the checked items. For example, clearFlags = 5 (bits 1 and 4) gives {0, 2}.
        int[] indices = new int[7];
        int flags = 0;
        int clearFlags = settings.getClearFlags();
        for (int i = 0; i < indices.length; i++) {
            if ((clearFlags & bits[i]) != 0) {
                indices[flags++] = i;
            }
        }
        // The OK label is attached through setNegativeButtonRes and carries the clearing listener,
        // while the cancel label sits on the positive button with no listener, so dismissing that
        // way leaves both the data and the saved mask unchanged.
        DialogBuilder.with(context).setTitle(ResourceIds.clear_data_title)
                .setMultiChoiceRes(ArrayRes.clear_items, Arrays.copyOf(indices, flags))
                .setNegativeButtonRes(android.R.string.ok, (dialog, selection) -> {
                    // Summing works as a bitwise OR because each index appears once; picking items
                    // 0 and 3 gives 1 + 64 = 65.
                    int result = 0;
                    int[] indices1 = selection.selected;
                    if (indices1 != null && indices1.length > 0) {
                        for (int index : indices1) {
                            result += bits[index];
                        }
                        // Counts the groups cleared so the toast appears only if at least one step
                        // ran.
                        int success = 0;
                        if ((result & 1) != 0) {
                            ClearHelper.clearCache(context);
                            ClearHelper.clearCacheFiles(context);
                            settings.updateLastCacheClearTime();
                            if (syncManager != null) {
                                syncManager.isNetworkAvailable();
                            }
                            success = 1;
                        }
                        if ((result & 2) != 0) {
                            ClearHelper.clearHistory(context);
                            ++success;
                        }
                        if ((result & 4) != 0) {
                            ClearHelper.clearCookies(context);
                            DarkModeFlags.getInstance().setDirty(true);
                            ++success;
                        }
                        if ((result & 64) != 0 && tabStore != null) {
                            ThreadUtils.runInBackground(() -> tabStore.removeTabsWithoutFlag2());
                            ++success;
                        }
                        if ((result & 8) != 0) {
                            ClearHelper.clearWebStorage();
                            ++success;
                        }
                        if ((result & 16) != 0) {
                            ClearHelper.clearPasswords(context);
                            ++success;
                        }
                        if ((result & 32) != 0) {
                            ClearHelper.clearSitePermissions(context);
                            removeListedItems(context, dataStore);
                            ++success;
                        }
                        if (success > 0) {
                            UiUtils.showToastRes(context, ResourceIds.cleared);
                        }
                    }
                    // Saved even when nothing was picked, storing 0 so the next dialog opens with
                    // no item checked.
                    settings.setClearFlags(result);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Edits only the automatic mask that runClearActions later applies; nothing is cleared here. A
     * null selection stores 0, and picking items 1 and 6 stores 2 + 32 = 34.
     */
    public static void showRetentionDialog(Context context, WebViewSettings settings) {
        int[] bits = {1, 2, 4, 64, 8, 16, 32};
        int[] indices = new int[7];
        int flags = 0;
        int savedActions = settings.getAutoClearFlags();
        for (int i = 0; i < indices.length; i++) {
            if ((savedActions & bits[i]) != 0) {
                indices[flags++] = i;
            }
        }
        DialogBuilder.with(context).setTitle(ResourceIds.auto_clear_title)
                .setMultiChoiceRes(ArrayRes.clear_items, Arrays.copyOf(indices, flags))
                .setNegativeButtonRes(android.R.string.ok, (dialog, selection) -> {
                    if (selection.selected == null) {
                        settings.setAutoClearFlags(0);
                    } else {
                        int result = 0;
                        for (int index : selection.selected) {
                            result += bits[index];
                        }
                        settings.setAutoClearFlags(result);
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Settings screen listing filter subscriptions beneath an auto-update row and a header, where the
 * user can add, edit, enable, refresh and delete them. Every change edits the in-memory
 * subscriptions list, rebuilds the rows through buildDisplayList, diffs them into the adapter
 * through updateAdapter, and sets dirty. saveChanges writes copies of the list on a background
 * executor, only when dirty, and runs on pause and after a refresh-all finishes. lastUpdated maps
 * file paths to modification times and is shared with the row binder. refreshing keeps two
 * refresh-all runs from overlapping.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.storage.WebViewSettings;
import app.resources.ids.ArrayIds;
import logging.Logger;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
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
import java.util.UUID;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SubscriptionListFragment extends RecyclerListFragment {

    /**
     * Created in onViewCreated; it is null before that.
     */
    public MultiTypeAdapter adapter;
    /**
     * Null until loadSubscriptions delivers its result. buildDisplayList and the edit handlers
     * assume it is set.
     */
    public List<FilterRule> subscriptions;
    /**
     * Keyed by each rule's file path. The same map instance is given to the row binder, so entries
     * written here show up on the next rebind.
     */
    public final Map<String, Long> lastUpdated = new HashMap<>();
    /**
     * Set by any change that must be persisted, and cleared only by saveChanges.
     */
    public boolean dirty = false;
    public boolean refreshing = false;

    public WebViewSettings preferences;
    public FilterManager repository;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppServices.getAppComponentFromContext(context).inject(this);
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.subscriptions);
    }

    public static List getSearchItems(Context context) {
        // The breadcrumb is settings, then ad block, then subscriptions. The added entry uses id
        // 2, the same type given to the auto-update row in buildDisplayList.
        SearchIndexBuilder builder = new SearchIndexBuilder(context, SubscriptionListFragment.class, new int[] { ResourceIds7.settings, ResourceIds7.adBlock, ResourceIds7.subscriptions });
        builder.addItem(2, ResourceIds7.autoUpdate);
        return builder.build();
    }

    private void updateAdapter(List newItems) {
        // The diff is computed against the adapter's current items before setItems replaces them.
        // Its updates are then dispatched, so the notifications describe the change from the old
        // rows to the new ones.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SubscriptionDiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        diffResult.dispatchUpdatesTo(adapter);
        setEmptyState(newItems.isEmpty());
    }

    private void loadSubscriptions() {
        Context context = getContext();
        Map<String, Long> loadedTimes = new HashMap<>();
        // This runs on the io scheduler. It takes the default subscriptions when the repository
        // needs defaults, and the stored ones otherwise. File times go into a local map that is
        // merged into lastUpdated on the main thread.
        CombinerConverter flow = (CombinerConverter) AsyncRunner.fromCallable(() -> {
            List<FilterRule> loaded;
            if (repository.needsDefaults()) {
                loaded = DefaultSubscriptions.create(FileUtils.getFilterDir(context), DateUtils2.getRegion(context));
            } else {
                loaded = repository.getSubscriptions();
            }
            for (FilterRule rule : loaded) {
                String path = rule.getPath();
                loadedTimes.put(path, FileUtils.lastModified(path));
            }
            return loaded;
        }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .to(LifecycleFlowAdapters.fromLifecycleEvent(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY));

        flow.subscribe(result -> {
            subscriptions = (List<FilterRule>) result;
            lastUpdated.putAll(loadedTimes);

            updateAdapter(buildDisplayList());

            TitleBar toolbar = (TitleBar) rootView.findViewById(ToolbarTitle.toolbarId);
            // The add and update actions appear only after loading, so their handlers can rely on
            // subscriptions being set.
            toolbar.addMenuItem(TitleBar.MenuItem2.create(SkinDrawables.getDrawable(getContext(), ResourceIds10.addIcon, ResourceIds7.addDescription), getString(ResourceIds7.add)),
                    v -> showSubscriptionPicker());
            toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds7.update)),
                    v -> refreshEnabledSubscriptions());
        }, error -> Logger.log((Throwable) error));
    }

    public final void showSubscriptionPicker() {
        Context context = getContext();
        ((CombinerConverter) EventStream.fromIterable(DefaultSubscriptions.create(FileUtils.getFilterDir(context), DateUtils2.getRegion(context))).filter(
                rule -> !subscriptions.contains((FilterRule) rule)).toList()
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))).subscribe(result -> {
            List availableSubs = (List) result;
            int size = availableSubs.size();

            // When every default is already subscribed, the picker is skipped and the URL dialog
            // opens directly.
            if (size == 0) {
                showEditDialog(-1, null);
                return;
            }
            // One extra slot holds the custom-URL entry. For example, with 3 available defaults
            // the array has length 4, and picking which == 3 opens the edit dialog.
            String[] items = new String[size + 1];
            for (int i = 0; i < size; i++) {
                items[i] = ((FilterRule) availableSubs.get(i)).getTitle();
            }
            items[size] = getString(ResourceIds7.customUrl);

            DialogBuilder.create(getContext())
                    .setTitle(ResourceIds7.addSubscription)
                    .setItems(items, (v, which, resId) -> {
                        if (which >= size) {
                            showEditDialog(-1, null);
                            return;
                        }
                        // Adding a default marks the list dirty but does not download the
                        // default's file.
                        subscriptions.add((FilterRule) availableSubs.get(which));
                        updateAdapter(buildDisplayList());
                        dirty = true;
                    }).show();
        }, error -> Logger.log((Throwable) error));
    }

    public final List buildDisplayList() {
        List newItems = new ArrayList<>();
        // The auto-update row and the header appear only when at least one subscription exists.
        // Otherwise the list is empty and updateAdapter shows the empty state.
        if (subscriptions.size() > 0) {
            newItems.add(0, new ActionItem3(2, getString(ResourceIds7.autoUpdate), ColorUtils2.getStringFromArray(getContext(), ArrayIds.updateIntervals, getUpdateIntervalIndex())));
            newItems.add(1, new MessageException(getString(ResourceIds7.subscriptions)));
        }
        newItems.addAll(subscriptions);
        return newItems;
    }

    public final void showEditDialog(int position, FilterRule rule) {
        boolean isNew = position < 0 || rule == null;
        DialogBuilder.create(getContext()).setTitle(isNew ? ResourceIds7.addSubscription : ResourceIds7.editSubscription)
                .addEditTextWithHintRes(1, isNew ? "https://" : rule.getUrl(), ResourceIds7.urlHint, 3).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (v, result) -> {
                    String url = result.values[0];
                    UrlHelper urlHelper = UrlHelper.INSTANCE;
                    // An invalid URL shows a toast and leaves the list unchanged.
                    if (!urlHelper.isParsable(url)) {
                        MessageUtils.showToast(getContext(), ResourceIds7.invalidUrl, ResourceIds10.errorIcon);
                        return;
                    }

                    String oldUrl = (rule == null) ? null : rule.getUrl();
                    String newUrl = urlHelper.sanitizeUrl(url, null);
                    // The duplicate check compares the normalized URL, ignoring case.
                    int dupIndex = findIndexByUrl(newUrl);
                    if (dupIndex >= 0 && (rule == null || subscriptions.get(dupIndex) != rule)) {
                        MessageUtils.showToast(getContext(), ResourceIds7.subscriptionExists, ResourceIds10.errorIcon);
                        return;
                    }

                    // For an edit, the old URL locates the rule's slot, so the rule is replaced in
                    // place. For a new rule, oldUrl is null, so the index is -1 and the rule is
                    // appended.
                    int oldIndex = findIndexByUrl(oldUrl);

                    FilterRule newRule;
                    if (isNew) {
                        newRule = new FilterRule();
                        // Each new rule gets its own file, named from a random UUID with a .txt
                        // extension.
                        newRule.setPath(FileUtils.getFilePath(getContext(), UUID.randomUUID() + ".txt"));
                    } else {
                        newRule = rule;
                    }
                    newRule.setUrl(newUrl);

                    if (oldIndex < 0) {
                        subscriptions.add(newRule);
                    } else {
                        subscriptions.set(oldIndex, newRule);
                    }
                    updateAdapter(buildDisplayList());

                    dirty = true;
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Returns the index of the largest day option that the stored interval in milliseconds
     * reaches. For example, 5 days (432,000,000 ms) reaches 3 days but not 7 days, so the index is
     * 2. Anything under one day, including 0, gives index 0. The largest product, 15 × 86,400,000,
     * still fits in an int.
     */
    public final int getUpdateIntervalIndex() {
        long interval = preferences.getUpdateInterval("filter_subscriptions");
        // interval options in days
        int[] options = {0, 1, 3, 7, 15};
        int index = 0;
        for (int i = 0; i < 5; i++) {
            if (interval >= options[i] * 86400000) {
                index = i;
            }
        }
        return index;
    }

    public final int findIndexByUrl(String url) {
        // A null or empty URL never matches. Otherwise the first case-insensitive match is
        // returned.
        if (url == null || url.isEmpty()) {
            return -1;
        }

        int i = 0;
        for (int size = subscriptions.size(); i < size; i++) {
            if (url.equalsIgnoreCase(((FilterRule) subscriptions.get(i)).getUrl())) {
                return i;
            }
        }

        return -1;
    }

    public final void toggleEnabled(View view, int position, FilterRule rule) {
        // The enabled flag is flipped in place and only that row is redrawn. The change is
        // persisted later by saveChanges.
        dirty = true;

        rule.setEnabled(!rule.isEnabled());
        adapter.notifyItemChanged(position);
    }

    public final boolean showItemMenu(View view, int position, FilterRule rule) {
        DialogBuilder.create(getContext()).setList(Arrays.asList(
                new DialogBuilder.ListItem(0, getString(ResourceIds7.viewRules), ResourceIds10.rulesIcon),
                new DialogBuilder.ListItem(1, getString(ResourceIds7.update), ResourceIds10.refreshIcon),
                new DialogBuilder.ListItem(2, getString(ResourceIds7.edit), ResourceIds10.editIcon),
                new DialogBuilder.ListItem(3, getString(ResourceIds7.copyLink), ResourceIds10.copyIcon),
                new DialogBuilder.ListItem(4, getString(ResourceIds7.delete), ResourceIds10.deleteIcon, true)
        ), (v, id, resId) -> {
            switch (id) {
                case 0:
                    // Opens the list of rules in this subscription's file.
                    FragmentUtils.startFragment(this, PathListFragment.class, PathListFragment.createArgs(rule.getPath(), rule.getTitle()));
                    return;
                case 1:
                    MessageUtils.showToast(getContext(), ResourceIds7.updating, ResourceIds10.refreshIcon);

                    ((Subscription) fetchSubscriptionUpdate(rule)
                            .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                            .subscribe(updated -> {
                                dirty = true;
                                updateAdapter(buildDisplayList());
                            }, e -> Logger.log((Throwable) e));
                    return;
                case 2:
                    showEditDialog(position, rule);
                    return;
                case 3:
                    MessageUtils.copyText(getContext(), rule.getUrl());
                    return;
                case 4:
                    // The delete prompt names the rule by its title, falling back to the host of
                    // its URL.
                    final String name = (rule.getTitle() != null) ? rule.getTitle()
                            : UrlHelper.INSTANCE.getHostname(rule.getUrl());
                    ConfirmDialog.confirmDelete(view, name,
                            () -> {
                                // The index is looked up again on confirmation because the list
                                // may have changed while the prompt was open. If the rule is
                                // already gone, nothing happens; otherwise its file is deleted
                                // too.
                                int index = findIndexByUrl(rule.getUrl());
                                if (index < 0) return;
                                subscriptions.remove(index);
                                FileUtils.delete(rule.getPath());
                                dirty = true;
                                updateAdapter(buildDisplayList());
                            });
            }
        }).showAtView(view);
        return false;
    }

    @Override
    public void onPause() {
        // Saving on pause persists pending edits when the screen is left.
        saveChanges();
        super.onPause();
    }

    public final void saveChanges() {
        if (dirty) {
            // The flag is cleared before the save is queued, and the background task gets copies
            // made on the main thread. Later edits therefore cannot alter what is written, and
            // they mark the list dirty again.
            dirty = false;
            List<FilterRule> toSave = new ArrayList<>(subscriptions.size());
            for (FilterRule sub : subscriptions) {
                toSave.add(new FilterRule(sub));
            }
            BackgroundExecutor2.execute(() -> repository.saveSubscriptions(toSave));
        }
    }

    public final void showIntervalDialog(ActionItem3 item, int position) {
        DialogBuilder.create(getContext()).setTitle(ResourceIds7.autoUpdate).setSingleChoiceItems(ArrayIds.updateIntervals, getUpdateIntervalIndex(), (v, index, resId) -> {
            // The same day table as getUpdateIntervalIndex, so the two must stay in step. For
            // example, index 3 stores 7 × 86,400,000 = 604,800,000 ms.
            int[] durations = { 0, 1, 3, 7, 15 };
            preferences.putLong("filter_subscriptions", durations[index] * 86400000);
            updateAdapter(buildDisplayList());
        }).show();
    }

    public final void refreshEnabledSubscriptions() {
        // Ignores a second request while a refresh-all is running. doFinally clears the flag on
        // completion, error or disposal.
        if (refreshing) return;

        List<FilterRule> enabledSubscriptions = new ArrayList<>();
        for (FilterRule rule : subscriptions) {
            if (rule.isEnabled()) {
                enabledSubscriptions.add(rule);
            }
        }

        // With nothing enabled, it returns without recording a time or showing a toast.
        if (enabledSubscriptions.size() == 0) return;

        refreshing = true;
        // The refresh time is recorded when the run starts, before any download finishes.
        preferences.setLastUpdateTime("filter_subscriptions", System.currentTimeMillis());

        MessageUtils.showToast(getContext(), ResourceIds7.updatingAll, ResourceIds10.syncIcon);

        ((Subscription) EventStream.fromIterable(enabledSubscriptions)
                .flatMap(sub -> fetchSubscriptionUpdate((FilterRule) sub))
                .doFinally(() -> refreshing = false)
                .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(updated -> {
                    dirty = true;
                    updateAdapter(buildDisplayList());
                }, error -> {
                    Logger.log((Throwable) error);
                }, () -> {
                    // The success toast depends on dirty, which is also true when there are
                    // unsaved earlier edits. The save follows either way.
                    boolean shouldSave = dirty;
                    if (shouldSave) {
                        MessageUtils.showToast(getContext(), ResourceIds7.updateSuccess, ResourceIds10.refreshIcon);
                    }
                    saveChanges();
                });
    }

    /**
     * Downloads into the rule's file on the io scheduler and parses metadata into a copy, so the
     * listed rule is never touched off the main thread. The stream emits the file's new
     * modification time, or -1 when the download fails.
     */
    public final EventStream fetchSubscriptionUpdate(FilterRule rule) {
        final String path = rule.getPath();
        final FilterRule updatedRule = new FilterRule(rule);

        return EventStream.fromCallable(() -> {
            String url = updatedRule.getUrl();
            if (!FilterUtils.download(url, path)) return -1L;

            FilterUtils.parseMetadata(updatedRule);

            return FileUtils.lastModified(path);
        }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter( result -> {
                    long updatedTime = (Long) result;
                    // A result passes only if the download succeeded and the subscription at that
                    // URL is still this very object. A rule that was deleted or replaced by an
                    // edit in the meantime is dropped, so stale metadata is never copied onto it.
                    if (updatedTime >= 0) {
                        int index = findIndexByUrl(updatedRule.getUrl());
                        if (index >= 0) {
                            FilterRule existingRule = subscriptions.get(index);
                            return existingRule == rule;
                        }
                    }
                    return false;
                })
                .doOnNext(result -> {
                    // The parsed fields are copied onto the listed rule on the main thread, and
                    // the new time is recorded under the file's path.
                    rule.setTitle(updatedRule.getTitle());
                    rule.setVersion(updatedRule.getVersion());
                    rule.setHomepage(updatedRule.getHomepage());
                    rule.setExpires(updatedRule.getExpires());
                    lastUpdated.put(path, (Long) result);
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Times from a previous view are dropped; loadSubscriptions refills the map.
        lastUpdated.clear();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty, so the first diff inserts every row.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        FaviconAdapter faviconBinder = new FaviconAdapter();
        faviconBinder.setClickListener((v, position, item) -> {
            ActionItem3 action = (ActionItem3) item;
            // Action type 1 refreshes everything. Any other type, including the auto-update row's
            // type 2, opens the interval dialog.
            if (action.getType() == 1) {
                refreshEnabledSubscriptions();
            } else {
                showIntervalDialog(action, position);
            }
        });
        adapter.register(ActionItem3.class, faviconBinder);
        adapter.register(MessageException.class, new HeaderBinder());
        // The row binder reads the shared lastUpdated map to show each subscription's time.
        ItemAdapter3 subscriptionBinder = new ItemAdapter3(lastUpdated);
        subscriptionBinder.setClickListener((v, position, item) -> toggleEnabled(v, position, (FilterRule) item));
        subscriptionBinder.setLongClickListener((v, position, item) -> showItemMenu(v, position, (FilterRule) item));
        adapter.register(FilterRule.class, subscriptionBinder);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
        // Loading starts last, once the adapter is attached, because its result is diffed into
        // that adapter.
        loadSubscriptions();
    }
}

/*
 * Shows the user-script settings page: a global script switch, an update-interval row that appears
 * only when some script has a download URL, and one toggleable row per stored script. The scripts
 * field is the list that rows are built from; each change edits it and then calls buildItems and
 * updateAdapter, which diffs the new rows against the adapter's current rows. Work on scriptDao
 * mostly runs on the RxJava io scheduler, and results come back on the main thread, bound to the
 * view's or the fragment's lifecycle. Imports from a URL or a file parse text into a Script, look
 * up a stored match, and ask the user before saveScript stores it and reloadScript refreshes its
 * row. Batch updates through checkUpdates save each downloaded script directly and insert or
 * replace its row.
 */
package userscripts;

import app.adapter.ItemBinder;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import app.bookmarks2.UrlHelper;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.hash.ScriptHasher;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.ItemDiffCallback;
import app.list.HeaderItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.ArrayRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.script.SyncManager;
import app.script2.Script;
import app.script2.ScriptMeta;
import app.script3.ScriptDetailFragment;
import app.skin.SkinDrawables;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.ui5.FilePickerHelper;
import app.util.BookmarkDialogPresenter;
import app.util.ClearHelper;
import app.util.ThreadUtils;
import app.util.ToolbarTitle;
import app.util.UriFiles;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.IoUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import contract.Optional;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

import mark.via.browser.SharedHolder;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import app.lifecycle.LifecycleProvider;

import androidx.core.util.Pair;

public class ScriptListFragment extends ListPageFragment {
    /**
     * The "id" key is read only on the first load in loadScripts, which scrolls to and highlights
     * the script with that id.
     */
    public static Bundle newArguments(int scriptId) {
        Bundle args = new Bundle();
        args.putInt("id", scriptId);
        return args;
    }

    /**
     * The keys 1 and 2 match the item ids used for the script switch row and the update-interval
     * row in buildItems, so a settings-search hit can point at those rows.
     */
    public static List searchItems(Context context) {
        int[] path = {ResourceIds.user_scripts};
        SearchItemBuilder builder = new SearchItemBuilder(context, ScriptListFragment.class, path);
        builder.addWithKeywords(1, ResourceIds.script_switch);
        builder.addWithKeywords(2, ResourceIds.auto_update_interval);
        return builder.getItems();
    }

    /**
     * Set while a batch update from updateScripts is running; checkUpdates and updateScripts
     * return early while it is true.
     */
    public boolean importing;
    /**
     * Assigned in onCreate, so it is usable from onViewCreated onward.
     */
    public SyncManager scriptDao;
    public WebViewSettings settings;
    public com.drakeet.multitype.MultiTypeAdapter adapter;
    /**
     * The check-updates menu item found in onHeaderActionCreated; buildItems shows or hides it.
     */
    public View headerView;
    /**
     * Scripts in row order, created in onViewCreated; indexOfScript searches it and every row
     * rebuild reads it.
     */
    public List scripts;
    /**
     * Stays false until the first load finishes, so the "id" argument is honoured only once.
     */
    public boolean listLoaded;
    /**
     * Built with this fragment at construction; pickLocalFile uses it to ask for script files.
     */
    public final FilePickerHelper filePicker;

    public ScriptListFragment() {
        listLoaded = false;
        filePicker = new FilePickerHelper(ScriptListFragment.this);
    }

    /**
     * Rebuilds the full row list from scripts and settings; an empty scripts list gives no rows at
     * all, not even the switch.
     */
    private List buildItems() {
        if (scripts.isEmpty()) {
            return Collections.emptyList();
        }
        List list = new ArrayList<>();
        // true when at least one script has a download URL
        boolean hasDownloadUrl = false;
        // Stops at the first script whose download URL is non-null; an empty URL string still
        // counts here.
        Iterator iterator = scripts.iterator();
        do {
            if (iterator.hasNext()) {
                if (((ScriptMeta)iterator.next()).getDownloadUrl() == null) {
                    continue;
                }
                hasDownloadUrl = true;
            }
            break;
        } while (true);
        WebSettingsFlags flags = settings.getFlags();
        boolean scriptsEnabled = flags.isScriptsEnabled();
        // The switch row uses id 1, which the CheckableItem click handler in onViewCreated
        // matches.
        list.add(new CheckableItem(1, getString(ResourceIds.script_switch), scriptsEnabled));
        // headerView is the check-updates menu item found in onHeaderActionCreated, so the title bar must
        // be set up before the first build. An empty list returns above and leaves its visibility
        // unchanged.
        headerView.setVisibility(hasDownloadUrl ? View.VISIBLE : View.GONE);
        // Id 2 is matched by the ListItem click handler; its summary is the update_intervals entry
        // chosen by intervalIndex.
        if (hasDownloadUrl) {
            list.add(new ListItem(2, getString(ResourceIds.auto_update_interval),
                ColorUtils.getArrayItem(requireContext(), ArrayRes.update_intervals, intervalIndex())));
        }
        list.add(new HeaderItem(getString(ResourceIds.user_scripts)));
        ScriptMeta script;
        // Each script row also receives the global switch state, so toggling the switch rebuilds
        // every script row.
        for (Iterator iterator2 = scripts.iterator(); iterator2.hasNext(); list.add(new ScriptItem(script, scriptsEnabled))) {
            script = (ScriptMeta) iterator2.next();
        }
        return list;
    }

    // Index of the largest interval choice (in days) not above the stored interval
    private int intervalIndex() {
        // For example, a stored value of five days passes the 0, 1 and 3 day checks but not 7,
        // giving index 2. A value below zero leaves index 0.
        long last = settings.getLong("scripts");
        int[] values = {0, 1, 3, 7, 15};
        int index = 0;
        for (int i = 0; i < 5; ++i) {
            if (last >= values[i] * DateUtils.DAY_IN_MILLIS) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Loads every stored script on the io scheduler, then replaces the list and rows on the main
     * thread; errors are only logged.
     */
    private void loadScripts() {
        SingleSubscribeProxy subscription = (SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            return this.scriptDao.listConfigs();
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(this.getViewLifecycleOwner()));
        subscription.subscribe((result) -> {
            List data = (List) result;
            int selectId = 0;
            // Only the first load looks at the "id" argument; later reloads leave selectId at 0.
            if (!listLoaded && getArguments() != null) {
                selectId = getArguments().getInt("id", 0);
            }

            int count = data.size();
            int selectIndex = -1;
            for (int i = 0; i < count; ++i) {
                ScriptMeta script = (ScriptMeta) data.get(i);
                // Runs in the main-thread callback, so each scriptDao.removeConfig call here is
                // made on the main thread.
                script.setReadOnly(scriptDao.removeConfig(script.getId()));
                if (script.getId() == selectId) {
                    selectIndex = i;
                }
            }

            // Clearing and refilling keeps the same list object that the other methods share.
            scripts.clear();
            scripts.addAll(data);
            List items = buildItems();
            updateAdapter(items);
            if (selectIndex >= 0) {
                // Counts the rows before the first script row. With the switch, interval and
                // header rows ahead, offset is 3, and a selected script at index 2 is highlighted
                // at adapter position 5.
                int offset = 0;
                Iterator iterator = items.iterator();

                while(iterator.hasNext()  && !(iterator.next() instanceof ScriptItem)) {
                    ++offset;
                }

                ViewUtils.scrollAndHighlight(recyclerView, offset + selectIndex);

            }

            // Set after the highlight so a later reload does not scroll back to the argument's
            // script.
            this.listLoaded = true;
        }, (err) -> {
            Logger.e((Throwable) err);
        });
    }

    /**
     * The choice index maps onto the same five day counts that intervalIndex uses, so the dialog
     * opens with the current choice checked.
     */
    private void showIntervalDialog(ListItem item, int position) {
        Context context = this.requireContext();

        DialogBuilder.create(context).setTitleRes(ResourceIds.auto_update_interval).setSingleChoiceItemsRes(ArrayRes.update_intervals, this.intervalIndex(), (dlg, view, which, id) -> {
           int[] values = {0, 1, 3, 7, 15};
           // For example, choice 3 stores 7 days, 604800000 milliseconds; rebuilding then
           // refreshes the interval row's summary.
           settings.putLong("scripts", values[which] * DateUtils.DAY_IN_MILLIS);
           this.updateAdapter(this.buildItems());
        }).show();
    }

    /**
     * Used for every row update, so the placeholder always follows whether the new list is empty.
     */
    private void updateAdapter(List list) {
        // The diff must be computed from the adapter's old items before setItems replaces them;
        // computing it afterwards would compare the new list with itself and dispatch no changes.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        diffResult.dispatchUpdatesTo(adapter);
        setPlaceholderShown(list.isEmpty());
    }

    /**
     * Menu positions map in order to a new script (editor opened with -1), import from URL, and
     * import from file.
     */
    public final void showAddMenu(View anchor) {
        Context context = this.requireContext();

        String[] items = new String[3];
        items[0] = getString(ResourceIds.add);
        items[1] = getString(ResourceIds.import_from_url);
        items[2] = getString(ResourceIds.import_from_file);
        DialogBuilder.create(context).setSimpleItems(items, (dlg, which, position, id) -> {
            switch(position) {
                case 0:
                    this.openScriptEditor(-1);
                    break;
                case 1:
                    this.importFromUrlDialog();
                    break;
                case 2:
                    this.pickLocalFile();
                    break;
                default:
                    return;
            }

        }).showAtAnchor(anchor);
    }

    /**
     * Sets up the list, registers one binder per row type with its click handlers, and starts the
     * first load; scripts and adapter are created here, so buildItems and updateAdapter cannot run
     * before this.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.scripts = new ArrayList();
        this.adapter = new com.drakeet.multitype.MultiTypeAdapter(Collections.emptyList());
        ItemBinder binder = new CheckableItemAdapter();
        binder.setOnItemClickListener((rowView, position, item) -> {
            CheckableItem checkable = (CheckableItem) item;
            // Only the switch row (id 1) reacts; other checkable ids are ignored.
            switch (checkable.getId()) {
                case 1:
                    WebSettingsFlags flags = this.settings.getFlags();
                    // The new flag is the opposite of the row's current checked state, written
                    // back through setFlags and then redrawn with the new state on every script
                    // row.
                    flags.setScriptsEnabled(!checkable.isChecked2());
                    this.settings.setFlags(flags);
                    this.updateAdapter(this.buildItems());
            }
        });
        this.adapter.register(CheckableItem.class, binder);
        ItemBinder listBinder = new ListItemAdapter();
        listBinder.setOnItemClickListener((rowView, position, item) -> {
            // Only the interval row (id 2) opens a dialog.
            switch (((ListItem) item).getId()) {
                case 2:
                    this.showIntervalDialog((ListItem) item, position);
            }
        });
        this.adapter.register(ListItem.class, listBinder);
        this.adapter.register(HeaderItem.class, new HeaderItemAdapter());
        ScriptItemBinder scriptBinder = new ScriptItemBinder();
        // Updates the listed script and the row's own script object, then persists the flag; the
        // rows are not rebuilt here.
        scriptBinder.setOnCheckedChangeListener((v, position, checked, item) -> {
            int index = this.indexOfScript(item.getScript().getId());
            if (index >= 0) {
                ((ScriptMeta) this.scripts.get(index)).setEnabled(checked);
            }

            item.getScript().setEnabled(checked);
            this.scriptDao.setFlag(item.getScript().getId(), checked);
        });
        scriptBinder.setOnItemClickListener((rowView, position, clicked) -> {
            ScriptItem item = (ScriptItem) clicked;
            // Read-only scripts cannot be edited; the prompt's OK button re-downloads from the
            // script's download URL into the same id through updateFromUrl.
            if (item.getScript().isReadOnly()) {
                DialogBuilder.create(this.requireContext()).setTitle(item.getScript().getName()).setMessageText(this.getString(ResourceIds.readonly_script_prompt)).setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
                    this.updateFromUrl(item.getScript().getDownloadUrl(), item.getScript().getId());
                }).setPositiveButtonRes(android.R.string.cancel, null).show();
            } else {
                // openEditor does nothing for ids of zero or below.
                this.openEditor(item.getScript().getId());
            }

        });
        // Builds a context menu whose entries depend on the script: ids 2 and 4 need a non-empty
        // download URL, 3 needs a homepage, and 5 (delete) is always present.
        scriptBinder.setOnItemLongClickListener((rowView, position, clicked) -> {
            ScriptMeta script = ((ScriptItem) clicked).getScript();
            Context ctx = rowView.getContext();
            DialogBuilder dlg = DialogBuilder.create(ctx);
            List items = new ArrayList();
            String downloadUrl = script.getDownloadUrl();
            boolean hasUrl = downloadUrl != null && !downloadUrl.isEmpty();
            if (hasUrl) {
                items.add(new DialogBuilder.ListItem(2, this.getString(ResourceIds.check_updates)));
            }

            // The homepage entry is shown only when the script names a homepage, matching the check
            // in openHomepage.
            if (script.getHomepageUrl() != null && !script.getHomepageUrl().isEmpty()) {
                items.add(new DialogBuilder.ListItem(3, this.getString(ResourceIds.homepage)));
            }

            if (hasUrl) {
                items.add(new DialogBuilder.ListItem(4, this.getString(ResourceIds.copy_link)));
            }

            items.add(new DialogBuilder.ListItem(5, this.getString(ResourceIds.delete)));
            dlg.setListItems(items, (parent, clickedView, listPosition, itemId) -> {
                if (itemId == 2L) {
                    this.updateScript(script);
                } else if (itemId == 3L) {
                    this.openHomepage(script);
                } else if (itemId == 4L) {
                    // Copies the URL captured when the menu was built.
                    UiUtils.copyTextWithResId(this.requireContext(), downloadUrl, ResourceIds.link_copied);
                } else if (itemId == 5L) {
                    this.confirmDelete(position, script);
                }

            });
            dlg.showAtAnchor(rowView);
            // Returning true consumes the long press so it is not also handled as a click.
            return true;
        });
        this.adapter.register(ScriptItem.class, scriptBinder);
        this.recyclerView.setAdapter(this.adapter);
        // Runs after the adapter is attached, so a pending settings-search target can be found
        // among the list rows.
        SettingsSearchLocator.highlightPending(this, this.recyclerView);
        this.loadScripts();
    }

    /**
     * On OK, starts scriptDao.isPaused for the script id and then scriptDao.isNetworkAvailable on
     * a background thread, and removes the row right away without waiting for them.
     */
    public final void confirmDelete(int position, ScriptMeta script) {
        Context context = this.requireContext();

        DialogBuilder.create(context).setTitleRes(ResourceIds.delete).setMessageText(this.getString(ResourceIds.delete_confirm, script.getName())).setNegativeButtonRes(android.R.string.ok, (dlg, which) -> {
            ThreadUtils.runInBackground(() -> {
                this.scriptDao.isPaused(script.getId());
                this.scriptDao.isNetworkAvailable();
            });
            // If the script is no longer in the list, the rows are left as they are.
            int sIndex = this.indexOfScript(script.getId());
            if (sIndex >= 0) {
                this.scripts.remove(sIndex);
                this.updateAdapter(this.buildItems());
            }

        }).setPositiveButtonRes(android.R.string.cancel, null).show();
    }

    /**
     * Linear search by id; returns -1 when no script in the list has that id.
     */
    public final int indexOfScript(int scriptId) {
        int count = this.scripts.size();
        for(int i = 0; i < count; ++i) {
            if (((ScriptMeta)this.scripts.get(i)).getId() == scriptId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the add button and a check-updates item with a generated id, then keeps that item's
     * view in headerView for buildItems to show or hide.
     */
    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, this.getString(ResourceIds.user_scripts));
        titleBar.addMenuItem(TitleBar.MenuItem2.of(SkinDrawables.getDrawable(this.requireContext(), DrawableRes.ic_add, ResourceIds.add_icon_tint), this.getString(ResourceIds.add)), (view) -> {
            this.showAddMenu(view);
        });
        int updateItemId = ViewUtils.generateId();
        titleBar.addMenuItem(new TitleBar.MenuItem2(updateItemId, 0, null, this.getString(ResourceIds.check_updates)), (view) -> {
            this.checkUpdates();
        });
        this.headerView = titleBar.findViewById(updateItemId);
    }

    /**
     * Registers a listener that removes itself after the first "script_result_v2" result and then
     * opens the editor; a result with an "id" reloads that script's row.
     */
    public final void openScriptEditor(int scriptId) {
        this.getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (requestKey, result) -> {
            if (result != null && result.containsKey("id")) {
                this.reloadScript(result.getInt("id"));
            }

            this.getParentFragmentManager().clearFragmentResultListener("script_result_v2");
        });
        FragmentUtils.open(this, ScriptEditorFragment.class, ScriptEditorFragment.newArguments(scriptId));
    }

    /**
     * Same pattern as openScriptEditor with the "editor_result" key, but only for positive ids,
     * opening the detail page.
     */
    public final void openEditor(int scriptId) {
        if (scriptId > 0) {
            this.getParentFragmentManager().setFragmentResultListener("editor_result", this, (requestKey, result) -> {
                if (result != null && result.containsKey("id")) {
                    this.reloadScript(result.getInt("id"));
                }

                this.getParentFragmentManager().clearFragmentResultListener("editor_result");
            });
            FragmentUtils.open(this, ScriptDetailFragment.class, ScriptDetailFragment.argsWithId(scriptId));
        }
    }

    /**
     * Id 0 means the parsed script is treated as new unless loadScriptData finds a stored script
     * with the same script id.
     */
    public final void importFromUrl(String url) {
        this.updateFromUrl(url, 0);
    }

    /**
     * Downloads the text, parses it and finds the stored entry on the io scheduler, then asks the
     * user in showSaveDialog. If fetchScriptText yields null, the Maybe completes empty and only
     * the loading message is seen.
     */
    public final void updateFromUrl(String url, int scriptId) {
        UiUtils.showMessage(this.requireContext(), this.getString(ResourceIds.loading));
        MaybeSubscribeProxy obs = (MaybeSubscribeProxy) this.fetchScriptText(url)
                .flatMap((text) -> {
                   String it = (String) text;
                   return this.loadScriptData(it, url, scriptId);
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.from(this.getViewLifecycleOwner()));
        obs.subscribe((data) -> {
            Pair pair = (Pair) data;
            Script script = (Script) pair.first;
            ScriptMeta existing = (ScriptMeta) pair.second;
            this.showSaveDialog(script, existing);
        }, (err) -> {
            Logger.report((Throwable) err);
        });
    }

    /**
     * A positive scriptId updates that entry, and a failed update gives 0; otherwise
     * scriptDao.getSyncFlags stores a new script and its return value is used as the new id. Any
     * id above 0 is read back as the saved entry.
     */
    public final void saveScript(Script script, int scriptId) {
        io.reactivex.rxjava3.core.Single obs = io.reactivex.rxjava3.core.Single.fromCallable(() -> {
            int resultId;
            if (scriptId > 0) {
                if (this.scriptDao.updateConfig(scriptId, script)) {
                    resultId = scriptId;
                } else {
                    resultId = 0;
                }
            } else {
                resultId = this.scriptDao.getSyncFlags(script);
            }

            ScriptMeta meta = resultId > 0 ? this.scriptDao.getEntryById(resultId) : null;
            // Wrapped in Optional because a Single cannot emit null when the save fails.
            return Optional.ofNullable(meta);
        });

        SingleSubscribeProxy sub = (SingleSubscribeProxy) obs.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner()));
        // Read on the main thread before subscribing, so the callbacks use these values for the
        // messages and the duplicate check.
        String scriptIdValue = script.getScriptId();
        String name = script.getMeta().getName();
        sub.subscribe((result) -> {
            Optional data = (Optional) result;
            if (data.isPresent()) {
                UiUtils.showMessage(requireContext(), getString(ResourceIds.script_saved, new Object[]{name}));
                reloadScript(((ScriptMeta) data.get()).getId());
                this.checkDuplicate(scriptIdValue, name);
            } else {
                UiUtils.showMessage(this.requireContext(), this.getString(ResourceIds.script_save_failed, new Object[]{name}));
            }
        }, (e) -> {
            Logger.e((Throwable) e);
         }
        );
    }

    /**
     * Skipped for an empty script id; otherwise, when scriptDao.isDirectory returns false, shows a
     * message whose View action opens the detail page built from this script id.
     */
    public final void checkDuplicate(String scriptId, String scriptName) {
        if (!StringUtils.isEmpty(scriptId)) {
            SingleSubscribeProxy obs = (SingleSubscribeProxy) io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                return this.scriptDao.isDirectory(scriptId);
            }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(this.getViewLifecycleOwner()));
            obs.subscribe((exists) -> {
                if (!(Boolean) exists) {
                    UiUtils.showMessageWithAction(this.requireContext(), this.getString(ResourceIds.script_duplicate, scriptName), this.getString(ResourceIds.view), (actionView) -> {
                        FragmentUtils.open(this, ScriptDetailFragment.class, ScriptDetailFragment.argsWithScript(scriptId, true));
                    });
                }

            }, (e) -> {
                Logger.report((Throwable) e);
         });
        }
    }

    /**
     * Runs synchronously on the calling thread, called from main-thread callbacks. A new id is
     * inserted at the top and scrolled into view; a known id is replaced in place. An id with no
     * stored entry changes nothing.
     */
    public final void reloadScript(final int reloadId) {
        ScriptMeta script = scriptDao.getEntryById(reloadId);
        if (script == null) {
            return;
        }

        // Read-only status is refreshed the same way as in loadScripts.
        script.setReadOnly(scriptDao.removeConfig(reloadId));
        int index = indexOfScript(reloadId);
        if (index < 0) {
            scripts.add(0, script);
            updateAdapter(buildItems());
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        } else {
            scripts.set(index, script);
            updateAdapter(buildItems());
        }

        // Starts scriptDao.describeStatus for the id and passes its result to
        // scriptDao.isDirectory on a background thread, after the rows have been updated.
        ThreadUtils.runInBackground(() -> {
            scriptDao.isDirectory(scriptDao.describeStatus(reloadId));
        });
    }

    public final void openHomepage(ScriptMeta script) {
        String url = script.getHomepageUrl();
        if (url != null && !url.isEmpty()) {
            ClearHelper.openLink(this.requireContext(), url);
        }
    }

    /**
     * Scripts without a download URL are ignored.
     */
    public final void updateScript(ScriptMeta script) {
        String url = script.getDownloadUrl();
        if (url != null && !url.isEmpty()) {
            updateFromUrl(url, script.getId());
        }
    }

    /**
     * Maybe.fromCallable completes empty when fetchText returns null, so the callers' later steps
     * are skipped.
     */
    public final io.reactivex.rxjava3.core.Maybe fetchScriptText(String url) {
        return io.reactivex.rxjava3.core.Maybe.fromCallable(() -> ScriptHasher.fetchText(url));
    }

    /**
     * Builds the download-and-save work for one script on the io scheduler, emitting the refreshed
     * entry or an empty Optional when the download, parse or save gives nothing.
     */
    public final io.reactivex.rxjava3.core.Observable buildScriptLoader(ScriptMeta script) {
        // Captured now so the deferred work uses the values the script had when the update was
        // chosen.
        final String url = script.getDownloadUrl();
        final boolean enabled = script.isEnabled();
        final int scriptId = script.getId();

        return io.reactivex.rxjava3.core.Observable.fromCallable(() -> Optional.ofNullable(ScriptHasher.fetchText(url)))
                .map((result) -> {
                    Optional rawText = (Optional) result;
                    // Optional stands in for null because an Observable cannot emit null values.
                    if (!rawText.isPresent()) return Optional.ofNullable(null);

                    Script parsed = Script.create((String) rawText.get(), url);
                    if (parsed == null) {
                        return Optional.ofNullable(null);
                    }

                    // Keeps the script's enabled state across the update.
                    parsed.setEnabled(enabled);
                    int targetId;
                    if (scriptId > 0) {
                        if (this.scriptDao.updateConfig(scriptId, parsed)) {
                            targetId = scriptId;
                        } else {
                            targetId = 0;
                        }
                    } else {
                        targetId = this.scriptDao.getSyncFlags(parsed);
                    }

                    if (targetId <= 0) {
                        return Optional.ofNullable(null);
                    }

                    // Read back so the emitted entry carries the stored id and read-only flag,
                    // like rows from loadScripts.
                    ScriptMeta updated = this.scriptDao.getEntryById(targetId);
                    if (updated != null) {
                        updated.setReadOnly(this.scriptDao.removeConfig(targetId));
                    }

                    return Optional.ofNullable(updated);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
    }

    /**
     * Runs downloads for the given scripts and inserts or replaces each returned row as it
     * arrives.
     */
    public final void updateScripts(List<ScriptMeta> pending) {
        // importing blocks a second run while one is in progress; it is cleared in the
        // completion and error callbacks.
        if (importing || pending == null || pending.size() <= 0) {
            return;
        }

        importing = true;
        UiUtils.showMessageRes(requireContext(), ResourceIds.updating);

        // With several scripts, flatMap subscribes each loader on the io scheduler, so downloads
        // may overlap and results arrive in completion order. An error from any loader ends the
        // whole run.
        final io.reactivex.rxjava3.core.Observable flow = pending.size() == 1
                ? buildScriptLoader(pending.get(0))
                : io.reactivex.rxjava3.core.Observable.fromIterable(pending).flatMap(script -> buildScriptLoader((ScriptMeta) script));

        // Bound to the fragment's lifecycle rather than the view's, unlike the other subscriptions
        // here.
        ObservableSubscribeProxy obs = (ObservableSubscribeProxy) flow.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.from(ScriptListFragment.this));

        obs.subscribe(result -> {
                    Optional resultOptional = (Optional) result;
                    if (!resultOptional.isPresent()) {
                        return;
                    }
                    ScriptMeta updated = (ScriptMeta) resultOptional.get();
                    // Same insert-or-replace rule as reloadScript, but without scrolling.
                    int targetIndex = indexOfScript(updated.getId());
                    if (targetIndex < 0) {
                        scripts.add(0, updated);
                    } else {
                        scripts.set(targetIndex, updated);
                    }
                    updateAdapter(buildItems());
                },
                error -> {
                    // Clearing the flag here lets a later run start after a failure.
                    Logger.e((Throwable) error);
                    importing = false;
                },
                () -> {
                    // On completion, starts scriptDao.isConnected on a background thread and
                    // allows the next run.
                    UiUtils.showMessageRes(requireContext(), ResourceIds.update_finished);
                    ThreadUtils.runInBackground(() -> {
                        scriptDao.isConnected();
                    });
                    importing = false;
                }
        );
    }

    /**
     * Offers enabled scripts with an http or https download URL. For one script it asks for
     * confirmation; for several it shows a multi-choice list of their names.
     */
    public final void checkUpdates() {
        if (importing) {
            return;
        }

        List<ScriptMeta> eligible = new ArrayList<>();
        for (ScriptMeta script : (List<ScriptMeta>) scripts) {
            // Disabled scripts are never offered, even when they have a download URL.
            if (script.isEnabled() && UrlHelper.INSTANCE.isHttpScheme(script.getDownloadUrl())) {
                eligible.add(script);
            }
        }

        if (eligible.size() <= 0) {
            return;
        }

        DialogBuilder dlg = DialogBuilder.create(requireContext());
        dlg.setTitleRes(ResourceIds.check_updates);

        if (eligible.size() == 1) {
            dlg.setMessageText(getString(ResourceIds.update_confirm, eligible.get(0).getName()));
        } else {
            int count = eligible.size();
            String[] names = new String[count];
            int[] ids = new int[count];
            for (int i = 0; i < count; ++i) {
                names[i] = eligible.get(i).getName();
                ids[i] = i;
            }
            dlg.setMultiChoiceItems(names, ids);
        }

        dlg.setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
            if (eligible.size() == 1) {
                updateScripts(eligible);
                return;
            }

            // Selected values index into eligible: with eligible [A, B, C] and selection {0, 2}, A
            // and C are updated. An empty selection does nothing.
            int[] selected = which.selected;
            if (selected == null || selected.length <= 0) {
                return;
            }

            List<ScriptMeta> chosen = new ArrayList<>();
            for (int idx : selected) {
                chosen.add(eligible.get(idx));
            }
            updateScripts(chosen);
        });
        dlg.setPositiveButtonRes(android.R.string.cancel, null);
        dlg.show();
    }

    /**
     * Fetches the DAO and preferences before any view exists, so every later method can rely on
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scriptDao = SharedHolder.getSettings().getScriptDao();
        this.settings = AppAccessor.getPreferences();
    }

    /**
     * Reads a local file, parses it with no URL and no target id, and shows the same save dialog
     * as a URL import; a null stream yields nothing, since readScriptHeader then completes empty.
     */
    public final void importFromStream(InputStream stream) {
        UiUtils.showMessage(requireContext(), getString(ResourceIds.loading));

        io.reactivex.rxjava3.core.Maybe dataFlow = readScriptHeader(stream)
                .flatMap(content -> loadScriptData((String) content, null, 0));

        MaybeSubscribeProxy flow = (MaybeSubscribeProxy) dataFlow.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.from(getViewLifecycleOwner()));

        flow.subscribe(result -> {
            Pair pair = (Pair) result;
            showSaveDialog((Script) pair.first, (ScriptMeta) pair.second);
        }, e -> Logger.report((Throwable) e));
    }

    /**
     * Accepts only a trimmed http or https URL; anything else shows an invalid-URL message and
     * keeps nothing.
     */
    public final void importFromUrlDialog() {
        DialogBuilder dlg = DialogBuilder.create(requireContext());
        dlg.setTitleRes(ResourceIds.import_from_url);
        dlg.addEditTextWithHint("", getString(ResourceIds.url_hint), 1);
        dlg.setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
            String[] texts = which.edits;
            if (texts == null || texts.length < 1) return;
            String url = texts[0].trim();
            if (!UrlHelper.INSTANCE.isHttpScheme(url)) {
                UiUtils.showMessageRes(requireContext(), ResourceIds.invalid_url);
                return;
            }
            importFromUrl(url);
        });
        dlg.show();
    }

    /**
     * The mime types cover plain text and JavaScript files; a null uri, such as from a cancelled
     * pick, is ignored.
     */
    public final void pickLocalFile() {
        String[] mimeTypes = {"text/plain", "application/javascript", "text/javascript"};
        filePicker.pickFiles(mimeTypes, uri -> {
            if (uri == null) return;
            importFromStream(UriFiles.openInputStream(requireContext(), uri));
        });
    }

    // Reads the whole script; yields "" when no UserScript header appears within the first 32 lines
    public final io.reactivex.rxjava3.core.Maybe readScriptHeader(final InputStream stream) {
        // Returning null for a missing stream makes the Maybe complete empty.
        return io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
            if (stream == null) return null;
            StringBuilder sb = new StringBuilder();
            int lineCount = 0;
            boolean foundHeader = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lineCount++;
                    if (!foundHeader && line.startsWith("// ==UserScript==")) {
                        foundHeader = true;
                    }
                    if (!foundHeader && lineCount > 32) {
                        break;
                    }
                    sb.append(line).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                foundHeader = false;
            } finally {
                // Runs after the reader is closed, so the stream is closed even if opening the
                // reader fails.
                IoUtils.closeQuietly(stream);
            }
            // Line endings come back as "\n". A read that fails gives "", never partial text.
            return foundHeader ? sb.toString() : "";
        });
    }

    /**
     * Looks up the stored match by id when targetScriptId is positive, otherwise by the parsed
     * script id.
     */
    public final io.reactivex.rxjava3.core.Maybe loadScriptData(final String content, final String url, final int targetScriptId) {
        return io.reactivex.rxjava3.core.Maybe.fromCallable(() -> {
            Script script = Script.create(content, url);
            if (script == null) {
                // A pair of nulls is emitted instead of completing empty, so the subscriber
                // reaches showSaveDialog and can show the parse-failed message.
                return new Pair(null, null);
            }

            ScriptMeta existingEntry = targetScriptId > 0
                    ? scriptDao.getEntryById(targetScriptId)
                    : scriptDao.getEntryForPath(script.getScriptId());
            return new Pair(script, existingEntry);
        });
    }

    /**
     * Shows the parse-failed message for a null script; otherwise asks before saving, replacing
     * the existing entry's id when there is one.
     */
    public final void showSaveDialog(Script script, ScriptMeta existing) {
        if (script == null) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.script_parse_failed);
            return;
        }

        DialogBuilder dlg = BookmarkDialogPresenter.createUpdateDialog(requireContext(), script, existing);
        // A null dialog means nothing is shown and nothing is saved.
        if (dlg == null) {
            return;
        }

        final boolean hasExisting = existing != null;
        dlg.setNegativeButtonRes(android.R.string.ok, (dialog, which) -> {
            // Id 0 makes saveScript store a new script instead of updating.
            int targetId = hasExisting ? existing.getId() : 0;
            saveScript(script, targetId);
        });
        dlg.setPositiveButtonRes(android.R.string.cancel, null);
        dlg.show();
    }

}

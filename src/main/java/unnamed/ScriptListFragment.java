/*
 * Shows the user's scripts as a settings-style list and handles adding, importing, updating,
 * editing and deleting them. Every change to the scripts list goes through buildRows, which puts
 * the toggle, interval and header rows ahead of the script rows, and then through updateAdapter,
 * which applies a DiffUtil diff. Repository reads, downloads and parsing run on the io scheduler
 * and their results come back on the main scheduler, bound to the view lifecycle. Imports run a
 * fixed chain: read or download the text, parse it into a ScriptBundle, match it to an existing
 * script, confirm in a dialog, then save. The scripts list, the updating flag and the loaded flag
 * are shared by all the callbacks.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.storage.WebViewSettings;
import logging.Logger;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import app.storage.WebSettingsFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class ScriptListFragment extends RecyclerListFragment {
    /**
     * Row ids for the toggle and the update-interval rows. buildSections registers the same ids as
     * search entries, and the click listeners ignore any row whose id does not match.
     */
    private static final int SEARCH_TOGGLE = 1;
    private static final int SEARCH_FREQ = 2;

    /**
     * Key under which openScriptList registers its callback for results from AddScriptFragment.
     */
    private static final String KEY = "script_result_v2";

    public final FilePickerLauncher filePicker = new FilePickerLauncher(ScriptListFragment.this);

    /**
     * ScriptMeta entries in display order, kept in step with the repository; it is created in
     * onViewCreated, so it must exist before any load or rebuild.
     */
    public List scripts;
    public MultiTypeAdapter adapter;
    public ScriptManagerApi repository;
    public WebViewSettings settings;
    /**
     * The view of the toolbar's update action, looked up in onCreateToolbar; buildRows shows it
     * only while some script has a download URL.
     */
    public View emptyView2;
    /**
     * updating blocks a second batch update until the first completes; loaded makes the "id"
     * argument count only on the first load.
     */
    public boolean updating, loaded = false;

    /**
     * The "id" stored here is read once by loadScripts, which scrolls to that script after the
     * first load.
     */
    public static Bundle createArgs(int scriptId) {
        Bundle args = new Bundle();
        args.putInt("id", scriptId);
        return args;
    }

    /**
     * Builds the search index for this screen, with the two setting rows keyed by the same ids the
     * rows use.
     */
    public static List buildSections(Context context) {
        int[] fragmentIds = new int[] {ResourceIds7.scripts};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, ScriptListFragment.class, fragmentIds);
        builder.addItem(SEARCH_TOGGLE, ResourceIds7.disableScripts);
        builder.addItem(SEARCH_FREQ, ResourceIds7.updateInterval);
        return builder.build();
    }

    /**
     * Returns an empty list when there are no scripts, so even the settings rows are hidden and
     * updateAdapter turns on the empty state. Otherwise the order is: toggle, optional interval
     * row, header, then one row per script.
     */
    private List buildRows() {
        if (scripts.isEmpty()) return Collections.EMPTY_LIST;
        boolean hasDownload = false;
        for (Object item : scripts) {
            if (((ScriptMeta) item).getDownloadUrl() != null) {
                hasDownload = true;
                break;
            }
        }
        List items = new ArrayList();
        // The same flag sets the toggle's checked state and is passed to every script row.
        boolean isDisabled = settings.getLayoutFlags().isNotFocusable();
        items.add(new CheckableItem(SEARCH_TOGGLE, getString(ResourceIds7.disableScripts), isDisabled));

        // Both the toolbar update action and the interval row only make sense when at least one
        // script can be downloaded again.
        emptyView2.setVisibility(hasDownload ? View.VISIBLE : View.GONE);
        if (hasDownload)
            items.add(new ActionItem3(SEARCH_FREQ, getString(ResourceIds7.updateInterval), ColorUtils2.getArrayItem(requireContext(), ResourceArrays.updateIntervals, selectedIntervalIndex())));
        items.add(new MessageException(getString(ResourceIds7.scripts)));

        for (Object script : scripts)
            items.add(new ItemConfig((ScriptMeta) script, isDisabled));
        return items;
    }

    /**
     * Returns the largest index whose day count fits within the stored interval. A stored 5 days
     * passes the checks for 0, 1 and 3 days, which gives index 2. A value below 0 gives 0. The
     * steps array must match the one in showIntervalDialog and the order of
     * ResourceArrays.updateIntervals.
     */
    private int selectedIntervalIndex() {
        long value = settings.getLong("scripts");
        int[] steps = new int[] {0, 1, 3, 7, 15};
        int result = 0;
        for (int a = 0; a < steps.length; a++)
            if (value >= steps[a]  * DateUtils.DAY_IN_MILLIS)
                result = a;
        return result;
    }

    /**
     * Loads all scripts off the main thread, adds each one's pinned state, replaces the list and
     * rebuilds the rows.
     */
    private void loadScripts() {
        AsyncRunner.create(() -> {
            return repository.getScripts();
        }).runOn(AppSchedulers.io())
            .deliverOn(AndroidSchedulers.mainThread())
            .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
            .a(xs -> {
                int index = -1;
                // The argument id counts only before the first load finishes, so later reloads
                // don't jump back to it; 0 means no scroll target.
                int scriptId = loaded || getArguments() == null ? 0 : getArguments().getInt("id", 0);
                for (int a = 0; a < xs.size(); a++) {
                    ScriptMeta entry = (ScriptMeta) xs.get(a);
                    // Pinned state is kept apart from the script records, so it is copied onto
                    // each entry here.
                    entry.setPinned(repository.isPinned(entry.getId()));
                    if (entry.getId() == scriptId) index = a;
                }
                scripts.clear();
                scripts.addAll(xs);
                List next = buildRows();
                updateAdapter(next);
                if (index >= 0) {
                    // Offset of the first script row behind the settings rows
                    int end = 0;
                    Iterator i = next.iterator();
                    while (i.hasNext() && !(i.next() instanceof ItemConfig)) end++;
                    ViewUtils.scrollTo(recyclerView, end + index);
                }
                // Set only on success, so after a failed load the argument id is still used by a
                // later load.
                loaded = true;
            }, e -> {
                Logger.error(e);
            });
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Both dependencies are fetched here, before any view callback can use them.
        repository = ScriptServices.getInstance().getScriptManager();
        settings = AppAccessor.getSettings();
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty; loadScripts fills it through updateAdapter.
        scripts = new ArrayList();
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

        ClickableAdapter adapter1 = new ToggleItemAdapter();
        adapter1.setClickListener((view1, index, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            if (checkableItem.getId() != SEARCH_TOGGLE) return;
            WebSettingsFlags flags = settings.getLayoutFlags();
            // Stores the inverse of the row's current checked state, then rebuilds so the toggle
            // and all script rows show the new value.
            flags.setHiddenFlag(!checkableItem.isChecked());
            settings.setLayoutFlags(flags);
            updateAdapter(buildRows());
        });
        adapter.register(CheckableItem.class, adapter1);

        ClickableAdapter adapter2 = new FaviconAdapter();
        adapter2.setClickListener((view1, index, item) -> {
            ActionItem3 actionItem = (ActionItem3) item;
            if (actionItem.getId() != SEARCH_FREQ) return;
            showIntervalDialog(actionItem, index);
        });
        adapter.register(ActionItem3.class, adapter2);

        HeaderBinder binder1 = new HeaderBinder();
        adapter.register(MessageException.class, binder1);

        ScriptItemBinder binder2 = new ScriptItemBinder();
        binder2.setCheckedChangeListener((view1, position, checked, item) -> {
            ScriptMeta script = item.getConfig();
            int index = indexOfScript(script.getId());
            // Updates both the list entry and the row's own config, since they may be different
            // objects, then saves the new state.
            if (index >= 0) ((ScriptMeta) scripts.get(index)).setEnabled(checked);
            item.getConfig().setEnabled(checked);
            repository.setEnabled(item.getConfig().getId(), checked);
        });
        binder2.setClickListener((view1, index, item) -> {
            ItemConfig cast = (ItemConfig) item;
            ScriptMeta script = cast.getConfig();
            // A pinned script is not opened in the editor; clicking it offers a reinstall from its
            // download URL under the same id.
            if (script.isPinned()) {
                DialogBuilder.create(requireContext())
                    .setTitle(script.getName())
                    .setMessage(getString(ResourceIds7.updateScriptMessage))
                    .setCheckButtonRes(android.R.string.ok, (view2, result) -> {
                        installFromUrl(cast.getConfig().getDownloadUrl(), cast.getConfig().getId());
                    }).setPositiveButtonRes(android.R.string.cancel, null).show();
            }
            else openEditor(cast.getConfig().getId());
        });
        binder2.setLongClickListener((view1, index, item) -> {
            ItemConfig cast = (ItemConfig) item;
            ScriptMeta script = cast.getConfig();
            // Menu ids: 2 update, 3 homepage, 4 copy link, 5 delete. Update and copy link need a
            // non-empty download URL and homepage needs a homepage URL, while delete is always
            // present.
            List<DialogBuilder.ListItem> items = new ArrayList();
            String url = script.getDownloadUrl();
            boolean hasUrl = url != null && !url.isEmpty();
            if (hasUrl) items.add(new DialogBuilder.ListItem(2, getString(ResourceIds7.update), ResourceIds10.update));
            if (script.getHomepageUrl() != null && !script.getHomepageUrl().isEmpty())
                items.add(new DialogBuilder.ListItem(3, getString(ResourceIds7.homepage), ResourceIds10.home));
            if (hasUrl) items.add(new DialogBuilder.ListItem(4, getString(ResourceIds7.copyLink), ResourceIds10.link));
            items.add(new DialogBuilder.ListItem(5, getString(ResourceIds7.delete), ResourceIds10.delete, true));

            DialogBuilder dialog = DialogBuilder.create(view1.getContext());
            dialog.setList(items, (view2, position, selectedId) -> {
                if (selectedId == 2) reinstallScript(script);
                else if (selectedId == 3) openHomepage(script);
                else if (selectedId == 4) {
                    // The URL is captured when the menu is built, not when an item is chosen.
                    MessageUtils.copyText(requireContext(), url);
                } else if (selectedId == 5) confirmDelete(view1, script);
            });
            dialog.showAtView(view1);
            return true;
        });
        adapter.register(ItemConfig.class, binder2);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.attach(this, recyclerView);
        loadScripts();
    }

    /**
     * Stores the chosen interval in milliseconds; index 3, for example, stores 7 days, which is
     * 604,800,000 ms. Then it rebuilds so the interval row shows the new label.
     */
    private void showIntervalDialog(ActionItem3 item, int position) {
        DialogBuilder.create(requireContext())
            .setTitleRes(ResourceIds7.updateInterval)
            .setSingleChoice(ResourceArrays.updateIntervals, selectedIntervalIndex(), (view, index, id) -> {
                int[] steps = new int[] {0, 1, 3, 7, 15};
                settings.putLong("scripts", steps[index] * DateUtils.DAY_IN_MILLIS);
                updateAdapter(buildRows());
            }).show();
    }

    /**
     * The diff must be computed against the old items before setItems replaces them;
     * dispatchUpdatesTo then sends the matching change events to the adapter.
     */
    private void updateAdapter(List rows) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ScriptDiffCallback(adapter.getItems(), rows));
        adapter.setItems(rows);
        result.dispatchUpdatesTo(adapter);
        setEmptyState(rows.isEmpty());
    }

    public final void showAddMenu(View view) {
        DialogBuilder.create(requireContext()).setList(Arrays.asList(
            new DialogBuilder.ListItem(0, getString(ResourceIds7.newScript), ResourceIds10.add),
            new DialogBuilder.ListItem(1, getString(ResourceIds7.importFromUrl), ResourceIds10.link),
            new DialogBuilder.ListItem(2, getString(ResourceIds7.importFromFile), ResourceIds10.file)
        ), (view2, index, id) -> {
            switch (index) {
                // An id of -1 tells AddScriptFragment to start a new script rather than load one.
                case 0: openScriptList(-1); break;
                case 1: showUrlDialog(); break;
                case 2: pickScriptFile(); break;
            }
        }).showAtViewBottom(view);
    }

    /**
     * The repository delete runs in the background while the row is removed at once. The list is
     * left alone if the script is no longer in it.
     */
    public final void confirmDelete(View anchor, ScriptMeta script) {
        ConfirmDialog.showDelete(anchor, script.getName(), () -> {
            BackgroundExecutor2.execute(() -> {
                repository.delete(script.getId());
                repository.notifyChanged();
            });
            int index = indexOfScript(script.getId());
            if (index >= 0) {
                scripts.remove(index);
                updateAdapter(buildRows());
            }
        });
    }

    @Override
    public void onCreateToolbar(TitleBar toolbar) {
        super.onCreateToolbar(toolbar);
        ToolbarTitle.bindTitle(toolbar, getString(ResourceIds7.scripts));
        toolbar.addMenuItem(TitleBar.MenuItem2.create(SkinDrawables.getDrawable(requireContext(), ResourceIds10.add, ResourceIds7.add), getString(ResourceIds7.newScript)), view -> {
            showAddMenu(view);
        });
        // A generated id lets the update action's view be found again right after it is added.
        int viewId = ViewUtils.generateViewId();
        toolbar.addMenuItem(new TitleBar.MenuItem2(viewId, 0, null, getString(ResourceIds7.update)), view -> {
            showUpdateDialog();
        });
        emptyView2 = toolbar.findViewById(viewId);
    }

    /**
     * Does nothing for an empty dependency. Otherwise it validates in the background and, on a
     * false result, shows a message whose action opens ScriptSettingsFragment for that dependency.
     */
    public final void verifyDependency(String dependency, String name) {
        if (StringUtils.isEmpty(dependency)) return;

        AsyncRunner.create(() -> {
            return repository.validate(dependency);
        }).runOn(AppSchedulers.io())
            .deliverOn(AndroidSchedulers.mainThread())
            .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
            .a(res -> {
                if (!res) {
                    MessageUtils.showMessageWithAction(requireContext(), getString(ResourceIds7.dependencyFailed, name), ResourceIds10.error, ResourceIds7.details, view -> {
                        FragmentUtils.start(ScriptListFragment.this, ScriptSettingsFragment.class, ScriptSettingsFragment.argsForScript(dependency, true));
                    });
                }
            }, err -> {
                Logger.warn(err);
            });
    }

    /**
     * The callback is registered before AddScriptFragment starts. When a result arrives with an
     * "id", that script is refreshed in place or inserted at the top.
     */
    public final void openScriptList(int scriptId) {
        getParentFragmentManager().setFragmentResultListener(KEY, ScriptListFragment.this, (key, extras) -> {
            if (extras != null && extras.containsKey("id"))
                refreshScript(extras.getInt("id"));
            getParentFragmentManager().clearFragmentResultListener(KEY);
        });
        FragmentUtils.start(ScriptListFragment.this, AddScriptFragment.class, AddScriptFragment.createArgs(scriptId));
    }

    public final void openEditor(int scriptId) {
        // Ids of 0 or below never refer to a stored script, so nothing is opened for them.
        if (scriptId <= 0) return;
        getParentFragmentManager().setFragmentResultListener("editor_result", ScriptListFragment.this, (key, extras) -> {
            if (extras != null && extras.containsKey("id"))
                refreshScript(extras.getInt("id"));
            getParentFragmentManager().clearFragmentResultListener("editor_result");
        });
        FragmentUtils.start(ScriptListFragment.this, ScriptSettingsFragment.class, ScriptSettingsFragment.argsForId(scriptId));
    }

    /**
     * Only wraps the download in a deferred task; the caller's chain picks the scheduler, which is
     * io in installFromUrl.
     */
    public final SingleTask parseScriptText(String url) {
        return SingleTask.create(() -> {
            return ScriptFiles.download(url);
        });
    }

    public final void pickScriptFile() {
        // A null uri means the picker was dismissed. The stream opened here is read and closed by
        // readScriptHeader.
        filePicker.launch(new String[] {"text/plain", "application/javascript", "text/javascript"}, uri -> {
            if (uri == null) return;
            InputStream stream = UriStreams.open(requireContext(), uri);
            importFromStream(stream);
        });
    }

    public final void showUrlDialog() {
        DialogBuilder.create(requireContext())
            .setTitleRes(ResourceIds7.importFromUrl)
            .addEditTextHint("", getString(ResourceIds7.urlHint), 1)
            .setCheckButtonRes(android.R.string.ok, (view, result) -> {
                // The text is trimmed and must have an http scheme before any download starts.
                if (result.texts == null || result.texts.length < 1) return;
                String res = result.texts[0].trim();
                if (!UrlHelper.INSTANCE.isHttpScheme(res)) {
                    MessageUtils.showMessageRes(requireContext(), ResourceIds7.invalidUrl, ResourceIds10.error);
                    return;
                }
                importFromUrl(res);
            }).show();
    }

    /**
     * Linear scan by id; returns -1 when the script is not in the list.
     */
    public final int indexOfScript(int scriptId) {
        for (int a = 0, size = scripts.size(); a < size; a++)
            if (((ScriptMeta) scripts.get(a)).getId() == scriptId) return a;
        return -1;
    }

    public final void importFromStream(InputStream stream) {
        MessageUtils.showMessage(requireContext(), getString(ResourceIds7.loading), ResourceIds10.info);
        // Same chain as installFromUrl, but with no URL and id 0, so loadScript matches an
        // existing script by content name.
        readScriptHeader(stream)
            .then(content -> loadScript(content, null, 0))
            .runOn(AppSchedulers.io())
            .deliverOn(AndroidSchedulers.mainThread())
            .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
            .a(result -> {
                showSaveDialog(result.first, result.second);
            }, err -> {
                Logger.warn(err);
            });
    }

    /**
     * Id 0 makes loadScript look up an existing script by content name, so importing a script that
     * is already installed is offered as an update.
     */
    public final void importFromUrl(String url) {
        installFromUrl(url, 0);
    }

    public final void installFromUrl(String url, int scriptId) {
        MessageUtils.showMessage(requireContext(), getString(ResourceIds7.loading), ResourceIds10.info);
        parseScriptText(url)
            .then(content -> loadScript(content, url, scriptId))
            .runOn(AppSchedulers.io())
            .deliverOn(AndroidSchedulers.mainThread())
            .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
            .a(result -> {
                showSaveDialog(result.first, result.second);
            }, err -> {
                Logger.warn(err);
            });
    }

    /**
     * Reads the repository on the calling thread. A script not in the list is inserted at the top
     * and the list scrolls there; a known one is replaced in place. A null lookup leaves the list
     * unchanged.
     */
    public final void refreshScript(int scriptId) {
        ScriptMeta template = repository.getScript(scriptId);
        if (template == null) return;
        template.setPinned(repository.isPinned(scriptId));
        int index = indexOfScript(scriptId);
        if (index < 0) {
            scripts.add(0, template);
            updateAdapter(buildRows());
            if (recyclerView.getLayoutManager() != null) recyclerView.getLayoutManager().scrollToPosition(0);
        } else {
            scripts.set(index, template);
            updateAdapter(buildRows());
        }
        // The content name is validated in the background after every refresh.
        BackgroundExecutor2.execute(() -> {
            repository.validate(repository.getContentName(scriptId));
        });
    }

    public final void openHomepage(ScriptMeta script) {
        String url = script.getHomepageUrl();
        if (url == null || url.isEmpty()) return;
        IntentUtils.openUrl(requireContext(), url);
    }

    /**
     * Pairs the parsed bundle with the existing script it would replace: by the given id when
     * above 0, otherwise by content name. A null bundle gives (null, null), which showSaveDialog
     * reports as a parse failure.
     */
    public final SingleTask loadScript(String content, String url, int scriptId) {
        return SingleTask.create(() -> {
            ScriptBundle bundle = ScriptBundle.load(content, url);
            if (bundle == null) return new BookmarkSnapshot(null, null);
            ScriptMeta template = scriptId > 0 ? repository.getScript(scriptId) : repository.findScript(bundle.getContentName());
            return new BookmarkSnapshot(bundle, template);
        });
    }

    /**
     * Returns null for a null stream and an empty string when no header appears. Otherwise it
     * returns the whole text, one line per "\n". Either result still goes on to loadScript.
     */
    public final SingleTask readScriptHeader(InputStream stream) {
        return SingleTask.create(() -> {
            if (stream == null) return null;
            StringBuilder builder = new StringBuilder();
            boolean complete = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                String line;
                int count = 0;

                // Give up when no userscript header shows up within the first 32 lines
                while ((line = reader.readLine()) != null) {
                    count++;
                    if (!complete) {
                        // Once the marker is seen, every remaining line is kept with no limit.
                        if (line.startsWith("// ==UserScript==")) complete = true;
                        if (!complete && count > 32) break;
                    }
                    builder.append(line).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                complete = false;
            } finally {
                // The stream is closed here whether reading succeeded or failed, so callers must
                // not reuse it.
                StreamUtils.closeQuietly(stream);
            }
            return complete ? builder.toString() : "";
        });
    }

    public final void showUpdateDialog() {
        // Offers only enabled scripts with an http download URL. The local list shadows the field,
        // so later indexes refer to these candidates only.
        if (updating) return;
        List scripts = new ArrayList();
        for (Object script : this.scripts) {
            ScriptMeta entry = (ScriptMeta) script;
            if (entry.isEnabled() && UrlHelper.INSTANCE.isHttpScheme(entry.getDownloadUrl())) scripts.add(script);
        }
        if (scripts.size() <= 0) return;
        DialogBuilder dialog = DialogBuilder.create(requireContext());
        dialog.setTitleRes(ResourceIds7.update);
        // A single candidate gets a plain confirmation; several get a multi-choice list whose
        // values are their positions in the candidate list.
        if (scripts.size() == 1) dialog.setMessage(getString(ResourceIds7.updateConfirm, ((ScriptMeta) scripts.get(0)).getName()));
        else {
            String[] items = new String[scripts.size()];
            int[] values = new int[scripts.size()];
            for (int a = 0; a < items.length; a++) {
                items[a] = ((ScriptMeta) scripts.get(a)).getName();
                values[a] = a;
            }
            dialog.setMultiChoice(items, values);
        }
        dialog.setCheckButtonRes(android.R.string.ok, (view, result) -> {
            // With one candidate, OK updates it whatever result.checked holds.
            if (scripts.size() == 1) {
                updateScripts(scripts);
                return;
            }
            if (result.checked != null && result.checked.length > 0) {
                List next = new ArrayList();
                // Each checked value is a position in the candidate list, because values[a] was
                // set to a.
                for (int value : result.checked)
                    next.add(scripts.get(value));
                updateScripts(next);
            }
        });
        dialog.setPositiveButtonRes(android.R.string.cancel, null);
        dialog.show();
    }

    /**
     * ScriptInstallDialog.create may return null, and then nothing is shown or saved. An existing
     * script's id makes the save an update; 0 makes it an add.
     */
    public final void showSaveDialog(ScriptBundle bundle, ScriptMeta old) {
        if (bundle == null) {
            MessageUtils.showMessageRes(requireContext(), ResourceIds7.parseFailed, ResourceIds10.error);
            return;
        }

        DialogBuilder dialog = ScriptInstallDialog.create(requireContext(), bundle, old);
        if (dialog == null) return;
        boolean hasOld = old != null;
        dialog.setCheckButtonRes(android.R.string.ok, (view, result) -> {
            saveScript(bundle, hasOld ? old.getId() : 0);
        });
        dialog.setPositiveButtonRes(android.R.string.cancel, null);
        dialog.show();
    }

    public final void saveScript(ScriptBundle bundle, int scriptId) {
        String contentName = bundle.getContentName();
        String displayName = bundle.getInfo().getName();

        AsyncRunner.create(() -> {
            // update returns a boolean, so success keeps the given id and failure becomes 0; add
            // returns the new id. Any result of 0 or below yields Optional.ofNullable(null).
            int result = scriptId > 0 ? (repository.update(scriptId, bundle) ? scriptId : 0) : repository.add(bundle);
            return java.util.Optional.ofNullable(result > 0 ? repository.getScript(result) : null);
        }).runOn(AppSchedulers.io())
            .deliverOn(AndroidSchedulers.mainThread())
            .bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
            .a(result -> {
                // On success the list is refreshed from the repository and the saved content name
                // is checked as a dependency; otherwise a failure message names the script.
                if (result.isPresent()) {
                    MessageUtils.showMessage(requireContext(), getString(ResourceIds7.scriptSaved, displayName), ResourceIds10.info);
                    refreshScript(((ScriptMeta) result.get()).getId());
                    verifyDependency(contentName, displayName);
                    return;
                }
                MessageUtils.showMessage(requireContext(), getString(ResourceIds7.scriptSaveFailed, displayName), ResourceIds10.error);
            }, err -> {
                Logger.error(err);
            });
    }

    public final void reinstallScript(ScriptMeta script) {
        String url = script.getDownloadUrl();
        if (url == null || url.isEmpty()) return;
        installFromUrl(url, script.getId());
    }

    /**
     * Ignores empty input and calls made while a batch is running. updating is cleared in the
     * completion and error callbacks.
     */
    public final void updateScripts(List updates) {
        if (updating || updates == null || updates.size() <= 0) return;
        updating = true;
        MessageUtils.showMessageRes(requireContext(), ResourceIds7.updatingScripts, ResourceIds10.info);

        io.reactivex.rxjava3.core.Observable task;
        // One script uses its task directly; several are each mapped through createUpdateTask on
        // the Observable chain.
        if (updates.size() == 1) task = createUpdateTask((ScriptMeta) updates.get(0));
        else task = io.reactivex.rxjava3.core.Observable.fromIterable(updates)
            .flatMap(script -> createUpdateTask((ScriptMeta) script));

        task.subscribeOn(AppSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(LifecycleFlowAdapters.fromLifecycleOwner(ScriptListFragment.this)).b(result -> {
            // Results failing result.isPresent() are skipped. Others replace the matching row, or are put
            // first when their id is no longer listed, and the rows are rebuilt after each one.
            if (!result.isPresent()) return;
            ScriptMeta config = (ScriptMeta) result.get();

            int index = indexOfScript(config.getId());
            if (index < 0) scripts.add(0, config);
            else scripts.set(index, config);
            updateAdapter(buildRows());
        }, e -> {
            Logger.error(e);
            updating = false;
        }, () -> {
            MessageUtils.showMessageRes(requireContext(), ResourceIds7.updateFinished, ResourceIds10.info);
            // The repository is told about the batch on a background thread after the finish
            // message.
            BackgroundExecutor2.execute(() -> {
                repository.notifyUpdated();
            });
            updating = false;
        });
    }

    /**
     * URL, enabled state and id are read now, so the task uses these values even if the entry
     * changes before it runs.
     */
    public final io.reactivex.rxjava3.core.Observable createUpdateTask(ScriptMeta result) {
        String downloadUrl = result.getDownloadUrl();
        boolean enabled = result.isEnabled();
        int scriptId = result.getId();

        return io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            return java.util.Optional.ofNullable(ScriptFiles.download(downloadUrl));
        }).map(scriptResult -> {
            // Every failure path gives Optional.ofNullable(null) instead of an error, so one bad script doesn't
            // stop the others in a batch.
            if (!scriptResult.isPresent()) return java.util.Optional.ofNullable(null);
            ScriptBundle bundle = ScriptBundle.load((String) scriptResult.get(), downloadUrl);
            if (bundle == null) return java.util.Optional.ofNullable(null);
            // The script's enabled state is carried over, so an update never turns it on or off.
            bundle.setEnabled(enabled);
            int result2 = scriptId > 0 ? (repository.update(scriptId, bundle) ? scriptId : 0) : repository.add(bundle);
            if (result2 <= 0) return java.util.Optional.ofNullable(null);

            ScriptMeta script = repository.getScript(result2);
            // Pinned state is kept apart from the script, so it is copied onto the fresh record as
            // loadScripts does.
            if (script != null) script.setPinned(repository.isPinned(result2));
            return java.util.Optional.ofNullable(script);
        }).subscribeOn(AppSchedulers.io());
    }
}

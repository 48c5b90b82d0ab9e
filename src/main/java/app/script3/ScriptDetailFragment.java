/*
 * Shows one user script as a RecyclerView list: name and run-at rows, include and exclude patterns
 * with add rows, optional dependency and resource sections, and edit and delete actions.
 * onViewCreated reads the arguments, registers one binder per row class and asks ScriptViewModel
 * to load. Each refresh event from the view model rebuilds the rows with buildItems and diffs them
 * into the adapter through ListDiffCallback. Clicks dispatch on the numeric ids of ListItem and
 * TextItem rows to dialogs, and those dialogs write back through the view model.
 */
package app.script3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.scheduler.AppSchedulers;

import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import app.ui2.FileViewerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.UrlUtils;

import app.di.AppAccessor;

import app.skin.SkinDrawables;

import app.fragment.ListPageFragment;

import userscripts.ScriptEditorFragment;

import app.ui6.BundleBuilder;

import app.ui.choice.DialogBuilder;

import app.rx.android.MainThreadSchedulers;

import io.reactivex.rxjava3.core.Single;

import app.script2.ScriptMeta;

import app.lifecycle.LifecycleProvider;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import logging.Logger;

import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import androidx.core.util.Pair;

import app.util.ClearHelper;
import app.util.RelativeTime;
import app.util.ToolbarTitle;

public class ScriptDetailFragment extends ListPageFragment {
    public MultiTypeAdapter adapter;
    /**
     * Set by the first refreshItems call, so the scroll to an unloaded CancellableTask row happens
     * only once per view.
     */
    public boolean initialized = false;
    /**
     * Taken from the "view_dependencies" argument in onViewCreated and read only on the first
     * refresh.
     */
    public boolean showDependencies = false;
    public ScriptViewModel viewModel;

    /**
     * Arguments for opening by numeric id. onViewCreated reads "id" with -1 as the missing value.
     */
    public static Bundle argsWithId(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", i);
        return bundle;
    }

    /**
     * Arguments for opening by string id. The flag is stored only when true, because a missing key
     * already reads as false in onViewCreated.
     */
    public static Bundle argsWithScript(String str, boolean z) {
        Bundle bundle = new Bundle();
        bundle.putString("script_id", str);
        if (z) {
            bundle.putBoolean("view_dependencies", true);
        }
        return bundle;
    }

    /**
     * The ListItem ids 5, 3, 4 and 6 and the TextItem ids 1 and 2 set here must match the click
     * handlers registered in onViewCreated. The name and run-at rows appear only once the script
     * is loaded.
     */
    private List buildItems() {
        List items = new ArrayList<>();
        ScriptMeta script = viewModel.getScript();
        if (script != null) {
            items.add(new ListItem(5, script.getName(), script.getHomepageUrl()));
            // An empty label means the script has no explicit run-at, so the default is shown
            // instead. For example, a run-at of 0 with a default of 2 shows the default format
            // filled with "document-end". If the default has no label either, the plain default
            // text is used.
            String runAt = runAtLabel(viewModel.getRunAt());
            if (runAt.isEmpty()) {
                String defaultRunAt = runAtLabel(viewModel.getDefaultRunAt());
                if (defaultRunAt.isEmpty()) {
                    runAt = getString(ResourceIds.RUN_AT_DEFAULT);
                } else {
                    runAt = getString(ResourceIds.RUN_AT_DEFAULT_FORMAT, defaultRunAt);
                }
            }
            items.add(new ListItem(3, getString(ResourceIds.RUN_AT), runAt));
        }
        List includes = viewModel.getIncludes();
        // Include and exclude headers are always added, even with no patterns, so their add rows
        // still sit under a header. Dependency and resource headers appear only when their lists
        // are non-empty.
        items.add(new HeaderItem(getString(ResourceIds.INCLUDES)));
        if (includes != null && !includes.isEmpty()) {
            items.addAll(includes);
        }
        items.add(new TextItem(1, getString(ResourceIds.ADD_INCLUDE), SkinDrawables.getDrawable(requireContext(), DrawableRes.ADD_ACTION, ResourceIds.ADD)));
        List excludes = viewModel.getExcludes();
        items.add(new HeaderItem(getString(ResourceIds.EXCLUDES)));
        if (excludes != null && !excludes.isEmpty()) {
            items.addAll(excludes);
        }
        items.add(new TextItem(2, getString(ResourceIds.ADD_EXCLUDE), SkinDrawables.getDrawable(requireContext(), DrawableRes.ADD_ACTION, ResourceIds.ADD)));
        List dependencies = viewModel.getDependencies();
        if (!dependencies.isEmpty()) {
            items.add(new HeaderItem(getString(ResourceIds.DEPENDENCIES)));
            items.addAll(dependencies);
        }
        List resources = viewModel.getResources();
        if (!resources.isEmpty()) {
            items.add(new HeaderItem(getString(ResourceIds.RESOURCES)));
            items.addAll(resources);
        }
        items.add(new HeaderItem(getString(ResourceIds.MANAGE)));
        items.add(new ListItem(4, getString(ResourceIds.EDIT)));
        items.add(new ListItem(6, getString(ResourceIds.DELETE)));
        return items;
    }

    /**
     * A confirmation dialog. Only the OK button deletes, through the view model; cancel just
     * closes the dialog.
     */
    public final void deleteScript() {
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.DELETE).setMessageRes(ResourceIds.DELETE_CONFIRM).setNegativeButtonRes(android.R.string.ok, (dialogInterface, withResult) -> viewModel.deleteScript()).setPositiveButtonRes(android.R.string.cancel, null).show();
    }

    /**
     * The view model call runs on the io scheduler. Its result is handled on the main thread and
     * the subscription is tied to the view lifecycle. A false result shows the failure message
     * with the URL turned into a pattern, and errors are only logged.
     */
    public final void deleteSiteScripts(final String siteUrl) {
        UiUtils.showMessageRes(requireContext(), ResourceIds.PLEASE_WAIT);
        ((SingleSubscribeProxy) Single.fromCallable(() -> viewModel.deleteSiteScripts(siteUrl)).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler()).to(LifecycleProvider.from(getViewLifecycleOwner()))).subscribe(deleted -> {
            if (!((Boolean) deleted)) {
                String patternUrl = UrlUtils.toPattern(siteUrl, null, null);
                UiUtils.showMessage(requireContext(), getString(ResourceIds.FAILED_FOR_URL, patternUrl));
            }
        }, error -> Logger.error((Throwable) error));
    }

    /**
     * Does nothing until a script is loaded. The listener is registered before the editor starts
     * so the editor's result is caught. A result carrying "id" reloads that script and forwards
     * the id to the parent as "editor_result". The listener is removed after the first result
     * either way.
     */
    public final void openEditor() {
        if (viewModel.getScript() == null) {
            return;
        }
        final int scriptId = viewModel.getScript().getId();
        getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (key, result) -> {
            if (result != null && result.containsKey("id")) {
                int newScriptId = result.getInt("id");
                viewModel.load(newScriptId);
                Bundle bundle = BundleBuilder.create().putInt("id", newScriptId).getBundle();
                getParentFragmentManager().setFragmentResult("editor_result", bundle);
            }
            getParentFragmentManager().clearFragmentResultListener("script_result_v2");
        });
        FragmentUtils.startFragment(this, ScriptEditorFragment.class, ScriptEditorFragment.newInstance(scriptId));
    }

    /**
     * Rebuilds and diffs the rows on every refresh event. The one-time scroll looks for the first
     * CancellableTask that is not marked loaded.
     */
    public final void refreshItems() {
        submitItems(buildItems());
        if (!this.initialized) {
            this.initialized = true;
            if (this.showDependencies) {
                // Scroll to the first dependency that is not loaded yet
                List items = adapter.getItems();
                int firstIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item instanceof CancellableTask && !((CancellableTask) item).isLoaded()) {
                        firstIndex = i;
                        break;
                    }
                }
                if (firstIndex >= 0) {
                    final int scrollIndex = firstIndex;
                    // Posted so that the scroll runs after the RecyclerView has applied the diff
                    // and laid out the new rows.
                    this.recyclerView.post(() -> ViewUtils.scrollAndHighlight(recyclerView, scrollIndex));
                }
            }
        }
    }

    /**
     * Maps only 1, 2, 4 and 8 to labels. Every other value, including 0, gives an empty string,
     * which callers treat as having no explicit run-at.
     */
    public final String runAtLabel(int i) {
        if (i == 1) {
            return "document-start";
        }
        if (i == 2) {
            return "document-end";
        }
        if (i == 4) {
            return "document-idle";
        }
        if (i != 8) {
            return "";
        }
        return "context-menu";
    }

    /**
     * When the task has a path whose file is gone, the task is marked unloaded and a missing-file
     * dialog offers deleteSiteScripts for the task name or copying that name. Otherwise the task
     * is marked loaded and the name is listed, plus path, modified time and size when a file
     * exists. With no path, only the name is shown and no view-file button is offered.
     */
    public final void showFileInfo(final CancellableTask task, int position) {
        List<Pair> data = new ArrayList<>();
        data.add(Pair.create(getString(ResourceIds.LABEL_FILE_NAME), task.getName()));
        boolean fileExists = false;
        if (task.getPath() != null && !task.getPath().isEmpty()) {
            File file = new File(task.getPath());
            if (!file.exists()) {
                if (task.isLoaded()) {
                    task.setLoaded(false);
                    // Rebinds just this row so it shows the changed loaded state without a full
                    // diff.
                    adapter.notifyItemChanged(position);
                }
                DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.FILE_INFO).setMessageRes(ResourceIds.FILE_MISSING).setNegativeButtonRes(ResourceIds.MISSING_FILE_ACTION, (dialogInterface, result) -> deleteSiteScripts(task.getName())).setPositiveButtonRes(android.R.string.cancel, null).setNeutralButtonRes(ResourceIds.COPY, v -> UiUtils.copyTextWithResId(requireContext(), task.getName(), ResourceIds.COPIED)).show();
                return;
            }
            fileExists = true;
            data.add(Pair.create(getString(ResourceIds.LABEL_PATH), file.getAbsolutePath()));
            data.add(Pair.create(getString(ResourceIds.LABEL_MODIFIED), RelativeTime.formatRelativeTime(requireContext(), file.lastModified())));
            data.add(Pair.create(getString(ResourceIds.LABEL_SIZE), ClearHelper.formatFileSize(requireContext(), file.length())));
        }
        if (!task.isLoaded()) {
            task.setLoaded(true);
            adapter.notifyItemChanged(position);
        }
        DialogBuilder builder = DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.FILE_INFO).setMessageText(StringUtils.toHtmlList(data)).setNegativeButtonRes(android.R.string.ok, null);
        if (fileExists) {
            builder.setNeutralButtonRes(ResourceIds.VIEW_FILE, v -> FragmentUtils.startFragment(this, FileViewerFragment.class, FileViewerFragment.newInstance(task.getPath())));
        }
        builder.show();
    }

    /**
     * Editable rows get a text field pre-filled with the title, with the hint chosen by isNew.
     * Non-editable rows only show the title. Remove is offered in both cases.
     */
    public final void showItemDialog(final HttpCall httpCall) {
        DialogBuilder builder = DialogBuilder.create(requireContext());
        builder.setTitleRes(ResourceIds.DETAIL_TITLE);
        if (httpCall.isEditable()) {
            builder.addEditTextWithHint(httpCall.getTitle(), getString(httpCall.isNew() ? ResourceIds.INCLUDE_HINT : ResourceIds.EXCLUDE_HINT), 1);
        } else {
            builder.setMessageText(httpCall.getTitle());
        }
        builder.setNeutralButtonRes(ResourceIds.REMOVE, v -> viewModel.deleteItem(httpCall));
        if (httpCall.isEditable()) {
            builder.setPositiveButtonRes(android.R.string.cancel, null);
            builder.setNegativeButtonRes(android.R.string.ok, (dialogInterface, result) -> {
                String[] strings;
                // Saves only when the dialog returned at least one edit, taking the first field as
                // the new pattern.
                if (httpCall.isEditable() && (strings = result.edits) != null && strings.length > 0) {
                    viewModel.setPattern(httpCall, strings[0]);
                }
            });
        } else {
            builder.setNegativeButtonRes(android.R.string.ok, null);
        }
        builder.show();
    }

    /**
     * Reached only from row id 5, which buildItems adds only when the script is loaded. Version,
     * support and download URLs are left out when empty, and the size is left out when it is 0.
     */
    public final void showScriptInfo() {
        List<Pair> pairs = new ArrayList<>();
        ScriptMeta script = viewModel.getScript();
        pairs.add(Pair.create(getString(ResourceIds.LABEL_NAME), script.getName()));
        pairs.add(Pair.create(getString(ResourceIds.LABEL_HOMEPAGE), script.getHomepageUrl()));
        if (!TextUtils.isEmpty(script.getVersion())) {
            pairs.add(Pair.create(getString(ResourceIds.LABEL_VERSION), script.getVersion()));
        }
        if (!TextUtils.isEmpty(script.getSupportUrl())) {
            pairs.add(Pair.create(getString(ResourceIds.LABEL_SUPPORT), script.getSupportUrl()));
        }
        if (!TextUtils.isEmpty(script.getDownloadUrl())) {
            pairs.add(Pair.create(getString(ResourceIds.LABEL_DOWNLOAD), script.getDownloadUrl()));
        }
        pairs.add(Pair.create(getString(ResourceIds.LABEL_MODIFIED), RelativeTime.formatRelativeTime(requireContext(), script.getLastUpdatedAt())));
        pairs.add(Pair.create(getString(ResourceIds.LABEL_CREATED), RelativeTime.formatRelativeTime(requireContext(), script.getCreatedAt())));
        if (viewModel.getSize() != 0) {
            int length = viewModel.getSize();
            pairs.add(Pair.create(getString(ResourceIds.LABEL_SIZE), ClearHelper.formatFileSize(requireContext(), length)));
        }
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.SCRIPT_INFO).setMessageText(StringUtils.toHtmlList(pairs)).setNegativeButtonRes(android.R.string.ok, null).show();
    }

    public void showRunAtDialog() {
        int defaultRunAt = viewModel.getDefaultRunAt();
        int currentRunAt = viewModel.getRunAt();
        // Index 0 is the default entry and is labelled separately below. The loop fills indices 1
        // to 3, and checked becomes the index whose value equals the current run-at. For example,
        // a current value of 2 checks index 2, while 8 matches no index, so index 0 stays checked.
        // Choosing an entry stores values[which], so choosing the first stores 0.
        final int[] values = {0, 1, 2, 4};
        String[] items = new String[4];
        int checked = 0;
        for (int i = 1; i < 4; i++) {
            items[i] = runAtLabel(values[i]);
            if (currentRunAt == values[i]) {
                checked = i;
            }
        }
        // The first entry stands for the default run-at value
        String defLabel = runAtLabel(defaultRunAt);
        items[0] = defLabel.isEmpty() ? getString(ResourceIds.RUN_AT_DEFAULT) : getString(ResourceIds.RUN_AT_DEFAULT_FORMAT, defLabel);
        DialogBuilder.create(requireContext()).setTitleRes(ResourceIds.RUN_AT).setSingleChoiceItems(items, checked, (parent, view, which, id) -> viewModel.setRunAt(values[which])).show();
    }

    public final void showUrlPatternDialog(final boolean isInclusion) {
        DialogBuilder.create(requireContext()).setTitleRes(isInclusion ? ResourceIds.ADD_INCLUDE : ResourceIds.ADD_EXCLUDE).addEditTextWithHint("https://*/*", getString(isInclusion ? ResourceIds.INCLUDE_HINT : ResourceIds.EXCLUDE_HINT), 1).setNegativeButtonRes(android.R.string.ok, (dialogInterface, result) -> {
            String pattern = result.edits[0];
            viewModel.addUrlPattern(pattern, isInclusion);
        }).setPositiveButtonRes(android.R.string.cancel, null).show();
    }

    /**
     * The diff is calculated against the adapter's current list before setItems replaces it. The
     * adapter then holds the new list when the dispatched updates rebind rows.
     */
    private void submitItems(List items) {
        List oldItems = adapter.getItems();
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback(oldItems, items));
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and created in onCreate, so the view model exists before
        // onViewCreated starts loading.
        viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(ScriptViewModel.class);
    }

    @Override
    public void onHeaderActionCreated(TitleBar headerActionBar) {
        super.onHeaderActionCreated(headerActionBar);
        ToolbarTitle.bindTitleRes(headerActionBar, ResourceIds.DETAIL_TITLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With neither a numeric nor a string id the view is left unset: no adapter is built and
        // nothing is loaded. When both ids are present, the string id is the one loaded.
        int scriptId = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        String isLocalId = getArguments() == null ? null : getArguments().getString("script_id", null);
        if (scriptId == -1 && StringUtils.isEmpty(isLocalId)) {
            return;
        }
        this.showDependencies = getArguments() != null && getArguments().getBoolean("view_dependencies", false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty, so the first submitItems diff turns every row into an insert.
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder listItemDelegate = new ListItemAdapter();
        listItemDelegate.setOnItemClickListener((binder, holder, item) -> {
            int id = ((ListItem) item).getId();
            if (id == 3) {
                showRunAtDialog();
            } else if (id == 4) {
                openEditor();
            } else if (id == 6) {
                deleteScript();
            } else if (id == 5) {
                showScriptInfo();
            }
        });
        this.adapter.register(ListItem.class, listItemDelegate);
        ItemBinder textItemDelegate = new TextItemAdapter();
        textItemDelegate.setOnItemClickListener((binder, holder, item) -> {
            int id = ((TextItem) item).getItemId();
            if (id == 1) {
                showUrlPatternDialog(true);
            } else if (id == 2) {
                showUrlPatternDialog(false);
            }
        });
        this.adapter.register(TextItem.class, textItemDelegate);
        ItemBinder scriptItemDelegate = new ScriptItemDelegate();
        scriptItemDelegate.setOnItemClickListener((binder, holder, item) -> showItemDialog((HttpCall) item));
        this.adapter.register(HttpCall.class, scriptItemDelegate);
        this.adapter.register(HeaderItem.class, new HeaderItemAdapter());
        ItemBinder fileItemBinder = new FileItemBinder();
        // This binder's listener passes the adapter position, which showFileInfo uses to rebind
        // only that row.
        fileItemBinder.setOnItemClickListener((itemView, position, item) -> showFileInfo((CancellableTask) item, position));
        this.adapter.register(CancellableTask.class, fileItemBinder);
        this.recyclerView.setAdapter(this.adapter);
        // Observing before the load call means the view model's refresh after loading reaches
        // refreshItems.
        this.viewModel.getRefreshEvent().observe(getViewLifecycleOwner(), v -> refreshItems());
        if (isLocalId != null) {
            this.viewModel.loadScript(isLocalId);
        } else {
            this.viewModel.load(scriptId);
        }
    }
}

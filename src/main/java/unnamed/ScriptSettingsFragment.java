/*
 * Shows one script's settings as a single RecyclerView list and turns taps on its rows into
 * dialogs, editor navigation and ViewModel calls. V1 reads either a numeric id or a script_id
 * string from the arguments, registers one row binder per item class, starts observing the
 * ViewModel's load state and asks the ViewModel to load the script. Every load-state change then
 * runs refreshItems, which rebuilds the whole list from ViewModel getters and diffs it into the
 * adapter. Dialogs only pass the user's choice on to the ViewModel, and the list is redrawn on its
 * next state change. The adapter and the automatic scroll exist only after V1 has found an id or a
 * script id.
 */
package unnamed;

import app.ui6.BundleBuilder;

import logging.Logger;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

/**
 * Fragment for managing individual script settings.
 *
 * Displays script information and provides:
 * - Editing script code
 * - Choosing when the script runs
 * - Adding include patterns
 * - Adding exclude patterns
 * - Deleting the script
 * - Viewing script information (metadata)
 */
public class ScriptSettingsFragment extends RecyclerListFragment {

    /**
     * Assigned in w1; all list building and every dialog action read script state from it or call
     * into it.
     */
    public ScriptViewModel viewModel;
    /**
     * Only set in V1, after the argument check; it stays null when the arguments name no script.
     */
    public MultiTypeAdapter adapter;
    // Set once the list has been filled for the first time
    public boolean itemsLoaded = false;
    /**
     * Taken from the view_dependencies argument; when true, the first fill of the list scrolls to
     * the first unchecked FileItem.
     */
    public boolean autoScrollToDependencies = false;

    /**
     * Creates new arguments bundle for viewing a script by ID.
     */
    public static Bundle argsForId(int scriptId) {
        var args = new Bundle();
        // V1 reads this key back with -1 as the missing value, so an id of -1 counts as no id at
        // all.
        args.putInt("id", scriptId);
        return args;
    }

    /**
     * Creates new arguments bundle for viewing a script by its script ID string.
     */
    public static @NonNull Bundle argsForScript(@Nullable String uuid, boolean viewDependencies) {
        var args = new Bundle();
        args.putString("script_id", uuid);
        // The flag is written only when true, because V1 defaults a missing key to false.
        if (viewDependencies)
            args.putBoolean("view_dependencies", true);
        return args;
    }

    /**
     * Gets the ViewModel from the app-wide factory with this fragment as the ViewModelProvider
     * owner, so repeated lookups for the same fragment return the same instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get ViewModel instance
        var factory = AppServices.getViewModelFactory();
        viewModel = new ViewModelProvider(this, factory).get(ScriptViewModel.class);
    }

    /**
     * Replaces the adapter items and dispatches the computed list diff.
     */
    private void submitItems(@NonNull List<Object> items) {
        // The callback must capture the adapter's current list before setItems replaces it;
        // otherwise the diff would compare the new list with itself.
        var diffCallback = new ItemDiffCallback2(adapter.getItems(), items);
        var diffResult = DiffUtil.calculateDiff(diffCallback);
        adapter.setItems(items);
        // Dispatching after setItems lets the adapter answer count and position queries from the
        // new list while it applies the insert, remove and change events.
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * Rows come in a fixed order: script info and run-at (only with a loaded script), the include
     * header with its patterns and an add row, the exclude header with its patterns and an add
     * row, require and resources sections, then an info header with edit and delete rows. The
     * first numeric argument of each ActionItem3 is the type that the click switch in V1
     * dispatches on.
     */
    private List<Object> buildItems() {
        final var items = new ArrayList<>();
        final var script = viewModel.getScript();

        // Script info
        if (script != null) {
            items.add(new ActionItem3(
                    5,
                    script.getName(),
                    script.getVersion())
            );

            // Run-at 0, or any value runAtName does not know, gives an empty name, so the label
            // falls back to the default. For example, run-at 0 with default 2 shows runAtFormat
            // filled with document-end, and a default that is also unknown shows runAtUnset.
            final var runAtValue = viewModel.getRunAt();
            String runAtValueName = runAtName(runAtValue);
            if (runAtValueName.isEmpty()) {
                final var defaultRunAt = viewModel.getDefaultRunAt();
                final var defaultRunAtName = runAtName(defaultRunAt);
                if (defaultRunAtName.isEmpty()) {
                    runAtValueName = getString(ResourceIds7.runAtUnset);
                } else {
                    runAtValueName = getString(ResourceIds7.runAtFormat, defaultRunAtName);
                }
            }

            items.add(new ActionItem3(
                    3,
                    getString(ResourceIds7.runAtLabel),
                    runAtValueName)
            );
        }

        // Include section
        final var includePatterns = viewModel.getIncludeItems();
        // The include header and its add row are always present, even with no patterns or no
        // loaded script.
        items.add(new MessageException(getString(ResourceIds7.sectionInclude)));
        if (includePatterns != null && !includePatterns.isEmpty())
            items.addAll(includePatterns);

        items.add(new ActionItem3(
                1,
                ResourceIds10.addIcon,
                ResourceIds7.settingSubtitle,
                getString(ResourceIds7.enableTitle))
        );

        // Exclude section
        final var excludePatterns = viewModel.getExcludeItems();
        items.add(new MessageException(getString(ResourceIds7.sectionExclude)));
        if (excludePatterns != null && !excludePatterns.isEmpty())
            items.addAll(excludePatterns);

        items.add(new ActionItem3(
                2,
                ResourceIds10.addIcon,
                ResourceIds7.settingSubtitle,
                getString(ResourceIds7.disableTitle))
        );

        // Require section (dependencies) - only show if present
        final var requireItems = viewModel.getRequireItems();
        // The header is added only together with at least one entry, so an empty section leaves no
        // stray header.
        if (!requireItems.isEmpty()) {
            items.add(new MessageException(getString(ResourceIds7.sectionRequire)));
            items.addAll(requireItems);
        }

        // Resources section - only show if present
        final var resourceItems = viewModel.getResourceItems();
        if (!resourceItems.isEmpty()) {
            items.add(new MessageException(getString(ResourceIds7.sectionResources)));
            items.addAll(resourceItems);
        }

        // Info section
        items.add(new MessageException(getString(ResourceIds7.sectionInfo)));
        items.add(new ActionItem3(
                4,
                getString(ResourceIds7.editCode))
        );
        items.add(new ActionItem3(
                6,
                getString(ResourceIds7.deleteLabel))
        );

        return items;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A missing argument bundle or key gives -1 and null, and the screen stays empty when
        // neither names a script. When both are present, the script id string wins, because the
        // load below checks it first.
        int scriptId = getArguments() == null ? -1 : getArguments().getInt("id", -1);
        String scriptUuid = getArguments() == null ? null : getArguments().getString("script_id", null);
        if (scriptId == -1 && StringUtils.isEmpty(scriptUuid)) return;
        autoScrollToDependencies = getArguments() != null && getArguments().getBoolean("view_dependencies", false);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; the first refreshItems fills it through the diff.
        adapter = new MultiTypeAdapter(Collections.emptyList());

        // All ActionItem3 rows share this one binder, and its click listener routes on the row's
        // type.
        var actionItemDelegate = new FaviconAdapter();
        actionItemDelegate.setClickListener((view, position, item) -> {
            int type = ((ActionItem3) item).getType();
            // Types: 1 add include, 2 add exclude, 3 run-at, 4 edit, 5 info, 6 delete
            switch (type) {
                case 1:
                case 2:
                    showPatternDialog(type == 1);
                    break;
                case 6:
                    showDeleteConfirm();
                    break;
                case 4:
                    openEditor();
                    break;
                case 3:
                    showRunAtDialog();
                    break;
                case 5:
                    showScriptInfo();
                    break;
            }
        });

        adapter.register(ActionItem3.class, actionItemDelegate);

        var confirmItemDelegate = new ConfirmItemDelegate();
        confirmItemDelegate.setClickListener((view, position, item) -> {
            showConfirmDialog((ConfirmItem) item);
        });
        adapter.register(ConfirmItem.class, confirmItemDelegate);
        adapter.register(MessageException.class, new HeaderBinder());

        // File rows pass their adapter position so that showFileInfo can redraw just that row when
        // it changes the checked flag.
        var fileDelegate = new TextItemViewBinder();
        fileDelegate.setClickListener((v1, position, item) -> {
            showFileInfo((FileItem) item, position);
        });
        adapter.register(FileItem.class, fileDelegate);

        recyclerView.setAdapter(adapter);

        // Observe ViewModel for updates
        viewModel.getLoadState().g(getViewLifecycleOwner(), state -> {
            // Every load-state emission rebuilds the list whatever the state value is, with the
            // observer registered against getViewLifecycleOwner().
            refreshItems();
        });

        // Load script
        if (scriptUuid != null)
            viewModel.loadScriptByUuid(scriptUuid);
        else
            viewModel.loadScriptById(scriptId);
    }

    /**
     * Builds items list based on current ViewModel state.
     * Called when LoadState changes (including initial load).
     */
    public final void refreshItems() {
        // Scrolling only on the first fill keeps later rebuilds, such as after a pattern change,
        // from moving the list.
        submitItems(buildItems());
        if (!itemsLoaded) {
            itemsLoaded = true;
            // Scroll to dependencies if requested
            if (autoScrollToDependencies) {
                // Scans the list just submitted for the first FileItem whose checked flag is
                // false; for [header, checked FileItem, unchecked FileItem] the target is index 2.
                final var currentItems = adapter.getItems();
                int index = -1;
                for (var i = 0; i < currentItems.size(); i++) {
                    final var item = currentItems.get(i);
                    if (item instanceof FileItem) {
                        final var fileItem = (FileItem) item;
                        if (!fileItem.isChecked()) {
                            index = i;
                            break;
                        }
                    }
                }
                final var finalIndex = index;
                if (finalIndex >= 0) {
                    // Posting runs the scroll on a later pass of the view's message queue, after
                    // the updates dispatched by submitItems.
                    recyclerView.post(() -> {
                        ViewUtils.scrollToAndHighlight(recyclerView, finalIndex);
                    });
                }
            }
        }
    }

    /**
     * Builds and displays a script information dialog.
     *
     * Shows the script's metadata and, when known, its file size.
     */
    public final void showScriptInfo() {
        // Each row is a label-value pair, and all rows are joined into one message string.
        // Homepage, updated and download rows appear only when their text is non-empty, while the
        // two time rows always appear.
        final var items = new ArrayList<BookmarkSnapshot>();
        final var script = viewModel.getScript();

        items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelName), script.getName()));
        items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelVersion), script.getVersion()));

        if (!TextUtils.isEmpty(script.getHomepageUrl()))
            items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelHomepage), script.getHomepageUrl()));

        if (!TextUtils.isEmpty(script.getSupportUrl()))
            items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelUpdated), script.getSupportUrl()));

        if (!TextUtils.isEmpty(script.getDownloadUrl()))
            items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelDownload), script.getDownloadUrl()));

        items.add(
                BookmarkSnapshot.of(
                        getString(ResourceIds7.labelDate),
                        TimeFormatter.formatRelativeTime(requireContext(), script.getLastUpdatedAt()
                        )
                )
        );

        items.add(
                BookmarkSnapshot.of(
                        getString(ResourceIds7.labelCreated),
                        TimeFormatter.formatRelativeTime(requireContext(), script.getCreatedAt()
                        )
                )
        );

        // A size of 0 is taken as unknown and leaves out the size row.
        if (viewModel.getFileSize() != 0) {
            final var size = viewModel.getFileSize();
            items.add(
                    BookmarkSnapshot.of(
                            getString(ResourceIds7.labelSize),
                            FormatUtils.formatSize(requireContext(), size
                            )
                    )
            );
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.infoTitle)
                .setMessage(StringUtils.join(items))
                .setCheckButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows a single-choice dialog for the run-at setting of the script.
     * Offers the default, "document-start", "document-end" and "document-idle".
     */
    public void showRunAtDialog() {
        final var defaultRunAt = viewModel.getDefaultRunAt();
        final var selectedRunAt = viewModel.getRunAt();
        // Index 0 is the default choice, with stored value 0; indices 1 to 3 map to 1, 2 and 4, so
        // context-menu (8) is never offered here.
        final var runAtValuesNative = new int[]{0, 1, 2, 4};
        final var runAtValues = new String[runAtValuesNative.length];
        var selectedIndex = 0;
        // The loop starts at 1 because slot 0 is labelled separately below. A current run-at of 0,
        // 8 or any unlisted value leaves the default row selected.
        for (var i = 1; i < runAtValues.length; i++) {
            runAtValues[i] = runAtName(runAtValuesNative[i]);
            if (selectedRunAt == runAtValuesNative[i]) {
                selectedIndex = i;
            }
        }

        final var defaultRunAtName = runAtName(defaultRunAt);
        runAtValues[0] = defaultRunAtName.isEmpty() ?
                getString(ResourceIds7.runAtUnset) : getString(ResourceIds7.runAtFormat, defaultRunAtName);
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.runAtLabel)
                .setSingleChoiceItems(
                        runAtValues,
                        selectedIndex,
                        (dialog, which, checked) -> viewModel.setRunAt(runAtValuesNative[which])
                )
                .show();
    }

    /**
     * Maps a run-at value to its metadata name, or an empty string if unknown.
     */
    public final String runAtName(int runAt) {
        // Unknown values, including 0, map to an empty string, which callers test with isEmpty to
        // pick a fallback label.
        return switch (runAt) {
            case 1 -> "document-start";
            case 2 -> "document-end";
            case 4 -> "document-idle";
            case 8 -> "context-menu";
            default -> "";
        };

    }

    /**
     * Opens the script editor.
     */
    public final void openEditor() {
        final var script = viewModel.getScript();
        // Does nothing without a loaded script, since the editor is opened with the script's id.
        if (script == null) return;

        // The listener is registered under script_result_v2 before the editor starts, so a result
        // sent back under that key is received. It removes itself after the first result, whether
        // or not that result carried an id.
        getParentFragmentManager().setFragmentResultListener("script_result_v2", this, (requestKey, r) -> {
            if (r != null && r.containsKey("id")) {
                // Script was updated; reload it
                var value = r.getInt("id");
                // Reloading by the returned id leads to a load-state change and so a list rebuild;
                // the same id is also forwarded under editor_result.
                viewModel.loadScriptById(value);
                var updateResult = BundleBuilder.create()
                        .putInt("id", value)
                        .getBundle();
                getParentFragmentManager().setFragmentResult("editor_result", updateResult);
            }
            getParentFragmentManager().clearFragmentResultListener("script_result_v2");
        });
        FragmentUtils.startFragment(
                this, ScriptEditorFragment.class,
                ScriptEditorFragment.newArguments(script.getId())
        );
    }

    /**
     * Shows dialog to add an include or exclude pattern.
     */
    public final void showPatternDialog(boolean include) {
        // The edit field shows a sample URL pattern as its hint. On OK, the first entered value is
        // passed to setPattern together with whether an include was requested.
        DialogBuilder.create(requireContext())
                .setTitleRes(include ? ResourceIds7.enableTitle : ResourceIds7.disableTitle)
                .addEditTextHint(
                        "https://*/*",
                        getString(include ? ResourceIds7.addLabel : ResourceIds7.removeLabel),
                        1
                )
                .setCheckButtonRes(android.R.string.ok, (v, r) -> {
                    viewModel.setPattern(r.selected[0], include);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows confirm dialog for deleting the script.
     */
    public final void showDeleteConfirm() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.deleteLabel)
                .setMessageRes(ResourceIds7.deleteMessage)
                .setCheckButtonRes(android.R.string.ok, (v, r) -> {
                    // Only the OK button acts; the cancel button has no listener.
                    viewModel.confirmDelete();
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows dynamic confirmation dialog within the script settings screen.
     */
    public final void showConfirmDialog(@NonNull ConfirmItem item) {
        // A checkable item gets an edit field whose hint is its text, labelled addLabel when
        // checked and removeLabel otherwise. Other items simply show their text. The neutral
        // button calls performConfirm in both cases.
        final var dialogBuilder = DialogBuilder.create(requireContext());
        dialogBuilder.setTitleRes(ResourceIds7.scriptTitle);
        if (item.isCheckable()) {
            int stringId;
            if (item.isChecked()) stringId = ResourceIds7.addLabel;
            else stringId = ResourceIds7.removeLabel;
            dialogBuilder.addEditTextHint(item.getText(), getString(stringId), 1);
        } else {
            dialogBuilder.setMessage(item.getText());
        }
        dialogBuilder.setNeutralButtonRes(ResourceIds7.confirmButton, __ -> {
            viewModel.performConfirm(item);
        });
        if (item.isCheckable()) {
            dialogBuilder.setPositiveButtonRes(android.R.string.cancel, null);
            dialogBuilder.setCheckButtonRes(android.R.string.ok, (__, result) -> {
                if (!item.isCheckable()) return;
                // A null or empty result is ignored, so the stored value changes only when at
                // least one value came back.
                if (result.selected == null || result.selected.length <= 0) return;
                viewModel.updateConfirmValue(item, result.selected[0]);
            });
        } else {
            dialogBuilder.setCheckButtonRes(android.R.string.ok, null);
        }
        dialogBuilder.show();
    }

    /**
     * Shows information about a dependency file.
     *
     * @param item the file item to view
     */
    public final void showFileInfo(FileItem item, int position) {
        // The item's checked flag records whether its file was last found. A missing file clears
        // the flag; a found file, or an item with no path, sets it. Each change redraws only that
        // row, and refreshItems uses the flag to pick its scroll target.
        final var items = new ArrayList<BookmarkSnapshot>();
        items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelFileName), item.getName()));
        boolean fileExists = false;
        // With no path, only the name row is shown and the view-file button is left out.
        if (item.getPath() != null && !item.getPath().isEmpty()) {
            final var file = new File(item.getPath());
            // For a missing file, an error dialog replaces the info dialog and offers removal
            // through deleteScript or showing the location; the method then returns early.
            if (!file.exists()) {
                if (item.isChecked()) {
                    item.setChecked(false);
                    adapter.notifyItemChanged(position);
                }
                // Show error message
                DialogBuilder.create(requireContext())
                        .setTitleRes(ResourceIds7.fileTitle)
                        .setMessageRes(ResourceIds7.fileMissing)
                        .setCheckButtonRes(ResourceIds7.removeButton, (v, r) -> {
                            deleteScript(item.getName());
                        })
                        .setPositiveButtonRes(android.R.string.cancel, null)
                        .setNeutralButtonRes(ResourceIds7.showLocationButton, (__) -> {
                            MessageUtils.showLocation(requireContext(), item.getName());
                        })
                        .show();
                return;
            }
            items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelPath), file.getAbsolutePath()));
            items.add(BookmarkSnapshot.of(getString(ResourceIds7.labelDate),
                    TimeFormatter.formatRelativeTime(requireContext(), file.lastModified())));
            items.add(
                    BookmarkSnapshot.of(
                            getString(ResourceIds7.labelSize),
                            FormatUtils.formatSize(requireContext(), file.length()
                            )
                    )
            );
            fileExists = true;
        }
        if (!item.isChecked()) {
            item.setChecked(true);
            adapter.notifyItemChanged(position);
        }
        // Show dialog with file info
        final var dialogBuilder = DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds7.fileTitle)
                .setMessage(StringUtils.join(items))
                .setCheckButtonRes(android.R.string.ok, null);
        if (fileExists)
            dialogBuilder.setNeutralButtonRes(ResourceIds7.viewFileButton, (v) -> {
                FragmentUtils.startFragment(this, FileViewerFragment.class,
                        FileViewerFragment.newArguments(item.getPath()));
            });
        dialogBuilder.show();
    }

    /**
     * Removes the item with the given name in the background and reports a failure.
     *
     * @param filename the name of the item to remove
     */
    public final void deleteScript(final String filename) {
        // removeScript runs on the io scheduler and its Boolean result is handled on the main
        // scheduler, with the subscription composed against getViewLifecycleOwner() through LifecycleFlowAdapters. A
        // false result shows a deleteFailed message built from the filename; a thrown error is
        // only logged.
        MessageUtils.showProgress(requireContext(), ResourceIds7.loadingMessage, ResourceIds10.loadingIcon);
        ((ScopedSingle) AsyncRunner.supply(() -> viewModel.removeScript(filename))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(
                        (success) -> {
                            if (!(Boolean) success) {
                                final var message = HttpUtils.describeError(
                                        filename,
                                        null, null
                                );
                                MessageUtils.showError(
                                        requireContext(),
                                        getString(
                                                ResourceIds7.deleteFailed, message),
                                        ResourceIds10.errorIcon
                                );
                            }
                        },
                        error -> Logger.log((Throwable) error)
                );
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);

        // The title is set after the superclass has done its own toolbar setup.
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.scriptTitle);
    }
}

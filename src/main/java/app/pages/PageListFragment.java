/*
 * Shows saved offline pages in a RecyclerView, with a search box and a bottom TabBar that drives a
 * multi-select mode. Items come from the repository's LiveData, which observeData pushes into both
 * the section grouping and the MultiTypeAdapter. Search text is debounced into repository.search.
 * Selection state lives in selectionModel; its listener refreshes rows and tabs, and
 * DragSelectTouchListener feeds it through a SelectionHost. Exports copy one page file
 * (pendingUri) or a temporary zip of several to a user-picked Uri on the io scheduler. The
 * repository must be assigned, for example through PageListBinder, before onViewCreated, which
 * wires selection, adapter, search and data in that order.
 */
package app.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tabs.TabsFragment;
import app.tabs.TabsViewModel;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TabBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.select.DragSelectTouchListener;
import app.select.SelectionHost;

import app.di.AppAccessor;

import mark.via.common.widget.SearchListLayout;

import app.ui5.DownloadHelper;

import app.ui.choice.DialogBuilder;

import reactive.TextChangeObservable;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;

import section.GroupedAdapter;
import section.SectionDecoration;

import logging.Logger;

import ui.TextViewUtils;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;
import ui.list.SectionHeader;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import decoration.StickyHeaderDecoration;

import app.util.ClearHelper;
import app.util.DefaultSettings;
import app.util.FileUtils;
import app.util.IntentUtils;
import app.util.UriFiles;
import app.util.ViewStyles;
import app.util.ZipUtils;

import unnamed.PdfViewerFragment;

/**
 * Also answers the tab container's back handling: back first leaves select mode, then clears the
 * query.
 */
public class PageListFragment extends Fragment implements TabsFragment.BackHandler {
    /**
     * Selection is tracked by adapter position, so any change to the list contents shifts what a
     * stored index points at.
     */
    public final ui.list.SelectionManager selectionModel = new ui.list.SelectionManager();
    public SearchListLayout searchLayout;
    public RecyclerView recyclerView;
    public EditText searchInput;
    public MultiTypeAdapter adapter;
    public TabBar actionBar;
    public TabBar.Tab selectModeItem;
    public TabBar.Tab selectAllItem;
    public TabBar.Tab deleteItem;
    public TabBar.Tab shareItem;
    public TextView emptyText;
    /**
     * Not created here; it must be assigned from outside before onViewCreated, because initSearch
     * and observeData dereference it there.
     */
    public DownloadViewModel repository;
    /**
     * Each helper is given this fragment and one MIME type; download is called on it with a
     * suggested name and a callback that receives the chosen target Uri and name.
     */
    public final DownloadHelper pdfExporter;
    public final DownloadHelper mhtExporter;
    public final DownloadHelper zipExporter;
    /**
     * Null whenever no progress dialog is showing, because hideProgress drops the reference after
     * dismissing it.
     */
    public DialogBuilder progressDialog;
    public TabsViewModel viewModel;
    public DragSelectTouchListener dragSelector;
    /**
     * Set on the first item list delivered and not reset anywhere in this class, so the cached
     * scroll position is applied once per fragment instance.
     */
    public boolean dataLoaded = false;
    /**
     * Source file for copyToUri; exportSelected and menu case 3 set it before starting the
     * download so the callback copies the right page.
     */
    public Uri pendingUri = null;
    /**
     * Groups items by last-modified value so section headers and the sticky decoration can look up
     * a header for any adapter position.
     */
    public final GroupedAdapter sectionAdapter = new GroupedAdapter();

    public PageListFragment() {
        // Each exporter gets its own MIME type, matching the ".pdf", ".mht" and ".zip" names
        // passed to it later.
        pdfExporter = new DownloadHelper(this, "application/pdf");
        mhtExporter = new DownloadHelper(this, "multipart/related");
        zipExporter = new DownloadHelper(this, "application/zip");
    }

    /**
     * Carries the source file's modification time over to the copy, and only when both Uris are
     * file-scheme Uris with a path. Content Uris are skipped silently.
     */
    public final void copyLastModified(Uri source, Uri target) {
        if (!UriFiles.isFileUri(source) || !UriFiles.isFileUri(target)) {
            return;
        }
        String srcPath = source.getPath();
        String dstPath = target.getPath();
        if (srcPath == null || dstPath == null) {
            return;
        }
        try {
            File srcFile = new File(srcPath);
            File dstFile = new File(dstPath);
            long lastModified = srcFile.lastModified();
            // File.lastModified returns 0 when the time is unknown or the file is missing, so a
            // zero time is never written to the target.
            if (lastModified > 0) {
                //noinspection ResultOfMethodCallIgnored
                dstFile.setLastModified(lastModified);
            }
        } catch (Exception e) {
            // A failure to read or set the time is logged and does not affect the copy result
            // already reported.
            Logger.logWarning(e);
        }
    }

    /**
     * Null or empty paths are ignored. Otherwise the PDF viewer is opened in the parent fragment
     * with the path under the "pdfPath" argument.
     */
    public final void openPdf(String pdfPath) {
        if (pdfPath != null && !pdfPath.isEmpty()) {
            Bundle args = app.ui6.BundleBuilder.create()
                    .putString("pdfPath", pdfPath)
                    .getBundle();
            FragmentUtils.open(getParentFragment(), PdfViewerFragment.class, args);
        }
    }

    /**
     * The listener reads adapter and the tabs only when it fires, so it can be registered before
     * initAdapter creates the adapter.
     */
    private void initSelection() {
        selectionModel.addListener(new ui.list.SelectionManager.Listener() {
            @Override
            public void onModeChanged(boolean isEditable) {
                // A full refresh is needed because every row's checkbox visibility depends on the
                // mode, not just the selected rows.
                adapter.notifyDataSetChanged();
                updateActionItems(isEditable);
                if (isEditable) {
                    // When entering select mode, the count is pushed through once so the tab
                    // labels and enabled states match the current selection right away.
                    onCountChanged(selectionModel.getSelectedCount());
                }
            }

            @Override
            public void onCountChanged(int count) {
                // Select-all state needs at least one selection: with 5 rows and 5 selected the
                // label switches, while 0 rows with 0 selected keeps the normal label.
                boolean isSelectAll = count > 0 && adapter.getItemCount() == count;
                selectAllItem.setText(getString(isSelectAll ? ResourceIds.resW1 : ResourceIds.resuc));
                deleteItem.setDisabled(count <= 0);
                deleteItem.setSelected(count > 0);
                // The delete label includes the count once something is selected, e.g. count 3 is
                // formatted into the resq3 string.
                deleteItem.setText(count == 0 ? getString(ResourceIds.resy) :
                        getString(ResourceIds.resq3, count));
                shareItem.setDisabled(count <= 0);
                actionBar.updateTabs(selectAllItem, deleteItem, shareItem);
            }
        });
    }

    /**
     * PDF pages open in the viewer and ignore flags. Other pages open as a browser tab with the
     * flags (0 from a tap, 1 or 2 from the item menu).
     */
    public final void openItem(app.model.OfflinePage item, int flags) {
        boolean isPdf = item.isPdf();
        if (isPdf) {
            openPdf(item.getFileUriString());
        } else {
            viewModel.addTab(item.getFileUriString(), flags);
        }
    }

    /**
     * Needs recyclerView from onCreateView, so it must run after the view exists; the list starts
     * empty and is filled by observeData.
     */
    public final void initAdapter() {
        adapter = new MultiTypeAdapter(new ArrayList<app.model.OfflinePage>());
        ItemBinder<app.model.OfflinePage, ?> binder = new ItemCallbacks<app.model.OfflinePage>() {
            @Override
            public View onCreateView(ViewGroup parent) {
                View view = ItemLayout.builder().inflate(parent);
                ImageView iconView = view.findViewById(ItemLayout.ICON);

                // Layout params can be null on a freshly inflated view; when present, the icon is
                // sized square using the same dimension for width and height.
                android.view.ViewGroup.LayoutParams params = iconView.getLayoutParams();
                if (params != null) {
                    Context ctx = iconView.getContext();
                    params.height = ActivityUtils.getDimenPx(ctx, DimenRes.v);
                    params.width = ActivityUtils.getDimenPx(ctx, DimenRes.v);
                    iconView.setLayoutParams(params);
                }
                iconView.setColorFilter(ColorUtils.getColor(view.getContext(), ColorRes.i));

                TextView secondaryText = view.findViewById(ItemLayout.SUMMARY);
                ViewStyles.setSingleLineFading(secondaryText);

                TextView title = view.findViewById(ItemLayout.TITLE);
                TextViewUtils.applyDefaultTypeface(title);
                TextViewUtils.applyDefaultTypeface(secondaryText);

                CheckBox checkBox = view.findViewById(ItemLayout.CHECKBOX);
                // The checkbox does not take clicks or focus, so taps reach the row's click
                // listener, which updates selectionModel.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);

                return view;
            }

            @Override
            public void onBind(ItemViewHolder holder, app.model.OfflinePage item, int position) {
                // The checkbox is visible only in select mode, and shown checked only when select
                // mode is on and the position is selected.
                holder.setVisible(ItemLayout.CHECKBOX, selectionModel.isEditable());
                holder.setChecked(ItemLayout.CHECKBOX, selectionModel.isEditable() && selectionModel.isSelected(position));

                holder.setText(ItemLayout.TITLE, item.getName());
                holder.setText(ItemLayout.SUMMARY, ClearHelper.formatDate(requireContext(), item.getLastModified()));

                int iconRes = item.isPdf() ? DrawableRes.X : DrawableRes.Z;
                holder.setImageResource(ItemLayout.ICON, iconRes);
            }

            @Override
            public void onBindWithPayloads(ItemViewHolder holder, app.model.OfflinePage item, int position, List<Object> payloads) {
                for (Object payload : payloads) {
                    if (payload instanceof Boolean) {
                        holder.setChecked(ItemLayout.CHECKBOX, (boolean) payload);
                    }
                }
            }
        };

        binder.setOnItemClickListener((v, position, item) -> {
            // In select mode a tap toggles the row and sends the new state as a Boolean payload,
            // so only the checkbox is redrawn.
            if (selectionModel.isEditable()) {
                selectionModel.toggleSelection(position);
                adapter.notifyItemChanged(position, selectionModel.isSelected(position));
            } else {
                openItem((app.model.OfflinePage) item, 0);
            }
        });

        // A long press in select mode starts a drag selection from that row; outside it, the item
        // menu opens. The press is always consumed.
        binder.setOnItemLongClickListener((view, position, item) -> {
            if (selectionModel.isEditable()) {
                dragSelector.beginSelection(true, position);
            } else {
                showItemMenu(view, (app.model.OfflinePage) item, position);
            }
            return true;
        });

        adapter.register(app.model.OfflinePage.class, binder);
        recyclerView.setAdapter(adapter);

        // Bridges drag selection to selectionModel. Any position may be selected while select mode
        // is on, and none otherwise.
        final SelectionHost host = new SelectionHost() {
            @Override
            public boolean isSelected(int position) {
                return selectionModel.isSelected(position);
            }

            @Override
            public void setSelected(int position, boolean selected) {
                // The row is redrawn only when trySelect reports a change, so dragging over
                // already-selected rows triggers no updates.
                if (selectionModel.trySelect(position, selected)) {
                    adapter.notifyItemChanged(position, selected);
                }
            }

            @Override
            public boolean canSelect(int position) {
                return selectionModel.isEditable();
            }
        };

        dragSelector = new DragSelectTouchListener(requireContext(), host);
        // The side edge is 48 dp converted to pixels, positive in right-to-left layouts and
        // negative in left-to-right ones.
        dragSelector.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        dragSelector.setListener(new DragSelectTouchListener.DragSelectListener() {
            @Override
            public void onSelectModeChanged(boolean flagCanceled) {
                // Drag mode changes go to the shared TabsViewModel, not directly to
                // selectionModel.
                viewModel.setEditable(!flagCanceled);
            }

            @Override
            public void onAutoScrollChanged(boolean running) {

            }
        });

        recyclerView.addOnItemTouchListener(dragSelector);
    }

    // Copies the pending page file to the destination picked by the user.
    public final void copyToUri(Uri target, String fileName) {
        if (target == null || pendingUri == null) {
            return;
        }
        // Runs on the io scheduler. The Boolean result is delivered on the main thread, and the
        // subscription is disposed at ON_DESTROY.
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            boolean success = false;

            try (InputStream inputStream = new BufferedInputStream(UriFiles.openInputStream(requireContext(), pendingUri))) {
                try (OutputStream outputStream = UriFiles.openOutputStream(requireContext(), target)) {
                    // A null output stream leaves success false, so nothing is reported and no
                    // timestamp is copied.
                    if (outputStream != null) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks, flushing after each, until read returns -1
                        // at the end of the stream.
                        while ((len = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                            outputStream.flush();
                        }
                        success = true;
                    }
                }
            } catch (Exception e) {
                // Any I/O failure is printed and turns into a false result instead of an error
                // signal.
                e.printStackTrace();
            }

            if (success) {
                copyLastModified(pendingUri, target);
            }
            return success;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(result -> {
                    // Only success shows feedback: an alert naming the file when a name was
                    // returned, otherwise a short message. Failures show nothing.
                    if (result) {
                        if (fileName != null) {
                            UiUtils.showAlertResTitle(requireContext(), ResourceIds.resI3,
                                    requireContext().getString(ResourceIds.resk5, fileName));
                        } else {
                            UiUtils.showMessageRes(requireContext(), ResourceIds.resn5);
                        }
                    }
                }, throwable -> Logger.logThrowable(throwable));
    }

    // Packs the selected pages into a temporary zip and copies it to the chosen destination.
    public final void zipSelectedToUri(Uri target, String fileName) {
        if (target == null) {
            return;
        }

        // Indices refer to positions in the repository's current item list, which are read next as
        // a snapshot.
        int[] selectedIndices = selectionModel.getSelectedIndices(false);

        if (selectedIndices.length == 0) {
            return;
        }

        List<app.model.OfflinePage> items = repository.getItems().getValue();
        if (items == null) {
            return;
        }

        // A random UUID name under the cache "temp" area keeps overlapping exports from writing
        // the same temporary zip.
        final String tempPath = FileUtils.getCacheFilePath(requireContext(), "temp", UUID.randomUUID().toString());
        if (tempPath == null) {
            return;
        }

        List<File> files = new ArrayList<>();

        // Out-of-range indices and items without a file path are skipped. For example, selection
        // {0, 3} with 3 items zips only item 0.
        for (int index : selectedIndices) {
            if (index < items.size()) {
                app.model.OfflinePage item = items.get(index);
                if (item != null && item.getFileUri() != null) {
                    String path = item.getFileUri().getPath();
                    if (path != null && !path.isEmpty()) {
                        files.add(new File(path));
                    }
                }
            }
        }

        if (files.isEmpty()) {
            return;
        }

        // The progress dialog is shown only after every early return, so validation failures never
        // leave it on screen.
        showProgress();

        // Zipping and copying run off the caller's thread. The result is handled on the scheduler
        // from io.reactivex.rxjava3.android.schedulers.AndroidSchedulers, and the subscription stops at ON_DESTROY.
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                    // The temporary zip is deleted whether the copy succeeds or fails; the result
                    // only reports whether both zipping and copying worked.
                    if (ZipUtils.zipFiles(tempPath, files)) {
                        if (UriFiles.copyUri(requireContext(), Uri.fromFile(new File(tempPath)), target)) {
                            FileUtils.deletePath(tempPath);
                            return true;
                        }
                    }
                    FileUtils.deletePath(tempPath);
                    return false;
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(result -> {
                    // The dialog is closed on both the result path and the error path before any
                    // message is shown.
                    hideProgress();
                    if (result) {
                        if (fileName != null) {
                            UiUtils.showAlertResTitle(requireContext(), ResourceIds.resI3,
                                    requireContext().getString(ResourceIds.resk5, fileName));
                        } else {
                            UiUtils.showMessageRes(requireContext(), ResourceIds.resn5);
                        }
                    }
                }, throwable -> {
                    hideProgress();
                    Logger.logError(throwable);
                });
    }

    /**
     * Reuses an existing dialog if one is still held; otherwise builds a non-cancelable progress
     * dialog that ignores outside touches.
     */
    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
            return;
        }
        progressDialog = DialogBuilder.create(requireContext())
                .setProgressRes(ResourceIds.ressi)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Works only in select mode with at least one selection. One item is exported as its own file;
     * several are zipped.
     */
    public final void exportSelected() {
        if (!selectionModel.isEditable()) {
            return;
        }

        int count = selectionModel.getSelectedCount();
        if (count <= 0) {
            return;
        }

        if (count == 1) {
            int[] indices = selectionModel.getSelectedIndices(false);
            if (indices.length == 0) {
                return;
            }

            List<app.model.OfflinePage> items = repository.getItems().getValue();
            if (items == null || indices[0] >= items.size()) {
                return;
            }

            app.model.OfflinePage item = items.get(indices[0]);
            // pendingUri must be set before download starts, because the copyToUri callback reads
            // it instead of taking the source as an argument.
            pendingUri = item.getFileUri();

            try {
                if (item.isPdf()) {
                    pdfExporter.download(item.getName() + ".pdf", (target, name) -> copyToUri(target, name));
                } else {
                    mhtExporter.download(item.getName() + ".mht", (target, name) -> copyToUri(target, name));
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        } else {
            // The default zip name joins a label string and a timestamp, formatted as
            // "<label>_<timestamp>.zip" with the default locale.
            String defaultName = String.format(Locale.getDefault(), "%s_%s.zip",
                    getString(ResourceIds.resd0),
                    DefaultSettings.getTimestamp());

            zipExporter.download(defaultName, (target, name) -> {
                zipSelectedToUri(target, name);
            });
        }
    }

    /**
     * Swaps the select-mode tab label and hides the other three tabs outside select mode, then
     * pushes all four to the bar in one update.
     */
    private void updateActionItems(boolean isEditable) {
        selectModeItem.setText(getString(isEditable ? ResourceIds.resX3 : ResourceIds.resE));
        selectAllItem.setHidden(!isEditable);
        deleteItem.setHidden(!isEditable);
        shareItem.setHidden(!isEditable);
        actionBar.updateTabs(selectModeItem, selectAllItem, deleteItem, shareItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is built in code as a SearchListLayout filling its parent; its parts
        // are pulled out into fields below.
        SearchListLayout layout = (SearchListLayout) new builder.ViewBuilder(new SearchListLayout(requireContext()), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        ).build();

        recyclerView = layout.recyclerView;
        recyclerView.setHasFixedSize(true);

        sectionAdapter.addDecoration(new SectionDecoration(requireContext()));
        // The sticky header looks up headers from sectionAdapter by position. It is added as a
        // touch listener too, so touches on the pinned header go to it.
        final StickyHeaderDecoration statsDecoration = new StickyHeaderDecoration(requireContext(), sectionAdapter::getHeaderAt);
        statsDecoration.setMode(1);
        statsDecoration.setBaseColor(ColorUtils.getColor(requireContext(), ColorRes.b));
        recyclerView.addItemDecoration(statsDecoration);
        recyclerView.addOnItemTouchListener(statsDecoration);

        searchInput = layout.searchInput;
        // Search stays hidden until observeData learns whether there are items or a query.
        layout.setSearchVisible(false);

        emptyText = layout.emptyView;
        actionBar = layout.bottomBar;

        // Tab ids are matched in initSearch's click listener: N0 toggles select mode, S0 selects
        // or clears all, M0 deletes, O0 exports.
        selectAllItem = new TabBar.Tab(IdRes.S0, getString(ResourceIds.resuc));
        selectAllItem.setHidden(true);

        deleteItem = new TabBar.Tab(IdRes.M0, getString(ResourceIds.resy));
        deleteItem.setHighlighted(true);
        // Delete and export start disabled and hidden; onCountChanged and updateActionItems enable
        // and show them later.
        deleteItem.setDisabled(true);
        deleteItem.setHidden(true);

        shareItem = new TabBar.Tab(IdRes.O0, getString(ResourceIds.resf5));
        shareItem.setDisabled(true);
        shareItem.setHidden(true);

        selectModeItem = new TabBar.Tab(IdRes.N0, getString(ResourceIds.resE));

        actionBar.addLeftTab(selectAllItem);
        actionBar.addLeftTab(deleteItem);
        actionBar.addLeftTab(shareItem);
        actionBar.addRightTab(selectModeItem);

        searchLayout = layout;
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TabsViewModel is taken from the parent fragment's store, so this fragment shares it
        // with whatever else uses that parent; requireParentFragment throws if there is no parent.
        viewModel = new ViewModelProvider(requireParentFragment(), AppAccessor.getViewModelFactory()).get(TabsViewModel.class);
    }

    private void initSearch() {
        // The query cached by saveScrollState under "OFFLINE_CACHE" is put back before the text
        // watcher is subscribed.
        final Bundle state = app.ui6.BundleCache.getInstance().get("OFFLINE_CACHE");
        if (state != null) {
            searchInput.setText(state.getString("query", ""));
        }

        TextChangeObservable.of(searchInput)
                .doOnNext(query -> {
                    // nextRequest runs on every text change before the debounce, so each keystroke
                    // reaches the repository even when the search itself is delayed.
                    repository.nextRequest();
                })
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.bindToLifecycle(getViewLifecycleOwner()))
                .subscribe(query -> {
                            // After 200 ms without typing, the search runs on the main thread.
                            // Select mode is turned off because the result list changes the
                            // positions.
                            repository.search(query.toString());
                            selectionModel.setEditable(false);
                        },
                        Logger::logError);

        actionBar.setOnActionClickListener((v, item) -> {
            final int id = item.getId();
            if (id == IdRes.N0) {
                selectionModel.setEditable(!selectionModel.isEditable());
                return;
            }

            // Toggles between all and none: with 4 rows and 4 selected it clears positions 0 to 4,
            // otherwise it selects them all. With 0 rows it does nothing.
            if (id == IdRes.S0) {
                int count = adapter.getItemCount();
                if (count != 0) {
                    if (count == selectionModel.getSelectedCount()) {
                        selectionModel.deselectRange(0, count);
                    } else {
                        selectionModel.selectRange(0, count);
                    }
                    // No payload is sent here, so every row goes through the full onBind.
                    adapter.notifyItemRangeChanged(0, count);
                }
            } else if (id == IdRes.M0) {
                confirmDeleteSelected();
            } else if (id == IdRes.O0) {
                exportSelected();
            }
        });
    }

    /**
     * absolutePosition is the adapter position used later for deletion.
     */
    public final void showItemMenu(View anchor, app.model.OfflinePage item, int absolutePosition) {
        List<DialogBuilder.ListItem> items = new ArrayList<>();
        boolean isPdf = item.isPdf();

        // Menu tags: 1 and 2 exist only for PDFs, 5 and 6 only for other pages, and 7, 3 and 4 for
        // both.
        if (isPdf) {
            items.add(new DialogBuilder.ListItem(1, getString(ResourceIds.resX)));
            items.add(new DialogBuilder.ListItem(2, getString(ResourceIds.resH9)));
        } else {
            items.add(new DialogBuilder.ListItem(5, getString(ResourceIds.resR)));
            items.add(new DialogBuilder.ListItem(6, getString(ResourceIds.resS)));
        }

        items.add(new DialogBuilder.ListItem(7, getString(ResourceIds.resf0)));
        items.add(new DialogBuilder.ListItem(3, getString(ResourceIds.resf5)));
        items.add(new DialogBuilder.ListItem(4, getString(ResourceIds.resy)));

        DialogBuilder.create(requireContext())
                .setListItems(items, (dialog, anchor2, position, tag) -> {
                    switch ((int) tag) {
                        case 1:
                        case 5:
                        case 6:
                            // PDFs open with flags 0; for other pages tag 5 opens with flags 2 and
                            // tag 6 with flags 1.
                            openItem(item, isPdf ? 0 : ((tag == 5) ? 2 : 1));
                            break;
                        case 2:
                            // Hands the file to another app through a chooser; a failure to start
                            // it, such as no matching activity, is logged.
                            Intent intent = IntentUtils.createViewUriIntent(requireContext(), item.getFileUri(), item.getMimeType());
                            try {
                                Intent chooser = Intent.createChooser(intent, getString(ResourceIds.resH9));
                                startActivity(chooser);
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                            break;
                        case 3:
                            // Same single-file export path as exportSelected: the source is stored
                            // in pendingUri and the MIME-specific exporter asks for a target.
                            pendingUri = item.getFileUri();
                            try {
                                if (isPdf) {
                                    pdfExporter.download(item.getName() + ".pdf", (target, name) -> copyToUri(target, name));
                                } else {
                                    mhtExporter.download(item.getName() + ".mht", (target, name) -> copyToUri(target, name));
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                            break;
                        case 4:
                            confirmDeleteItem(item, absolutePosition);
                            break;
                        case 7:
                            IntentUtils.shareFile(requireContext(), item.getFileUri(), item.getMimeType());
                            break;
                        default:
                            break;
                    }
                }).showAtAnchor(anchor);
    }

    @Override
    public boolean handleBackPressed() {
        // Back first leaves select mode, then clears a non-empty query; only when neither applies
        // is it left to the caller.
        if (selectionModel.isEditable()) {
            selectionModel.setEditable(false);
            return true;
        }
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
            searchInput.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean canLeave() {
        // Must stay in step with handleBackPressed: leaving is allowed only when back would not be
        // consumed here.
        return !selectionModel.isEditable() && searchInput.getText().length() == 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On attach, this fragment is passed to onEvent on the object created from the app's
        // history, reached through the attaching context.
        AppAccessor.getAppFromContext(context)
                .getHistory()
                .create()
                .onEvent(this);
    }

    // Caches the query and scroll position so they can be restored later.
    private void saveScrollState() {
        if (this.recyclerView == null || this.recyclerView.getLayoutManager() == null) {
            return;
        }

        app.ui6.BundleCache.CacheEntryBuilder builder = app.ui6.BundleCache.builder()
                .setKey("OFFLINE_CACHE")
                .setExpiry(180);

        if (this.searchInput != null) {
            String query = this.searchInput.getText().toString();
            builder.addString("query", query);
        }

        // Assumes a LinearLayoutManager, matching the scrollToPositionWithOffset call used when
        // restoring.
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        // With no child on screen only the query is stored, and restoring falls back to position 0
        // and offset 0.
        if (view != null) {
            int position = layoutManager.getPosition(view);
            int offset = view.getTop();
            builder.addInt("position", position).addInt("offset", offset);
        }

        builder.save();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initAdapter needs the views from onCreateView, initSearch's tab handler
        // uses the adapter, and observeData fills the adapter.
        initSelection();
        initAdapter();
        initSearch();
        observeData();
    }

    @Override
    public void onPause() {
        // Saved before super.onPause while the views and layout manager are still in place.
        saveScrollState();
        super.onPause();
    }

    public final void observeData() {
        repository.getItems()
                .observe(getViewLifecycleOwner(), items -> {
                    // Groups are rebuilt before the adapter gets the new list, so header lookups
                    // by position match the rows being bound.
                    sectionAdapter.setGroups(items, item -> item.getLastModified());
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                    if (!dataLoaded) {
                        dataLoaded = true;

                        final Bundle state = app.ui6.BundleCache.getInstance().get("OFFLINE_CACHE");
                        // Scroll is restored only after the first list arrives, so the target
                        // position exists in the adapter.
                        if (state != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                            int position = state.getInt("position", 0);
                            int offset = state.getInt("offset", 0);
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(position, offset);
                        }
                    }
                });

        repository.getEmpty().observe(getViewLifecycleOwner(), isEmpty -> {
            // Search stays visible while a query is typed, even if it returns nothing, so the user
            // can still edit it.
            searchLayout.setSearchVisible(searchInput.length() > 0 || !isEmpty);
            searchLayout.setEmpty(isEmpty);
            // Select mode cannot be entered on an empty list.
            selectModeItem.setDisabled(isEmpty);
            actionBar.updateTab(selectModeItem);
        });
    }

    public final void confirmDeleteItem(app.model.OfflinePage item, int absolutePosition) {
        if (item == null) {
            return;
        }
        // The negative button is labeled OK and performs the deletion; the positive button is
        // labeled Cancel and only closes the dialog.
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.resy)
                .setMessageText(getString(ResourceIds.ress3, item.getName()))
                .setNegativeButtonRes(android.R.string.ok, (d, i) -> {
                    // A null result from removeAt means nothing was removed, and the views are
                    // left alone.
                    if (repository.removeAt(absolutePosition) != null) {
                        // The header is read before removeItem, because removal shifts positions
                        // and would return another row's header.
                        SectionHeader header = sectionAdapter.getHeaderAt(absolutePosition);
                        sectionAdapter.removeItem(absolutePosition);
                        adapter.notifyItemRemoved(absolutePosition);

                        // When the removed row ended its section, the row above is refreshed with
                        // payload 1, which the binder's payload loop does not act on.
                        if (header.isLastInSection()) {
                            adapter.notifyItemChanged(absolutePosition - 1, 1);
                        }
                    }
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void confirmDeleteSelected() {
        if (!selectionModel.isEditable() || selectionModel.getSelectedCount() <= 0) {
            return;
        }
        // The positions are copied into a local array at this point, so the confirm callback
        // deletes exactly the rows counted in the message.
        int[] indices = selectionModel.getSelectedPositions(true);
        String message = null;
        if (indices.length == 1) {
            final List<app.model.OfflinePage> items = repository.getItems().getValue();
            if (items == null || indices[0] >= items.size()) {
                return;
            }
            message = getString(ResourceIds.ress3, items.get(indices[0]).getName());
        } else {
            // The message shows a count for several items; a single item is named instead.
            message = getString(ResourceIds.rest3, indices.length);
        }
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.resy)
                .setMessageText(message)
                .setNegativeButtonRes(android.R.string.ok, (d, i) -> {
                    // Each removal shifts later positions, so the order that
                    // getSelectedPositions(true) returns decides which rows the later indices
                    // refer to.
                    for (int index : indices) {
                        if (repository.removeAt(index) != null) {
                            SectionHeader header = sectionAdapter.getHeaderAt(index);
                            sectionAdapter.removeItem(index);
                            adapter.notifyItemRemoved(index);
                            if (header.isLastInSection()) {
                                adapter.notifyItemChanged(index - 1, 1);
                            }
                        }
                    }

                    // Select mode ends after the batch, which also refreshes every row and hides
                    // the action tabs through the selection listener.
                    selectionModel.setEditable(false);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }
}

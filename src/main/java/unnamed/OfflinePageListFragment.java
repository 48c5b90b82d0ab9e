/*
 * Shows saved offline pages in a searchable list, with a selection mode for bulk delete and
 * export. onCreateView builds the views and action items. onViewCreated then wires the selection
 * listener, the adapter and drag selector, the search and action handlers, and the data observers,
 * in that order, since later steps use objects made by earlier ones. Selection is kept by list
 * position, so deletes and exports look positions up in the current offlinePages results. The
 * query and scroll position go to a 180-minute cache entry from M1 and are read back once, in
 * setupActions and on the first delivered results.
 */
package unnamed;

import app.ui6.BundleBuilder;

import reactive.TextChangeObservable;

import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import res.Drawables;
import res.Strings;
import com.drakeet.multitype.MultiTypeAdapter;

import builder.ViewBuilder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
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

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class OfflinePageListFragment extends Fragment
        implements TabbedPagerFragment.BackPressListener {

    public TextView titleView;
    public SearchLayout searchLayout;
    public EditText searchEdit;
    public ActionBarView actionBar;
    /**
     * moreItem carries the delete action and deleteItem the export action; both start disabled and
     * hidden, and only selectAllItem, moreItem and deleteItem are toggled by selection mode.
     */
    public ActionBarView.ActionItem selectAllItem, moreItem, selectItem, deleteItem;

    public FolderViewModel viewModel;
    public DragSelector swipeHelper;
    public RecyclerView pageList;
    /**
     * Set on the first delivered result list, so the cached scroll position is applied once and
     * later search results never jump back to it.
     */
    public boolean scrollRestored = false;

    public MultiTypeAdapter pageAdapter;
    /**
     * Uri of the page being exported. It is set just before a single-page download starts and read
     * by exportFile when the destination arrives; while it is null, exportFile does nothing.
     */
    public Uri pendingUri = null;
    public DialogBuilder loadingDialog;
    /**
     * Per-position section data for the list decorations. It is rebuilt from every result list and
     * trimmed on each delete, so it stays in step with adapter positions.
     */
    public final SectionTracker sectionHeaders = new SectionTracker();
    /**
     * Holds whether selection mode is on and which positions are selected; positions are indices
     * into the current result list.
     */
    public final SelectionSet selectionState = new SelectionSet();

    /**
     * Each exporter is bound to one MIME type: pdf and mht serve single-page export, and zip
     * serves export of several pages.
     */
    public final FileDownloader pdfExporter = new FileDownloader(this, "application/pdf");
    public final FileDownloader mhtExporter = new FileDownloader(this, "multipart/related");
    public final FileDownloader zipExporter = new FileDownloader(this, "application/zip");

    /**
     * Injected in onAttach, before any view callback reads it.
     */
    @Inject
    public HistoryViewModel offlinePages;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is one SearchLayout that fills its parent; the recycler, search field,
        // title and action bar below are all taken from it.
        SearchLayout layout = (SearchLayout) new ViewBuilder(new SearchLayout(requireContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)).getView();

        pageList = layout.recyclerView;
        pageList.setHasFixedSize(true);
        sectionHeaders.addDecoration(new DividerDecoration(requireContext()));
        // The highlight decoration asks sectionHeaders for each position's section, so
        // sectionHeaders must match the adapter items at all times.
        HighlightDecoration highlightDecoration = new HighlightDecoration(requireContext(), sectionHeaders::getSection);
        highlightDecoration.setHighlightColor(ThemeColors.resolve(requireContext(), ThemeAttrs.highlightColor));
        pageList.addItemDecoration(highlightDecoration);
        pageList.addOnItemTouchListener(highlightDecoration);
        searchEdit = layout.searchEdit;
        // Search starts hidden; the empty-state observer shows it once there are results or a
        // typed query.
        layout.setSearchVisible(false);
        titleView = layout.titleView;
        actionBar = layout.actionBar;

        selectAllItem = new ActionBarView.ActionItem(ActionIds.ACTION_SELECT_ALL, getString(Strings.SELECT_ALL));
        selectAllItem.setHidden(true);
        moreItem = new ActionBarView.ActionItem(ActionIds.ACTION_DELETE, getString(Strings.DELETE));
        moreItem.setHighlighted(true);
        moreItem.setDisabled(true);
        moreItem.setHidden(true);
        deleteItem = new ActionBarView.ActionItem(ActionIds.ACTION_EXPORT, getString(Strings.EXPORT));
        deleteItem.setDisabled(true);
        deleteItem.setHidden(true);
        selectItem = new ActionBarView.ActionItem(ActionIds.ACTION_SELECT, getString(Strings.SELECT));
        // The three left items appear only in selection mode, through updateActionItems; the
        // Select toggle on the right is always present.
        actionBar.addLeftItem(selectAllItem);
        actionBar.addLeftItem(moreItem);
        actionBar.addLeftItem(deleteItem);
        actionBar.addRightItem(selectItem);

        searchLayout = layout;
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        observeSelection();
        setupList();
        setupActions();
        observeData();
    }

    @Override
    public void onPause() {
        // The state is saved before the superclass call.
        saveViewState();
        super.onPause();
    }

    private void saveViewState() {
        if (pageList != null && pageList.getLayoutManager() != null) {
            // observeData and setupActions read the same OFFLINE_CACHE key and the same field
            // names, so renaming any one of them breaks restoring.
            CacheStore.CacheBuilder builder = CacheStore.builder()
                    .key("OFFLINE_CACHE")
                    .minutes(180);
            if (searchEdit != null) {
                builder.putString("query", searchEdit.getText().toString());
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) pageList.getLayoutManager();
            View view = layoutManager.getChildAt(0);
            // Position and offset are stored only when a view is found here. Otherwise the entry
            // holds just the query, and restoring falls back to the defaults of 0 and 0.
            if (view != null) {
                int position = layoutManager.getPosition(view);
                int top = view.getTop();
                builder.putInt("position", position).putInt("offset", top);
            }
            builder.save();
        }
    }

    private void dismissLoading() {
        // Does nothing when no dialog exists. Clearing the field makes the next showLoading build
        // a fresh dialog.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        } else {
            // The dialog cannot be cancelled by back or by an outside touch, so it stays until
            // dismissLoading runs on either result path of exportZip.
            loadingDialog = DialogBuilder.create(requireContext())
                    .setProgressRes(Strings.LOADING)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    public final void observeData() {
        offlinePages.getResults().observe(getViewLifecycleOwner(), pages -> {
            // Sections are rebuilt before the adapter gets the items, because the decorations read
            // sections by position.
            sectionHeaders.build(pages, OfflinePage::getSectionKey);
            pageAdapter.setItems(pages);
            pageAdapter.notifyDataSetChanged();
            if (!scrollRestored) {
                scrollRestored = true;
                CacheStore cache = CacheStore.getInstance();
                BaseBundle bundle = cache.get("OFFLINE_CACHE");
                if (bundle != null && pageList != null && pageList.getLayoutManager() != null) {
                    // Missing keys default to 0, meaning the top of the list with no offset.
                    int position = bundle.getInt("position", 0);
                    int top = bundle.getInt("offset", 0);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) pageList.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, top);
                }
            }
        });
        offlinePages.getEmpty().observe(getViewLifecycleOwner(), empty -> {
            // Search stays visible while a query is typed even when nothing matched, so that
            // search can still be cleared. Select is disabled for an empty list.
            searchLayout.setSearchVisible(searchEdit.length() > 0 || !empty);
            searchLayout.setEmpty(empty);
            selectItem.setDisabled(empty);
            actionBar.updateItem(selectItem);
        });
    }

    public final void setupList() {
        // The adapter starts empty and is filled by observeData; its single binder, registered for
        // OfflinePage, handles every row.
        pageAdapter = new MultiTypeAdapter(new ArrayList<>());

        ClickableAdapter clickableAdapter = new ViewHolderAdapter() {
            @Override
            public View createView(ViewGroup parent) {
                View itemView = ViewFactory.instance().create(parent);
                ImageView iconView = itemView.findViewById(ViewFactory.ICON_ID);
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ResourceUtils.getDimensionPx(iconView.getContext(), DimenRes.ICON_SIZE);
                    layoutParams.width = ResourceUtils.getDimensionPx(iconView.getContext(), DimenRes.ICON_SIZE);
                    iconView.setLayoutParams(layoutParams);
                }
                iconView.setColorFilter(ThemeColors.resolve(itemView.getContext(), ThemeAttrs.iconTint));
                TextView detailView = itemView.findViewById(ViewFactory.DETAIL_ID);
                ViewStyles.enableFadingEdge(detailView);
                TextView nameView = itemView.findViewById(ViewFactory.NAME_ID);
                TextViewUtils.applyTypefaceStyle(nameView);
                TextViewUtils.applyTypefaceStyle(detailView);
                CheckBox checkBox = itemView.findViewById(ViewFactory.CHECK_ID);
                // The checkbox only mirrors selectionState; taps go to the row's click listener.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                return itemView;
            }

            @Override
            public void bind(ItemHolder viewHolder, Object item, int position) {
                bindItem(viewHolder, (OfflinePage) item, position);
            }

            public void bindItem(ItemHolder viewHolder, OfflinePage page, int position) {
                // The checkbox is shown only in selection mode and is checked only for positions
                // in the selection.
                viewHolder.setVisible(ViewFactory.CHECK_ID, selectionState.isActive());
                viewHolder.setChecked(ViewFactory.CHECK_ID, selectionState.isActive()
                        && selectionState.contains(position));
                viewHolder.setText(ViewFactory.NAME_ID, page.getName());
                viewHolder.setText(ViewFactory.DETAIL_ID, IntentUtils.displayName(requireContext(), page.getTitle()));
                viewHolder.setImageResource(ViewFactory.ICON_ID, page.isPdf() ? Drawables.ICON_PDF : Drawables.ICON_PAGE);
            }

            @Override
            public void bindWithPayloads(ItemHolder viewHolder, Object item, int position,
                                         List payloads) {
                bindPayloads(viewHolder, (OfflinePage) item, position, payloads);
            }

            // Partial rebind: each Boolean payload sets the checkbox, and any other payload type
            // is ignored, so name, detail and icon are left as they are.
            public void bindPayloads(ItemHolder viewHolder, OfflinePage page, int position, List payloads) {
                Object payload;
                for (Object item : payloads) {
                    payload = item;
                    if (payload instanceof Boolean) {
                        viewHolder.setChecked(ViewFactory.CHECK_ID, (Boolean) payload);
                    }
                }
            }
        };
        clickableAdapter.setClickListener((view, position, page) -> {
            // In selection mode a tap toggles that position; otherwise it opens the page with
            // flags 0.
            if (selectionState.isActive()) {
                selectionState.toggle(position);
                pageAdapter.notifyItemChanged(position, selectionState.contains(position));
            } else {
                openPage(page, 0);
            }
        });
        clickableAdapter.setLongClickListener((view, position, page) -> {
            // A long press starts drag selection at this row when already selecting, and otherwise
            // opens the item menu. Returning true consumes the event.
            if (selectionState.isActive()) {
                swipeHelper.startDragSelect(true, position);
            } else {
                showItemMenu(view, page, position);
            }
            return true;
        });

        pageAdapter.register(OfflinePage.class, clickableAdapter);
        pageList.setAdapter(pageAdapter);

        // Links the drag selector to selectionState by position. getFlag returns whether selection
        // mode is on, not a per-position value.
        FlagStore flagStore = new FlagStore() {
            @Override
            public boolean isFlagSet(int position) {
                return selectionState.contains(position);
            }

            @Override
            public void setFlag(int position, boolean checked) {
                // The adapter is told only when setSelected returns true.
                if (selectionState.setSelected(position, checked)) {
                    pageAdapter.notifyItemChanged(position, checked);
                }
            }

            @Override
            public boolean getFlag(int position) {
                return selectionState.isActive();
            }
        };

        swipeHelper = new DragSelector(requireContext(), flagStore);
        // The edge width is 48dp: negative for left-to-right layouts and positive for
        // right-to-left ones.
        swipeHelper.setEdgeWidth(ViewUtils.dpToPx(requireContext(), DeviceUtils.isRtl(requireContext()) ? 48.0f : -48.0f));
        swipeHelper.setListener(new DragSelector.SelectionListener() {
            @Override
            public void onSelectionModeChanged(boolean active) {
                // While drag selection is active, swiping is turned off in the shared
                // FolderViewModel, and it is turned back on when drag selection ends.
                viewModel.setSwipeEnabled(!active);
            }

            @Override
            public void onAutoScrollChanged(boolean scrolling) {
            }
        });
        pageList.addOnItemTouchListener(swipeHelper);
    }

    private void observeSelection() {
        // Registered before setupList runs. The callbacks use pageAdapter, which exists only after
        // setupList, so no selection change may fire in between.
        selectionState.setListener(new SelectionSet.Listener() {
            @Override
            public void onActiveChanged(boolean active) {
                pageAdapter.notifyDataSetChanged();
                updateActionItems(active);
                if (active) {
                    // Entering selection mode also pushes the current count, so titles and enabled
                    // states are right from the start.
                    onCountChanged(selectionState.getSize());
                }
            }

            @Override
            public void onCountChanged(int selected) {
                // All selected means a non-empty selection whose count equals pageAdapter.getItemCount(). For
                // example, 5 of 5 shows Deselect all, while 0 of 0 still shows Select all.
                boolean allSelected = selected > 0 && pageAdapter.getItemCount() == selected;
                selectAllItem.setTitle(getString(allSelected
                        ? Strings.DESELECT_ALL : Strings.SELECT_ALL));
                moreItem.setDisabled(selected <= 0);
                moreItem.setSelected(selected > 0);
                // With 3 selected, the title is the DELETE_COUNT string formatted with 3. With
                // none it falls back to plain DELETE, and the item stays disabled.
                moreItem.setTitle(selected == 0
                        ? getString(Strings.DELETE) : getString(Strings.DELETE_COUNT, selected));
                deleteItem.setDisabled(selected <= 0);
                actionBar.updateItems(selectAllItem, moreItem, deleteItem);
            }
        });
    }

    private void setupActions() {
        CacheStore cache = CacheStore.getInstance();
        BaseBundle bundle = cache.get("OFFLINE_CACHE");
        if (bundle != null) {
            // The cached query is written into the field before the text-change stream is built.
            searchEdit.setText(bundle.getString("query", ""));
        }
        TextChangeObservable.observe(searchEdit)
                .n(sequence -> offlinePages.bumpVersion())
                .g(200L, TimeUnit.MILLISECONDS)
                .C(AndroidSchedulers.mainThread())
                .L(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
                .a(sequence -> {
                    offlinePages.search(sequence.toString());
                    // Selection mode is left after each search, because the selected positions
                    // refer to the previous result list.
                    selectionState.setActive(false);
                }, throwable -> AppLog.error(throwable));
        actionBar.setOnActionClickListener((view, item) -> {
            int actionId = item.getId();
            if (actionId == ActionIds.ACTION_SELECT) {
                selectionState.setActive(!selectionState.isActive());
            } else if (actionId == ActionIds.ACTION_SELECT_ALL) {
                int itemCount = pageAdapter.getItemCount();
                // Select all toggles. If every row is selected, the range from 0 with itemCount is
                // removed; otherwise it is added, so 3 of 5 selected becomes all 5. With 0 items
                // nothing happens.
                if (itemCount != 0) {
                    int selectedCount = selectionState.getSize();
                    if (itemCount == selectedCount) {
                        selectionState.removeRange(0, itemCount);
                    } else {
                        selectionState.addRange(0, itemCount);
                    }
                    pageAdapter.notifyItemRangeChanged(0, itemCount);
                }
            } else if (actionId == ActionIds.ACTION_DELETE) {
                // The confirmation receives the selection and hands its positions to deletePages.
                ConfirmDialog.confirmSelectionDelete(view, selectionState,
                        OfflinePageListFragment.this::deletePages);
            } else if (actionId == ActionIds.ACTION_EXPORT) {
                exportSelected();
            }
        });
    }

    public final void openPage(OfflinePage page, int flags) {
        // PDFs open in PdfViewerFragment and ignore flags. Other pages go to viewModel.openEntry
        // with the flags: 0 from a tap, 2 for full and 1 for reader from the item menu.
        if (page.isPdf()) {
            openPdf(page.getPath());
        } else {
            viewModel.openEntry(page.getPath(), flags);
        }
    }

    public final void openPdf(String pdfPath) {
        // A null or empty path opens nothing.
        if (pdfPath == null || pdfPath.isEmpty()) {
            return;
        }
        FragmentUtils.open(getParentFragment(), PdfViewerFragment.class,
                BundleBuilder.create().putString("pdfPath", pdfPath).getBundle());
    }

    public final void exportFile(Uri outputUri, String name) {
        // Runs from a FileDownloader callback with the chosen destination. It copies pendingUri's
        // bytes there inside a Reactive.v callable and needs pendingUri set beforehand.
        if (outputUri == null || pendingUri == null) {
            return;
        }
        Reactive.v(() -> {
                    boolean success = false;
                    try (BufferedInputStream bufferedInputStream = new BufferedInputStream(
                            UriStreams.openInputStream(requireContext(), pendingUri))) {
                        try (OutputStream outputStream = UriStreams.openOutputStream(requireContext(), outputUri)) {
                            if (outputStream != null) {
                                byte[] buffer = new byte[1024];
                                // Copies in 1024-byte chunks until read returns 0 or less. success
                                // becomes true only after the loop finishes writing to a non-null
                                // output stream; any exception leaves it false.
                                while (true) {
                                    int bytesRead = bufferedInputStream.read(buffer);
                                    if (bytesRead <= 0) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, bytesRead);
                                    outputStream.flush();
                                }
                                success = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        // The timestamp is copied only after a successful copy, inside the same
                        // callable.
                        copyLastModified(pendingUri, outputUri);
                    }
                    return success;
                }).G(AppSchedulers.io())
                .C(AndroidSchedulers.mainThread())
                .L(LifecycleFlowAdapters.fromLifecycleEvent(this, Lifecycle.Event.ON_DESTROY))
                .a(copied -> {
                    if (copied) {
                        if (name != null) {
                            MessageUtils.showToast(requireContext(),
                                    Strings.SUCCESS_TITLE, requireContext().getString(Strings.EXPORTED_TO_FORMAT, name));
                        } else {
                            MessageUtils.showInfo(requireContext(), ResourceIds.resn5);
                        }
                    }
                }, throwable -> AppLog.warn(throwable));
    }

    public final void copyLastModified(Uri sourceUri, Uri targetUri) {
        // Applies only to file Uris that have paths. A last-modified time of 0, meaning unknown or
        // missing, is not copied, and any failure is only logged.
        if (!UriStreams.isFileUri(sourceUri) || !UriStreams.isFileUri(targetUri)) {
            return;
        }
        String sourcePath = sourceUri.getPath();
        String targetPath = targetUri.getPath();
        if (sourcePath == null || targetPath == null) {
            return;
        }
        try {
            long modified = new File(sourcePath).lastModified();
            if (modified > 0) {
                new File(targetPath).setLastModified(modified);
            }
        } catch (Exception e) {
            AppLog.debug(e);
        }
    }

    public final void showItemMenu(View anchor, OfflinePage page, int position) {
        // Menu ids: 1 open and 2 share for PDFs; 5 full and 6 reader for other pages; then 7 open
        // with, 3 export and 4 delete for every page. The switch below depends on these ids.
        List<DialogBuilder.ListItem> items = new ArrayList<>();
        if (page.isPdf()) {
            items.add(new DialogBuilder.ListItem(1, getString(Strings.OPEN), Drawables.ICON_OPEN));
            items.add(new DialogBuilder.ListItem(2, getString(Strings.SHARE), Drawables.ICON_SHARE));
        } else {
            items.add(new DialogBuilder.ListItem(5, getString(Strings.OPEN_FULL), Drawables.ICON_OPEN_FULL));
            items.add(new DialogBuilder.ListItem(6, getString(Strings.OPEN_READER), Drawables.ICON_OPEN_READER));
        }
        items.add(new DialogBuilder.ListItem(7, getString(Strings.OPEN_WITH), Drawables.ICON_OPEN_WITH));
        items.add(new DialogBuilder.ListItem(3, getString(Strings.EXPORT), Drawables.ICON_EXPORT));
        items.add(new DialogBuilder.ListItem(4, getString(Strings.DELETE), Drawables.ICON_DELETE, true));
        DialogBuilder.create(requireContext())
                .setList(items, (dialog, which, data) -> {
                    boolean isPdf = page.isPdf();
                    // The default of 2 serves id 5; id 6 changes it to 1.
                    int flags = 2;
                    switch ((int) data) {
                        case 1:
                            openPage(page, 2);
                            return;
                        case 2:
                            Intent shareIntent = IntentFactory.buildShareIntent(
                                    requireContext(), page.getUri(), page.getMimeType());
                            try {
                                startActivity(Intent.createChooser(shareIntent, getString(Strings.SHARE)));
                                return;
                            } catch (Exception e) {
                                AppLog.error(e);
                                return;
                            }
                        case 3:
                            // pendingUri must be set before the download starts, because
                            // exportFile reads it when the destination comes back.
                            pendingUri = page.getUri();
                            try {
                                // The exporter and extension follow the page type: the name plus
                                // .pdf through pdfExporter, otherwise the name plus .mht through
                                // mhtExporter.
                                if (isPdf) {
                                    pdfExporter.download(page.getName() + ".pdf",
                                            (uri, fileName) -> exportFile(uri, fileName));
                                    return;
                                } else {
                                    mhtExporter.download(page.getName() + ".mht",
                                            (uri, fileName) -> exportFile(uri, fileName));
                                    return;
                                }
                            } catch (Exception e) {
                                AppLog.error(e);
                                return;
                            }
                        case 4:
                            deletePage(anchor, page, position);
                            return;
                        case 5:
                        case 6:
                            if (data != 5) {
                                flags = 1;
                            }
                            openPage(page, flags);
                            return;
                        case 7:
                            IntentFactory.openWith(requireContext(), page.getUri(), page.getMimeType());
                            return;
                        default:
                            return;
                    }
                }).showAtView(anchor);
    }

    public final void exportSelected() {
        // Nothing happens with selection mode off or nothing selected. Two or more pages go into
        // one zip named from ZIP_FILE_PREFIX and a timestamp; exactly one takes the single-page
        // path with its own file type.
        int selectedSize = selectionState.isActive() ? selectionState.getSize() : 0;
        if (selectedSize <= 0) {
            return;
        }
        if (selectedSize != 1) {
            String fileName = String.format(Locale.getDefault(), "%s_%s.zip",
                    getString(Strings.ZIP_FILE_PREFIX), TimeUtils.timestamp());
            zipExporter.download(fileName, (uri, name) -> exportZip(uri, name));
            return;
        }
        int[] selectedPositions = selectionState.toArray(false);
        if (selectedPositions.length == 0) {
            return;
        }
        List<OfflinePage> items = offlinePages.getResults().getValue();
        // The single selected position is looked up in the current results and skipped if it lies
        // beyond the list size.
        if (items != null && selectedPositions[0] < items.size()) {
            OfflinePage page = items.get(selectedPositions[0]);
            pendingUri = page.getUri();
            try {
                if (page.isPdf()) {
                    pdfExporter.download(page.getName() + ".pdf",
                            (uri, fileName) -> exportFile(uri, fileName));
                } else {
                    mhtExporter.download(page.getName() + ".mht",
                            (uri, fileName) -> exportFile(uri, fileName));
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    public final void exportZip(Uri outputUri, String name) {
        // Needs a destination, a selection and current results. Selected positions become file
        // paths, the files are zipped into a new temp path, and the zip is copied to outputUri.
        if (outputUri == null) {
            return;
        }
        int[] selectedIndices = selectionState.toArray(false);
        if (selectedIndices.length == 0) {
            return;
        }
        List<OfflinePage> items = offlinePages.getResults().getValue();
        if (items == null) {
            return;
        }
        String zipPath = FileUtils.createTempPath(
                requireContext(), "temp", UUID.randomUUID().toString());
        if (zipPath == null) {
            return;
        }

        List<File> files = new ArrayList<>();
        for (int index : selectedIndices) {
            // Positions past the list end, null items, and items without a usable path are
            // skipped; if no file remains, nothing is zipped.
            if (index < items.size()) {
                OfflinePage item = items.get(index);
                if (item != null && item.getUri() != null) {
                    String path = item.getUri().getPath();
                    if (path != null && !path.isEmpty()) {
                        files.add(new File(path));
                    }
                }
            }
        }
        if (files.isEmpty()) {
            return;
        }

        // The loading dialog appears only after every early return, so it is never left open by
        // them; both result callbacks dismiss it.
        showLoading();
        Reactive.v(() -> {
                    // The temp zip is deleted only when both zipping and copying succeed.
                    if (ZipUtils.zipFiles(zipPath, files) && UriStreams.copyUri(
                            requireContext(), Uri.fromFile(new File(zipPath)), outputUri)) {
                        FileUtils.delete(zipPath);
                        return true;
                    }
                    return false;
                }).G(AppSchedulers.io())
                .C(AndroidSchedulers.mainThread())
                .L(LifecycleFlowAdapters.fromLifecycleEvent(this, Lifecycle.Event.ON_DESTROY))
                .a(created -> {
                    dismissLoading();
                    if (created) {
                        if (name != null) {
                            MessageUtils.showToast(requireContext(),
                                    Strings.SUCCESS_TITLE, requireContext().getString(Strings.EXPORTED_TO_FORMAT, name));
                        } else {
                            MessageUtils.showInfo(requireContext(), ResourceIds.resn5);
                        }
                    }
                }, throwable -> {
                    dismissLoading();
                    AppLog.error(throwable);
                });
    }

    public final void deletePage(View anchor, OfflinePage page, int position) {
        if (page == null) {
            return;
        }
        // Runs only after confirmation. The page is removed from offlinePages, then from
        // sectionHeaders and the adapter at the same position, so all three stay aligned.
        ConfirmDialog.confirmDelete(anchor, page.getName(), () -> {
            if (offlinePages.removeAt(position) != null) {
                // The section is read before it is removed, so its isFirstItem flag can still
                // decide whether the row above, at position - 1, gets pageAdapter.n.
                ui.list.SectionHeader section = sectionHeaders.getSection(position);
                sectionHeaders.removeSection(position);
                pageAdapter.notifyItemRemoved(position);
                if (section.isFirstItem()) {
                    pageAdapter.notifyItemChanged(position - 1, 1);
                }
            }
        });
    }

    public final void deletePages(int[] positions) {
        // Each position is removed from the list as already shortened by earlier iterations, so
        // the order of the array matters.
        for (int position : positions) {
            if (offlinePages.removeAt(position) != null) {
                ui.list.SectionHeader section = sectionHeaders.getSection(position);
                sectionHeaders.removeSection(position);
                pageAdapter.notifyItemRemoved(position);
                if (section.isFirstItem()) {
                    pageAdapter.notifyItemChanged(position - 1, 1);
                }
            }
        }
        // Selection mode is left after all removals.
        selectionState.setActive(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FolderViewModel is obtained through a provider on requireParentFragment() with the app factory; the
        // drag listener and openPage both use it.
        viewModel = new ViewModelProvider(requireParentFragment(), AppServices.getViewModelFactory())
                .get(FolderViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection on attach sets offlinePages before onViewCreated wires observers to it.
        AppServices.getAppComponentFromContext(context)
                .getFragmentComponent().getInjector().inject(this);
    }

    @Override
    public boolean consumeBackPress() {
        // Back first leaves selection mode, then clears a non-empty query. It returns false only
        // when neither applies, which matches canNavigateBack.
        if (selectionState.isActive()) {
            selectionState.setActive(false);
            return true;
        }
        if (searchEdit.getText().length() > 0) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean canNavigateBack() {
        return !selectionState.isActive() && searchEdit.getText().length() == 0;
    }

    private void updateActionItems(boolean selecting) {
        // Select reads Cancel while selecting; the other three actions are shown only in selection
        // mode.
        selectItem.setTitle(getString(selecting ? Strings.CANCEL : Strings.SELECT));
        selectAllItem.setHidden(!selecting);
        moreItem.setHidden(!selecting);
        deleteItem.setHidden(!selecting);
        actionBar.updateItems(selectItem, selectAllItem, moreItem, deleteItem);
    }
}

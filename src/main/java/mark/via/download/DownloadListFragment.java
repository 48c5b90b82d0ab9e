/*
 * Shows the download list as a sectioned RecyclerView with a search field, category chips, a
 * bottom action bar and multi-select, and sends row actions to the download store and helper
 * classes. applyFilter reads and filters all records on the io scheduler and hands the result to
 * taskAdapter.setItems. The observer from setupDataObserver then drives listAdapter notifications,
 * section headers, itemCount and the empty or search visibility. listAdapter is built over
 * taskAdapter's item list, so every list change goes through taskAdapter and its listener.
 * Filtering, deleting, renaming and QR decoding run off the main thread, are bound through
 * LifecycleProvider to the view lifecycle, and return to the main thread before touching views.
 * When folder access or storage permission is missing, the task is parked in pendingTask and
 * retryPendingTask resumes it after the grant.
 */
package mark.via.download;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.fragment.BaseListFragment;

import builder.ViewBuilder;

import app.ui6.BundleBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;
import com.valmeno.support.widget.FilterGroup;
import com.valmeno.support.widget.TabBar;
import com.valmeno.support.widget.TitleBar;

import com.drakeet.multitype.MultiTypeAdapter;

import decoration.StickyHeaderDecoration;

import app.ui.choice.DialogBuilder;

import app.select.DragSelectTouchListener;
import app.select.SelectionHost;

import app.skin.SkinDrawables;
import ui.TextViewUtils;

import listener.DownloadProgressListener;
import listener.DownloadStateListener;

import logging.Logger;

import app.rx.android.MainThreadSchedulers;

import mark.via.common.widget.ThemedContext;

import android.webkit.URLUtil;
import mime.MimeTypes;

import model.DownloadInfo;
import model.DownloadStatus;

import unnamed.PdfViewerFragment;

import app.di.AppAccessor;

import unnamed.QrCodeUtils;

import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import io.reactivex.rxjava3.core.Single;

import app.scheduler.AppSchedulers;

import section.GroupedAdapter;
import section.SectionDecoration;

import ui.list.SectionHeader;
import ui.list.SelectionManager;

import app.location.store.LocationStore;
import app.location.store.LocationStoreImpl;

import tasks.DownloadTaskAdapter;
import tasks.DownloadTaskAdapterListener;

import textstyle.TextSizes;

import app.bookmarks2.UrlHelper;

import app.util.BuildConfig;
import app.util.ClearHelper;
import util.InputDialogHelper;
import app.util.IntentUtils;
import app.util.PermissionHelper;
import app.util.ToolbarTitle;
import app.util.UriFiles;
import app.util.ViewStyles;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the list screen and as the store's state and progress callback target. Both
 * callbacks funnel into notifyTaskChanged, which finds the row by task id in the currently
 * filtered list.
 */
public class DownloadListFragment extends BaseListFragment implements DownloadStateListener, DownloadProgressListener {

    /**
     * Starts hidden and is shown by updateSearchVisibility. applyFilter reads its text trimmed.
     */
    private EditText searchEdit;

    /**
     * Holds the category chips. Its parent scroll view is shown and hidden together with
     * searchEdit.
     */
    private RadioGroup filterGroup;

    /**
     * Shown instead of emptyView whenever the filtered list has rows; updateSearchVisibility swaps
     * the two.
     */
    private FrameLayout recyclerContainer;
    private RecyclerView recyclerView;
    /**
     * Built over the list from taskAdapter.getItems(), so it renders whatever taskAdapter holds;
     * its notifications come from the observer installed in setupDataObserver.
     */
    private MultiTypeAdapter listAdapter;
    private View emptyView;
    private TabBar actionBar;
    /**
     * Looked up by ViewUtils.containerId in onViewCreated. Its edge gesture is toggled around drag
     * selection, and only on draggable instances.
     */
    private EdgeSwipeLayout gestureLayout;
    /**
     * refreshActionItems swaps addItem for selectAllItem and deleteItem when selection mode is
     * entered. selectToggleItem is disabled while the list is empty.
     */
    private TabBar.Tab addItem, selectAllItem, deleteItem, selectToggleItem;

    /**
     * Generation counter, bumped on every keystroke and every applyFilter call. A filter result is
     * applied only if the counter still equals the value captured when that filter started, so
     * only the newest request lands.
     */
    private long searchSerial;

    /**
     * Total number of stored downloads before filtering. It is set from applyFilter's result and
     * kept in step by inserts and removals, so the search bar stays visible even when a filter
     * matches nothing.
     */
    private int itemCount;
    /**
     * Category code used by matchesFilter: 0 all, 1 audio, 2 video, 3 apk, 5 archive, 6 document,
     * 7 image, 8 other. The chip listener sets it.
     */
    private int filterType = 0;

    /**
     * Tracks section boundaries by timestamp for the sticky headers. onItemsSet, handleInserted
     * and handleRemoved feed it so that it mirrors list positions.
     */
    private final GroupedAdapter sectionHelper = new GroupedAdapter();
    private String downloadPath;
    /**
     * Maps a task id to the text decoded from a QR code in that task's image, or to an empty
     * string when decoding found none. A missing key means no decode has run yet.
     */
    private final HashMap thumbnailCache = new HashMap();
    /**
     * Incremented for each decode started in loadThumbnail; only the newest decode may refresh the
     * open menu.
     */
    private int thumbRequestId = 0;
    /**
     * Weak reference to the last row menu. A finished decode can update that menu while it shows,
     * and the reference does not keep a dismissed dialog reachable.
     */
    private WeakReference menuDialogRef = null;
    /**
     * Binds DownloadInfo rows. It is created in onViewCreated and released in onDestroyView.
     */
    private DownloadTaskViewDelegate taskDelegate;

    // permission handling
    private DownloadInfo pendingTask = null;
    /**
     * Its callback is retryPendingTask. requestDownloadDirAccess launches it for storage write
     * permission on Android 6 to 9.
     */
    private final ActivityResultLauncher permissionLauncher = PermissionHelper.registerPermissionLauncher(this, this::retryPendingTask);
    /**
     * Opens the system folder picker. On a pick it keeps persistent read and write access to the
     * tree, stores the tree as the download path and resumes pendingTask. A cancelled pick yields
     * null and changes nothing.
     */
    private final ActivityResultLauncher pickDirLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), uri -> {
        if (uri == null) return;
        requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        String path = uri.toString();
        AppAccessor.getPreferences().setDownloadPath(path);
        // Reads the path back through preferences instead of reusing the stored string, so
        // downloadPath holds exactly what getDownloadPath returns.
        downloadPath = AppAccessor.getPreferences().getDownloadPath();
        retryPendingTask();
    });
    private DownloadTaskAdapter taskAdapter;
    /**
     * Download record store, fetched in onViewCreated. applyFilter reads getLocations from it, and
     * new tasks get their ids from getId.
     */
    private LocationStore downloadManager;
    /**
     * Drag-to-select touch handler. A long press in selection mode starts a drag from the pressed
     * row.
     */
    private DragSelectTouchListener swipeHelper;

    /**
     * Holds selection mode and the selected positions. Positions index the filtered list, so
     * applyFilter may end or clear the selection when a new result arrives.
     */
    private SelectionManager selectionManager;

    private boolean skipResume = true;

    public DownloadListFragment() {
    }

    /**
     * Only draggable instances have an edge gesture to toggle; on others the call does nothing.
     * The null check covers a container view that was not found.
     */
    private void applyGestureEnabled(boolean enabled) {
        if (!shouldPadTop()) return;
        if (gestureLayout != null) gestureLayout.setGestureEnabled(enabled);
    }

    /**
     * Builds the arguments read by shouldPadTop. Passing false makes setupContent skip the base
     * setup and turns off gesture toggling.
     */
    public static Bundle newArguments(boolean draggable) {
        Bundle args = new Bundle();
        args.putBoolean("draggable", draggable);
        return args;
    }

    /**
     * Returns a MIME type, not an extension. It looks up the text after the last dot, and gives
     * null when there is no dot, when the dot comes first (as in ".hidden"), or when
     * MimeTypes.getMimeType returns its null default.
     */
    public static String getFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex <= 0 ? null : MimeTypes.getMimeType(fileName.substring(dotIndex + 1), null);
    }

    /**
     * hasQuery is true when text is typed or the store has any downloads at all, so search and
     * chips stay visible when a filter empties the list. They are hidden only when there are no
     * downloads and no text; focus and the keyboard are dropped first so a hidden field doesn't
     * keep input.
     */
    private void updateSearchVisibility(boolean isEmpty) {
        boolean hasQuery = !(searchEdit.length() <= 0 && itemCount <= 0);
        if (!hasQuery && searchEdit.hasFocus()) {
            BuildConfig.hideKeyboard(searchEdit);
            searchEdit.clearFocus();
        }

        searchEdit.setVisibility(hasQuery ? View.VISIBLE : View.GONE);
        ((View) filterGroup.getParent()).setVisibility(hasQuery ? View.VISIBLE : View.GONE);
        // Returns once the list and empty views already match isEmpty, so the select tab changes
        // only on a real transition.
        if (isEmpty == (recyclerContainer.getVisibility() == View.GONE)) return;

        // An empty list disables the select toggle, so selection mode can't be entered with
        // nothing to select.
        selectToggleItem.setDisabled(isEmpty);
        actionBar.updateTab(selectToggleItem);

        if (isEmpty) {
            recyclerContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the bar between normal mode (add and select) and selection mode (select all, delete
     * and done). All four tabs are pushed in a single updateTabs call.
     */
    private void refreshActionItems(boolean isSelectMode) {
        selectToggleItem.setText(getString(isSelectMode ? ResourceIds.done : ResourceIds.select));
        selectAllItem.setHidden(!isSelectMode);
        deleteItem.setHidden(!isSelectMode);
        addItem.setHidden(isSelectMode);
        actionBar.updateTabs(selectToggleItem, selectAllItem, deleteItem, addItem);
    }
    /**
     * Runs for the menu's share item. Unfinished tasks share their URL as text. Completed tasks
     * need InputDialogHelper.hasPermission(this, 2) to pass, or the method returns. They share the
     * file first and share the URL only if sharing the file fails. Without a URL the fallback
     * shares nothing.
     */
    public final void copyTaskUrl(int position) {
        DownloadInfo task = (DownloadInfo) taskAdapter.getItem(position);
        boolean hasValidFile = !DownloadStatus.isCompleted(task.getStatus()) || InputDialogHelper.hasPermission(this, 2) && !IntentUtils.shareFile(requireContext(), task.getFileUri(), task.getMimeType());
        if (!hasValidFile) return;
        if (task.getUrl() == null || task.getUrl().isEmpty()) return;
        IntentUtils.shareText(requireContext(), task.getUrl());
    }

    /**
     * Shows the cached decode text for a task; a missing or empty entry ends the call. Text that
     * UrlHelper.isHttpScheme accepts gets an open-link button, and any other text gets a copy
     * button.
     */
    public final void showTaskLinkDialog(long taskId, String title) {
        String thumbnailUrl = (String) thumbnailCache.get(taskId);
        if (thumbnailUrl == null || thumbnailUrl.isEmpty()) return;

        DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setTitle(title)
                .setMessageText(thumbnailUrl)
                .setPositiveCallbackRes(android.R.string.ok, null);

        if (UrlHelper.INSTANCE.isHttpScheme(thumbnailUrl)) {
            dialog.setNeutralButtonRes(ResourceIds.open_link, v -> ClearHelper.openLink(requireContext(), thumbnailUrl));
        } else {
            dialog.setNeutralButtonRes(ResourceIds.copy, v -> UiUtils.copyTextWithResId(requireContext(), thumbnailUrl, ResourceIds.copied));
        }

        dialog.show();
    }

    /**
     * Builds the row menu from the task state. Open-with and rename appear only for completed
     * tasks. Redownload appears when the task isn't in progress and has a URL, and copy link
     * whenever a URL exists. The scan result appears once a decode found text. Share and delete
     * are always added. The item ids match the switch cases below.
     */
    public final void showTaskMenu(View anchor, int position) {
        List menuItems = new ArrayList();
        DownloadInfo task = (DownloadInfo) taskAdapter.getItem(position);
        int status = task.getStatus();

        if (DownloadStatus.isCompleted(status)) {
            menuItems.add(new DialogBuilder.ListItem(6, getString(ResourceIds.open_with)));
            menuItems.add(new DialogBuilder.ListItem(1, getString(ResourceIds.rename)));
        }

        if (!DownloadStatus.isInProgress(status) && task.getUrl() != null && !task.getUrl().isEmpty()) {
            menuItems.add(new DialogBuilder.ListItem(2, getString(ResourceIds.redownload)));
        }

        if (task.getUrl() != null && !task.getUrl().isEmpty()) {
            menuItems.add(new DialogBuilder.ListItem(4, getString(ResourceIds.copy_link)));
        }

        // A null entry starts a background decode. When that decode finds text, loadThumbnail
        // calls back here, and the showing dialog is updated in place with the extra item.
        String thumbnail = (String) thumbnailCache.get(task.getId());
        if (thumbnail != null) {
            if (!thumbnail.isEmpty()) menuItems.add(new DialogBuilder.ListItem(7, getString(ResourceIds.scan_result)));
        } else {
            loadThumbnail(position);
        }

        menuItems.add(new DialogBuilder.ListItem(5, getString(ResourceIds.share)));
        menuItems.add(new DialogBuilder.ListItem(3, getString(ResourceIds.delete)));

        DialogBuilder prevDialog = null;
        if (menuDialogRef != null) {
            prevDialog = (DialogBuilder) menuDialogRef.get();
        }

        // A dialog that is still showing is reused. It keeps its original click handler, which
        // still refers to the position and task of the call that created it.
        if (prevDialog != null && prevDialog.isShowing()) {
            prevDialog.updateItems(menuItems);
            return;
        }

        // Id 4 (copy link) goes to showTaskUrl, which copies the URL. Id 5 (share) goes to
        // copyTaskUrl, which shares.
        DialogBuilder dialog = DialogBuilder.create(requireContext()).setItems(menuItems, (parent, v, index, id) -> {
            switch ((int) id) {
                case 6:
                    // Re-reads the item at position when clicked, while id 7 uses the task
                    // captured when the menu was built.
                    openTask((DownloadInfo) taskAdapter.getItem(position), true);
                    break;
                case 1:
                    renameTask(position);
                    break;
                case 2:
                    retryTask(position);
                    break;
                case 3:
                    deleteTask(position);
                    break;
                case 4:
                    showTaskUrl(position);
                    break;
                case 5:
                    copyTaskUrl(position);
                    break;
                case 7:
                    showTaskLinkDialog(task.getId(), task.getTitle());
                    break;
            }
        });

        // Only the newest dialog is tracked; loadThumbnail reads this reference to decide whether
        // to refresh.
        menuDialogRef = new WeakReference(dialog);
        dialog.showAt(anchor);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before onViewCreated assigned the delegate.
        if (taskDelegate != null) {
            taskDelegate.release();
        }
        super.onDestroyView();
    }

    /**
     * Looks the task up by id in the filtered list, so tasks hidden by the current chip or search
     * are ignored, and does nothing before the list exists. Progress updates pass payload 1 so the
     * row can rebind only progress; status changes pass null for a full rebind.
     */
    public final void notifyTaskChanged(DownloadInfo task, boolean isProgress) {
        if (task == null || recyclerView == null || listAdapter == null) return;

        int position = indexOfTaskId(task.getId());
        if (position == -1) return;
        
        // Boxing 1 into an Integer payload keeps it distinct from the Boolean FALSE and the
        // payload 2 used elsewhere.
        Object payload = isProgress ? (Integer) 1 : null;
        taskAdapter.update(position, task, payload);
    }

    @Override
    public void onStatusChanged(DownloadInfo info, int previousStatus, int newStatus) {
        // Completed image downloads go to DownloadUtils.scanMediaFile before the row refresh.
        boolean completedImage = DownloadStatus.isCompleted(newStatus)
                && info.getMimeType() != null
                && info.getMimeType().startsWith("image/");
        if (completedImage) {
            DownloadUtils.scanMediaFile(requireContext(), info.getFileUri());
        }
        notifyTaskChanged(info, false);
    }

    @Override
    public void onProgressChanged(DownloadInfo info, long previousProgress, long currentProgress) {
        // Both progress numbers are ignored; the row is rebound from info itself.
        notifyTaskChanged(info, true);
    }

    /**
     * While paused, the fragment is taken off the store's filter registration and added as a
     * listener; onResume reverses both.
     */
    @Override
    public void onPause() {
        downloadManager.removeFilter(this);
        downloadManager.addListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reverses the registrations made in onPause.
        downloadManager.addFilter(this);
        downloadManager.removeListener(this);
        // The first resume after onViewCreated skips the reload, because applyFilter already ran
        // there. Later resumes reload with keepSelection false, so an active selection is kept
        // unless the list comes back empty.
        if (skipResume) {
            skipResume = false;
        } else {
            applyFilter(false);
        }
    }

    @Override
    public void setupContent() {
        // Non-draggable instances skip the base class content setup.
        if (!shouldPadTop()) return;
        super.setupContent();
    }

    @Override
    public void goBack() {
        // Back first leaves selection mode; only outside selection mode does it reach the base
        // class.
        if (selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(false);
        } else {
            super.goBack();
        }
    }

    @Override
    public boolean shouldPadTop() {
        // True unless arguments exist and set "draggable" to false; missing arguments or a missing
        // key count as draggable.
        return this.getArguments() == null || this.getArguments().getBoolean("draggable", true);
    }

    /**
     * Wires the screen in an order that matters. The store and adapters exist before
     * refreshVisibleItems. setupDataObserver runs before applyFilter, so the first onItemsSet
     * reaches listAdapter. downloadPath is read before the first load.
     */
    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gestureLayout = view.findViewById(ViewUtils.containerId);
        
        // skip(1) drops the first emission, because the initial load comes from applyFilter below.
        // The serial is bumped on each change before the 100 ms debounce, so a filter already in
        // flight is discarded as soon as typing resumes. Only text that stays unchanged for 100 ms
        // triggers applyFilter(true).
        TextChangeObservable.of(searchEdit)
                .skip(1L)
                .doOnNext(text -> searchSerial++)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(this.getViewLifecycleOwner()))
                .subscribe(ignored -> applyFilter(true), Logger::logError);
                
        // Maps chip ids to category codes; for example, the video chip sets 2 and reloads. An
        // unknown id keeps the current code, and choosing the same category again does nothing.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int i = filterType;
                if (checkedId == IdRes.filter_all) {
                    i = 0;
                } else if (checkedId == IdRes.filter_apk) {
                    i = 3;
                } else if (checkedId == IdRes.filter_archive) {
                    i = 5;
                } else if (checkedId == IdRes.filter_document) {
                    i = 6;
                } else if (checkedId == IdRes.filter_image) {
                    i = 7;
                } else if (checkedId == IdRes.filter_video) {
                    i = 2;
                } else if (checkedId == IdRes.filter_other) {
                    i = 8;
                } else if (checkedId == IdRes.filter_audio) {
                    i = 1;
                }

                if (i == filterType) return;
                filterType = i;
                applyFilter(true);
            }
        });
        // The store must be in place before the action listener and applyFilter use it.
        downloadManager = LocationStoreImpl.getInstance(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, frequent progress rebinds update rows in place instead of
        // running the default change animation.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        sectionHelper.addDecoration(new SectionDecoration(requireContext()));
        // Sticky headers read section data from sectionHelper by position. They are added both as
        // a decoration and as an item touch listener.
        StickyHeaderDecoration sectionItemDecoration = new StickyHeaderDecoration(requireContext(), sectionHelper::getSectionHeader);
        sectionItemDecoration.setBaseColor(ColorUtils.resolveColor(requireContext(), ColorRes.section_divider));
        sectionItemDecoration.setMode(1);
        sectionItemDecoration.setRoundRadius(ViewUtils.dpToPx(requireContext(), 6.0f));
        recyclerView.addItemDecoration(sectionItemDecoration);
        recyclerView.addOnItemTouchListener(sectionItemDecoration);
        taskAdapter = new DownloadTaskAdapter();
        selectionManager = new SelectionManager();
        // Entering or leaving selection mode rebinds every row and swaps the tabs. On entry the
        // count handler runs once, so select all and delete reflect the current count.
        selectionManager.setListener(new SelectionManager.Listener() {
            public void onModeChanged(boolean isSelectionMode) {
                taskDelegate.setSelectionMode(isSelectionMode);
                listAdapter.notifyDataSetChanged();
                refreshActionItems(isSelectionMode);
                if (isSelectionMode) {
                    onCountChanged(selectionManager.getSelectedCount());
                }
            }

            public void onCountChanged(int selectedCount) {
                // The tab reads deselect all only when every row is selected: with 5 rows and 5
                // selected it shows deselect all, and with 4 selected it shows select all. Delete
                // is disabled at 0 and otherwise shows the count.
                boolean allSelected = listAdapter.getItemCount() > 0 && listAdapter.getItemCount() == selectedCount;
                selectAllItem.setText(
                        getString(allSelected ? ResourceIds.deselect_all : ResourceIds.select_all)
                );
                deleteItem.setDisabled(selectedCount <= 0);
                deleteItem.setSelected(selectedCount > 0);
                deleteItem.setText(selectedCount == 0 ? getString(ResourceIds.delete) : getString(ResourceIds.delete_count, selectedCount));
                actionBar.updateTabs(selectAllItem, deleteItem);
            }
        });

        // listAdapter works on taskAdapter's item list. The delegate that binds DownloadInfo is
        // registered below, before the adapter is attached.
        listAdapter = new MultiTypeAdapter(taskAdapter.getItems());
        taskDelegate = new DownloadTaskViewDelegate();
        // In selection mode a tap toggles the row. Otherwise the file opens through external apps,
        // and openTask ignores unfinished tasks.
        taskDelegate.setItemClickListener((v, position, item) -> {
            if (selectionManager.isSelectionMode()) {
                selectionManager.toggle(position);
                listAdapter.notifyItemChanged(position);
            } else {
                openTask((DownloadInfo) taskAdapter.getItem(position), false);
            }
        });
        // In selection mode a long press starts a drag selection from this row; otherwise it opens
        // the row menu. The event is always consumed.
        taskDelegate.setItemLongClickListener((v, position, item) -> {
            if (selectionManager.isSelectionMode()) {
                swipeHelper.beginSelection(true, position);
            } else {
                showTaskMenu(v, position);
            }
            return true;
        });
        // Pauses running tasks. For other tasks, prepareDestination decides the next step. Result
        // 2 shows a destination error. Result 3 asks for folder or storage access and leaves the
        // resume to retryPendingTask. Result 1 calls downloadManager.isWatching first. Any other
        // value resumes the download directly.
        taskDelegate.setActionListener((v, position) -> {
            DownloadInfo task = (DownloadInfo) taskAdapter.getItem(position);
            if (DownloadStatus.isInProgress(task.getStatus())) {
                DownloadActions.pauseDownload(requireContext(), task.getId());
            } else {
                int result = DownloadUtils.prepareDestination(requireContext(), task, downloadPath);
                if (result == 1) {
                    downloadManager.isWatching(task);
                } else if (result == 2) {
                    UiUtils.showMessageRes(requireContext(), ResourceIds.destination_error);
                    return;
                } else if (result == 3) {
                    requestDownloadDirAccess(task);
                    return;
                }
                DownloadActions.resumeDownload(requireContext(), task.getId());
            }
        });
        // Rows draw their selected state from selectionManager by position.
        taskDelegate.setSelectionPredicate((position, item) -> selectionManager.isSelected(position));
        // Maps a task id to its row and passes the progress value as the change payload. Ids not
        // in the filtered list are ignored.
        taskDelegate.setProgressListener((id, progress) -> {
            int position = indexOfTaskId(id);
            if (position >= 0) {
                listAdapter.notifyItemChanged(position, progress);
            }
        });
        listAdapter.register(DownloadInfo.class, taskDelegate);
        recyclerView.setAdapter(listAdapter);
        refreshVisibleItems();
        
        // Connects the drag selector to selectionManager. Rows are selectable only in selection
        // mode, and a row is redrawn only when setSelected reports a change.
        SelectionHost host = new SelectionHost() {
            public boolean isSelected(int position) {
                return selectionManager.isSelected(position);
            }

            public void setSelected(int position, boolean selected) {
                if (selectionManager.setSelected(position, selected)) {
                    listAdapter.notifyItemChanged(position);
                }
            }

            public boolean canSelect(int position) {
                return selectionManager.isSelectionMode();
            }
        };
        swipeHelper = new DragSelectTouchListener(requireContext(), host);
        // The side edge is -48 dp in left-to-right layouts and +48 dp in right-to-left layouts.
        swipeHelper.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? 48.0f : -48.0f));
        swipeHelper.setListener(new DragSelectTouchListener.DragSelectListener() {
            @Override
            public void onSelectModeChanged(boolean activated) {
                // The edge gesture is off while a drag selection runs and comes back when the drag
                // ends.
                applyGestureEnabled(!activated);
            }

            @Override
            public void onAutoScrollChanged(boolean active) {
                // unused in this handler
            }
        });
        recyclerView.addOnItemTouchListener(swipeHelper);

        setupDataObserver();
        // Read before the first load, so row actions and the add dialog use the stored
        // destination.
        downloadPath = AppAccessor.getPreferences().getDownloadPath();
        skipResume = true; // the next onResume() call skips its refresh
        // Loads the list once the observer is installed; the first resume then skips its own
        // reload.
        applyFilter(true);
        // Select all toggles: when every row is selected it clears the range, otherwise it selects
        // every row. For example, 10 rows with 4 selected become rows 0 to 9 selected. An empty
        // list does nothing. Every row is rebound afterwards.
        actionBar.setOnActionClickListener((view1, tab) -> {
            int tabId = tab.getId();
            if (tabId == IdRes.action_add) {
                showAddUrlDialog();
            } else if (tabId == IdRes.action_select) {
                selectionManager.setSelectionMode(!selectionManager.isSelectionMode());
            } else if (tabId == IdRes.action_select_all) {
                int itemCount = listAdapter.getItemCount();
                if (itemCount == 0) return;
                if (itemCount == selectionManager.getSelectedCount()) {
                    selectionManager.deselectRange(0, itemCount);
                } else {
                    selectionManager.selectRange(0, itemCount);
                }
                listAdapter.notifyItemRangeChanged(0, itemCount);
            } else if (tabId == IdRes.action_delete) {
                deleteSelectedTasks();
            }
        });
    }

    /**
     * Builds the vertical layout in code: the search field, a 36 dp chip row, the list container
     * and the empty text (both weight 1, shown one at a time), then the action bar. The search
     * field and chip row start hidden.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        searchEdit = new ViewBuilder<>(
                new EditText(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .marginHorizontal(ViewUtils.dpToPx(requireContext(), 14F))
                .marginTop(ViewUtils.dpToPx(requireContext(), 10F))
                .marginBottom(ViewUtils.dpToPx(requireContext(), 4F))
                .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16F))
                .paddingVertical(ViewUtils.dpToPx(requireContext(), 10F))
                .background(ColorUtils.resolveColorStateList(requireContext(), ColorRes.input_background))
                .apply(input -> {
                    TextViewUtils.disableLineHeightPadding(input);
                    input.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizes.primary(requireContext()));
                    input.setTextColor(ColorUtils.resolveColor(requireContext(), ColorRes.input_text));
                    input.setHintTextColor(ColorUtils.resolveColor(requireContext(), ColorRes.input_hint));
                    input.setCompoundDrawablePadding(ViewUtils.dpToPx(requireContext(), 12F));
                    input.setHint(ResourceIds.search_hint);
                    input.setVisibility(View.GONE);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    Drawable drawable = SkinDrawables.getDrawable(requireContext(), DrawableRes.search, ResourceIds.search_icon_label);
                    DrawableUtils.tint(drawable, ColorUtils.resolveColor(requireContext(), ColorRes.input_icon));
                    ViewUtils.setCompoundDrawable(input, drawable, LayoutUtils.isRtl(requireContext()));
                    ViewStyles.applyEditTextStyle(input);
                    TextViewUtils.applyDefaultTypeface(input);
                })
                .build();

        HorizontalScrollView filterScroll = new ViewBuilder<>(
                new HorizontalScrollView(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(requireContext(), 36F)))
                .apply(input -> {
                    input.setHorizontalScrollBarEnabled(false);
                    input.setVerticalScrollBarEnabled(false);
                })
                .build();

        filterScroll.setVisibility(View.GONE);
        // Chips appear in this order, which differs from the numeric category codes mapped in
        // onViewCreated. Checking all here happens before onViewCreated attaches the change
        // listener, so it doesn't start a filter.
        filterGroup = new ViewBuilder<>(
                new FilterGroup(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 12F))
                .padding(TypedValue.COMPLEX_UNIT_DIP, 2)
                .apply(group -> {
                    List<FilterGroup.Filter> list = new ArrayList<>();
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_all,
                            getString(ResourceIds.filter_all)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_document,
                            getString(ResourceIds.filter_document)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_archive,
                            getString(ResourceIds.filter_archive)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_apk,
                            getString(ResourceIds.filter_apk)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_image,
                            getString(ResourceIds.filter_image)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_video,
                            getString(ResourceIds.filter_video)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_audio,
                            getString(ResourceIds.filter_audio)
                    ));
                    list.add(new FilterGroup.Filter(
                            IdRes.filter_other,
                            getString(ResourceIds.filter_other)
                    ));
                    group.setFilters(list);
                    group.check(IdRes.filter_all);
                })
                .build();

        // Zero height with weight 1 lets the list fill the space left between the chip row and the
        // action bar.
        recyclerContainer = new ViewBuilder<>(
                new FrameLayout(requireContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0))
                .weight(1F)
                .build();

        recyclerView = new ViewBuilder<>(
                new ThemedContext(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .id(android.R.id.list)
                .apply(view -> {
                    ViewStyles.applyFastScroll(view);
                    ViewStyles.disableOverScrollGlow(view);
                })
                .build();

        // Uses the same zero height and weight as the list container; updateSearchVisibility keeps
        // only one of the two visible.
        emptyView = new ViewBuilder<>(
                new TextView(requireContext()),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0))
                .weight(1)
                .apply(text -> {
                    ViewStyles.setEmptyPlaceholder(text);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizes.secondary(requireContext()));
                    text.setTextColor(ColorUtils.resolveColor(requireContext(), ColorRes.empty_text));
                    text.setGravity(Gravity.CENTER);
                    text.setVisibility(View.GONE);
                })
                .build();

        actionBar = new ViewBuilder<>(
                new TabBar(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .gravity(Gravity.BOTTOM)
                .apply(bar -> {
                    // Select all and delete start hidden, and delete also starts disabled.
                    // refreshActionItems and onCountChanged change them later.
                    addItem = new TabBar.Tab(IdRes.action_add, getString(ResourceIds.add_download));
                    selectAllItem = new TabBar.Tab(IdRes.action_select_all, getString(ResourceIds.select_all));
                    selectAllItem.setHidden(true);
                    deleteItem = new TabBar.Tab(IdRes.action_delete, getString(ResourceIds.delete));
                    deleteItem.setHighlighted(true);
                    deleteItem.setDisabled(true);
                    deleteItem.setHidden(true);
                    selectToggleItem = new TabBar.Tab(IdRes.action_select, getString(ResourceIds.select));
                    bar.addLeftTab(addItem);
                    bar.addLeftTab(selectAllItem);
                    bar.addLeftTab(deleteItem);
                    bar.addRightTab(selectToggleItem);
                })
                .build();

        LinearLayout root = new ViewBuilder<>(
                new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(layout -> layout.setOrientation(LinearLayout.VERTICAL))
                .build();
        // Views are added top to bottom in display order. The chip group goes inside its scroll
        // view, so the chips can scroll sideways.
        root.addView(searchEdit);
        filterScroll.addView(filterGroup);
        root.addView(filterScroll);
        recyclerContainer.addView(recyclerView);
        root.addView(recyclerContainer);
        root.addView(emptyView);
        root.addView(actionBar);
        return root;
    }

    @Override
    public void onHeaderActionCreated(TitleBar b) {
        super.onHeaderActionCreated(b);
        ToolbarTitle.bindTitle(b, getString(ResourceIds.downloads));
    }

    /**
     * Runs for the copy link menu item. It copies the URL with a toast and ignores tasks without a
     * URL.
     */
    public final void showTaskUrl(int position) {
        DownloadInfo task = (DownloadInfo) taskAdapter.getItem(position);
        if (task.getUrl() == null || task.getUrl().isEmpty()) return;
        UiUtils.copyTextWithToast(requireContext(), task.getUrl(), getString(ResourceIds.link_copied));
    }

    /**
     * Runs on the io scheduler from both delete paths. Only when the store reports the id present
     * does it delete the record by URL, optionally delete the file, and cancel the notification.
     * The return value tells callers whether to drop the row.
     */
    public final boolean removeTask(DownloadInfo info, boolean deleteFile) {
        boolean found = downloadManager.isPresent(info.getId());
        if (found) {
            DownloadRecordStore.getInstance(requireContext()).deleteByUrl(info.getUrl());
            if (deleteFile) {
                UriFiles.deleteFile(requireContext(), info.getFileUri());
            }
            DownloadNotifier downloadNotifier = DownloadNotifier.getInstance(requireContext());
            // Posting through the RecyclerView runs the cancel on the main thread, even though
            // this method runs on a background thread.
            recyclerView.post(() -> downloadNotifier.cancelNotification(info.getId()));
        }
        return found;
    }

    /**
     * Linear search of the filtered list. Returns -1 when the task is filtered out or not loaded.
     */
    public final int indexOfTaskId(long taskId) {
        List items = taskAdapter.getItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (((DownloadInfo) items.get(i)).getId() == taskId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Posted so that it runs after layout. The captured view and delegate are compared with the
     * fields first, so a run posted by a destroyed view does nothing. It activates the delegate
     * and rebinds only the visible rows with payload 2; for example, visible rows 3 to 7 give a
     * range of 5 starting at 3.
     */
    public final void refreshVisibleItems() {
        RecyclerView view = recyclerView;
        DownloadTaskViewDelegate delegate = taskDelegate;

        view.post(() -> {
            if (recyclerView != view) return;
            if (taskDelegate != delegate) return;
            if (!view.isAttachedToWindow()) return;

            delegate.setActive(true);
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) return;

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            if (firstVisible == -1 || lastVisible < firstVisible) return;

            listAdapter.notifyItemRangeChanged(
                    firstVisible,
                    (lastVisible - firstVisible) + 1,
                    2
            );
        });
    }

    /**
     * Checks the category first, then the search text. The suffix after the last dot is
     * lower-cased and mapped to a MIME type. A title with no dot or a leading dot keeps empty
     * strings and falls into category 8. The search is a case-sensitive substring test on the
     * title, and an empty query matches everything.
     */
    public final boolean matchesFilter(DownloadInfo item, String query, int filterCode) {
        if (filterCode != 0) {
            String extension = "";
            String mimeType = "";
            int dotIndex = item.getTitle().lastIndexOf('.');
            if (dotIndex > 0) {
                extension = item.getTitle().substring(dotIndex + 1).toLowerCase(Locale.ROOT);
                mimeType = MimeTypes.getMimeType(extension, "");
            }
            if (filterCode != getCategoryCode(extension, mimeType)) return false;
        }
        return query == null || query.isEmpty() || item.getTitle() == null || item.getTitle().contains(query);
    }

    /**
     * MIME prefixes win over the suffix lists: audio, video and image come first, then apk or
     * xapk, then a text/ type or the document list, then the archive list, and otherwise 8. The
     * commas make the list test match whole entries only: "pdf" becomes ",pdf," and matches, while
     * "df" becomes ",df," and doesn't. For example, "report.docx" gives 6 unless its type starts
     * with audio/, video/ or image/.
     */
    public final int getCategoryCode(String ext, String type) {
        if (TextUtils.isEmpty(ext) && TextUtils.isEmpty(type)) return 8;
        if (type.startsWith("audio/")) return 1;
        if (type.startsWith("video/")) return 2;
        if (type.startsWith("image/")) return 7;
        if (ext.equals("apk") || ext.equals("xapk")) return 3;
        if (type.startsWith("text/") || !ext.isEmpty() && ",mht,docx,doc,xml,xul,xls,xlsx,json,jsonld,epub,js,pdf,ppt,pptx,ts,azw,rtf,odp,ods,odt,sh,php,py,".contains("," + ext + ",")) {
            return 6;
        }
        // An empty suffix, or one missing from the archive list, gives 8; "gz" or "7z" gives 5
        // when no earlier rule matched.
        return (ext.isEmpty() || !",zip,rar,gz,7z,tar,gtar,bz,bz2,xz,lzma,z,arj,cab,lzh,iso,jar,ace,tgz,".contains("," + ext + ",")) ? 8 : 5;
    }

    @Override
    public boolean canHandleBack() {
        return !selectionManager.isSelectionMode();
    }

    /**
     * Translates taskAdapter's list changes into listAdapter notifications and keeps
     * sectionHelper, itemCount and the empty or search state in step. It must be installed before
     * the first taskAdapter.setItems.
     */
    public final void setupDataObserver() {
        final DownloadTaskAdapterListener observer = new DownloadTaskAdapterListener() {
            @Override
            public void onItemInserted(int index, Object item) {
                handleInserted(index, (DownloadInfo) item);
            }

            @Override
            public void onItemChanged(int index, Object item, Object payload) {
                handleChanged(index, (DownloadInfo) item, payload);
            }

            @Override
            public void onItemsSet(List items) {
                // Timestamps are scaled by 1000 here and in handleInserted. Both sites must scale
                // the same way, or inserted boundaries won't match loaded ones.
                sectionHelper.setItems(items, item -> ((DownloadInfo) item).getTimestamp() * 1000L);
                listAdapter.notifyDataSetChanged();
                updateSearchVisibility(items.isEmpty());
            }

            @Override
            public void onItemRemoved(int index, Object item) {
                handleRemoved(index, (DownloadInfo) item);
            }
            
            void handleInserted(int position, DownloadInfo item) {
                // An insert adds to the unfiltered total and means the list is not empty.
                itemCount++;
                sectionHelper.addTimestamp(item.getTimestamp() * 1000L);
                listAdapter.notifyItemInserted(position);
                updateSearchVisibility(false);
            }

            void handleRemoved(int index, DownloadInfo item) {
                itemCount--;
                // The header is read before removeSection changes the bookkeeping. If the removed
                // row started a section, the row above it is rebound with payload FALSE.
                SectionHeader prevHeader = sectionHelper.getSectionHeader(index);
                sectionHelper.removeSection(index);
                listAdapter.notifyItemRemoved(index);
                
                if (prevHeader.isSectionStart()) {
                    listAdapter.notifyItemChanged(index - 1, Boolean.FALSE);
                }
                // Emptiness is taken from taskAdapter after the removal, because itemCount counts
                // unfiltered downloads.
                updateSearchVisibility(taskAdapter.isEmpty());
            }

            void handleChanged(int index, DownloadInfo item, Object payload) {
                listAdapter.notifyItemChanged(index, payload);
            }
        };
        taskAdapter.setListener(observer);
    }

    /**
     * Captures the query and the chip on the main thread, then reads all records and filters them
     * on the io scheduler. With category 0 and no query, the full list passes through as is. The
     * Pair carries the list to show and the unfiltered total. A result with a stale serial is
     * dropped.
     */
    public final void applyFilter(final boolean keepSelection) {
        final String query = searchEdit.getText().toString().trim();
        final int currentFilter = filterType;
        searchSerial++;
        final long serial = searchSerial;

        Single.fromCallable(() -> {
                    List<DownloadInfo> current = downloadManager.getLocations();
                    if (currentFilter == 0 && query.isEmpty()) {
                        return Pair.create(current, current.size());
                    }
                    List<DownloadInfo> filtered = new ArrayList<>();
                    for (DownloadInfo item : current) {
                        if (matchesFilter(item, query, currentFilter)) {
                            filtered.add(item);
                        }
                    }
                    return Pair.create(filtered, current.size());
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .filter(result -> serial == searchSerial)
                .to(LifecycleProvider.from(this.getViewLifecycleOwner()))
                .subscribe(result -> {
                            List<DownloadInfo> items = (List<DownloadInfo>) ((Pair) result).first;
                            itemCount = (Integer) ((Pair) result).second;
                            // Selection mode ends when the new list is empty. When keepSelection
                            // is true and selection mode survives, the selection is cleared, since
                            // the positions now refer to the new list.
                            selectionManager.setSelectionMode(selectionManager.isSelectionMode() && !items.isEmpty());
                            if (keepSelection && selectionManager.isSelectionMode()) {
                                selectionManager.clearSelection();
                            }
                            taskAdapter.setItems(items);
                        },
                        Logger::logFailure
                );
    }

    /**
     * Below Android N, InputDialogHelper.hasPermission(this, 0) must pass first, and only
     * completed tasks open. A missing file shows a message. With internal true the open-with sheet
     * is shown. Otherwise the method tries a direct open intent, then a chooser. For PDFs on
     * Lollipop and later it then falls back to the in-app viewer before reporting that no app was
     * found.
     */
    public final void openTask(DownloadInfo item, boolean internal) {
        boolean permitted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || InputDialogHelper.hasPermission(this, 0);
        if (!permitted || item == null || !DownloadStatus.isCompleted(item.getStatus())) return;
        if (!UriFiles.exists(requireContext(), item.getFileUri())) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.file_missing);
        } else if (internal) {
            OpenWithFragment.newInstance(item.getFilePath(), item.getMimeType()).show(getChildFragmentManager(), null);
        } else {
            Intent openIntent = IntentUtils.createOpenFileIntent(item);
            boolean success = IntentUtils.startActivitySafely(requireContext(), openIntent);
            if (!success) {
                Intent chooser = Intent.createChooser(IntentUtils.createOpenFileIntent(item), item.getTitle());
                success = IntentUtils.startActivitySafely(requireContext(), chooser);
            }
            if (!success) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "application/pdf".equals(item.getMimeType())) {
                    FragmentUtils.navigate(this, PdfViewerFragment.class, BundleBuilder.create()
                            .putString("pdfPath", item.getFileUri().toString())
                            .putString("pdfName", item.getTitle())
                            .getBundle());
                    return;
                }
                UiUtils.showMessageRes(requireContext(), ResourceIds.no_app_found);
            }
        }
    }

    /**
     * Only completed tasks can be renamed.
     */
    public final void renameTask(int position) {
        final DownloadInfo item = (DownloadInfo) taskAdapter.getItem(position);
        if (!DownloadStatus.isCompleted(item.getStatus())) return;
        
        DialogBuilder.create(requireContext())
                .setTitle(getString(ResourceIds.rename))
                .addInput(1, item.getTitle(), item.getTitle(), InputType.TYPE_CLASS_TEXT)
                .configureInput(1, widget -> {
                    final EditText edit = (EditText) widget;
                    edit.setSelectAllOnFocus(true);
                    // On focus, selects only the base name when the suffix is short, meaning the
                    // dot sits fewer than 7 characters from the end. "photo.jpeg" (length 10, dot
                    // at 5, 10 minus 5 is 5) selects "photo", while "log.backup1" (11 minus 3 is
                    // 8) selects everything.
                    edit.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            String fileName = edit.getText().toString();
                            int dotIndex = fileName.lastIndexOf(".");
                            boolean validExt = dotIndex != -1 && fileName.length() - dotIndex < 7;
                            if (validExt) {
                                edit.setSelection(0, dotIndex);
                            } else {
                                edit.selectAll();
                            }
                        }
                    });
                })
                .setPositiveCallbackRes(android.R.string.ok, (dialog, result) -> {
                    // An empty field, or a name equal to the current title ignoring case, does
                    // nothing.
                    if (ColorUtils.isAnyEmpty(result.edits, 1)) return;
                    String name = result.edits[0];
                    if (item.getTitle().equalsIgnoreCase(name)) return;

                    int dotIndex = name.lastIndexOf('.');
                    // The new MIME type comes from the new name's suffix and defaults to
                    // application/octet-stream.
                    String mime = dotIndex > 0 ? MimeTypes.getMimeType(name.substring(dotIndex + 1), "application/octet-stream") : "application/octet-stream";
                    // Tries an in-place rename first, then creates a file in the task's directory
                    // and moves the content there. RxJava reports a null from this callable as an
                    // error, so a failed move reaches Logger.logFailure and leaves the item
                    // unchanged.
                    Single.fromCallable(() -> {
                                if (UriFiles.renameFile(requireContext(), item.getFileUri(), name)) {
                                    return item.getFileUri();
                                }
                                Uri newUri = UriFiles.createFile(requireContext(), item.getDirectory(), name, mime);
                                return UriFiles.moveUri(requireContext(), item.getFileUri(), newUri) ? newUri : null;
                            })
                            .subscribeOn(AppSchedulers.io())
                            .observeOn(MainThreadSchedulers.getMainScheduler())
                            .to(LifecycleProvider.from(this.getViewLifecycleOwner()))
                            .subscribe(uri -> {
                                // On success the title is read back from the resulting URI and can
                                // differ from the typed name. The record then goes to
                                // downloadManager.isWatching and the row is rebound.
                                item.setTitle(UriFiles.getDisplayName(requireContext(), uri));
                                if (mime != null) {
                                    item.setMimeType(mime);
                                }
                                item.setFileUri(uri);
                                downloadManager.isWatching(item);
                                notifyTaskChanged(item, false);
                            }, Logger::logFailure);
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Needs selection mode and at least one selected row. The checkbox decides file deletion for
     * completed tasks only; files of unfinished tasks are always deleted.
     */
    public final void deleteSelectedTasks() {
        if (!selectionManager.isSelectionMode() || selectionManager.getSelectedCount() <= 0) return;
        
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.delete)
                .setMessageText(getString(ResourceIds.delete_tasks_message, selectionManager.getSelectedCount()))
                .setCheckbox(getString(ResourceIds.delete_file_too), false)
                .setPositiveCallbackRes(android.R.string.ok, (inputWidget, result) -> {
                    Single.fromCallable(() -> {
                                // Reads the positions and runs removeTask on the io scheduler.
                                // Only positions whose record was present are returned, trimmed to
                                // the success count; for example, 3 selected with 2 removed
                                // returns an array of length 2.
                                final int[] selected = selectionManager.getSelectedPositions(true);
                                final int[] successful = new int[selected.length];
                                int successCount = 0;
                                for (int sel : selected) {
                                    DownloadInfo info = (DownloadInfo) taskAdapter.getItem(sel);
                                    if (removeTask(info, !DownloadStatus.isCompleted(info.getStatus()) || result.checked)) {
                                        successful[successCount++] = sel;
                                    }
                                }
                                return Arrays.copyOf(successful, successCount);
                            })
                            .subscribeOn(AppSchedulers.io())
                            .observeOn(MainThreadSchedulers.getMainScheduler())
                            .to(LifecycleProvider.from(this.getViewLifecycleOwner()))
                            .subscribe(arr -> {
                                // Each removeItem shifts the rows after it, so this loop depends
                                // on the order in which getSelectedPositions(true) returned the
                                // positions.
                                for (int pos : arr) {
                                    taskAdapter.removeItem(pos);
                                }
                                // Selection mode ends afterwards, even if some removals failed.
                                selectionManager.setSelectionMode(false);
                            }, Logger::logFailure);
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Unfinished tasks always lose their partial file and get a null checkbox label; completed
     * tasks lose the file only when the box is checked. Once removeTask reports success, the row
     * is removed by the position captured when the menu opened.
     */
    public final void deleteTask(final int position) {
        final DownloadInfo info = (DownloadInfo) taskAdapter.getItem(position);
        boolean completed = DownloadStatus.isCompleted(info.getStatus());
        String label = completed ? getString(ResourceIds.delete_file_too) : null;
        
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.delete)
                .setMessageRes(completed ? ResourceIds.delete_file_message : ResourceIds.delete_task_message)
                .setCheckbox(label, false)
                .setPositiveCallbackRes(android.R.string.ok, (inputWidget, result) -> {
                    final boolean deleteFlag = !completed || result.checked;
                    Single.fromCallable(() -> removeTask(info, deleteFlag))
                            .subscribeOn(AppSchedulers.io())
                            .observeOn(MainThreadSchedulers.getMainScheduler())
                            .to(LifecycleProvider.from(this.getViewLifecycleOwner()))
                            .subscribe(success -> {
                                if (success) {
                                    taskAdapter.removeItem(position);
                                }
                            }, Logger::logFailure);
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void requestDownloadDirAccess(DownloadInfo info) {
        pendingTask = null;
        if (downloadPath.startsWith("content://")) {
            final Uri uri = Uri.parse(downloadPath);
            DialogBuilder.create(requireContext())
                    .setTitle(getString(ResourceIds.folder_access_title))
                    .setMessageText(getString(ResourceIds.folder_access_message))
                    .setPositiveCallbackRes(android.R.string.ok, (d, r) -> {
                        pendingTask = info;
                        try {
                            pickDirLauncher.launch(uri);
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    })
                    .setNegativeButtonRes(android.R.string.cancel, null)
                    .show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            pendingTask = info;
            try {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Creates a task from the typed URL and an optional name, queues it with 8 segments in the
     * current download path, registers it with the store to get an id, and starts it.
     */
    public final void showAddUrlDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.add_download)
                .addInputWithHint(0, "https://", ResourceIds.url_hint, InputType.TYPE_CLASS_TEXT)
                .addInputWithHint(1, "", ResourceIds.file_name_hint, InputType.TYPE_CLASS_TEXT)
                .setPositiveCallbackRes(ResourceIds.download, (w, result) -> {
                    // Both fields are needed to read the URL and the name.
                    if (result.edits == null || result.edits.length < 2) return;
                    
                    String url = result.edits[0];
                    // Rejects URLs that UrlHelper doesn't accept as an http scheme or can't parse.
                    if (!UrlHelper.INSTANCE.isHttpScheme(url) || !UrlHelper.INSTANCE.isParsable(url)) {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.invalid_url);
                        return;
                    }

                    String fileName = URLUtil.guessFileName(Uri.parse(url).getEncodedPath(), null, null);
                    String title = result.edits[1];
                    if (title == null || title.isEmpty()) {
                        title = fileName;
                    }

                    // The MIME type comes from the typed title's suffix, then from the guessed
                    // name's suffix. If neither gives one, the task is flagged as missing its
                    // extension and gets application/octet-stream.
                    String mimeType = getFileExtension(title);
                    if (mimeType == null && !title.equals(fileName)) {
                        mimeType = getFileExtension(fileName);
                    }

                    DownloadInfo task = new DownloadInfo();
                    task.setTitle(title);
                    task.setDirectory(downloadPath);
                    task.setUrl(url);
                    task.setUserCreated(true);
                    task.setStatus(DownloadStatus.QUEUED);
                    boolean extMissing = mimeType == null;
                    task.setExtensionMissing(extMissing);
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    }
                    task.setMimeType(mimeType);
                    task.setSegments(8);
                    // Destination problems end the flow before the store assigns an id: 2 shows an
                    // error, and 3 asks for access and returns.
                    int prepareResult = DownloadUtils.prepareDestination(requireContext(), task, downloadPath);
                    if (prepareResult == 2) {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.destination_error);
                        return;
                    } else if (prepareResult == 3) {
                        requestDownloadDirAccess(task);
                        return;
                    }

                    long id = downloadManager.getId(task);
                    task.setId(id);

                    // A non-positive id from the store stops the flow without starting anything.
                    if (id <= 0L) {
                        return;
                    }

                    DownloadActions.resumeDownload(requireContext(), id);
                    // With the all chip checked, the task is inserted at the top directly.
                    // Otherwise checking all fires the chip listener, which reloads from the store
                    // and picks up the new task.
                    if (filterGroup.getCheckedRadioButtonId() == IdRes.filter_all) {
                        taskAdapter.insertItem(0, task);
                    } else {
                        filterGroup.check(IdRes.filter_all);
                    }
                    recyclerView.scrollToPosition(0);
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Decodes a QR code from small completed images and caches the text by task id. Small means a
     * MIME type starting with image/ and at most 200 × 1024 = 204800 bytes. Out-of-range
     * positions, ids already cached and ineligible tasks return at once.
     */
    public final void loadThumbnail(final int position) {
        if (position < 0 || position >= taskAdapter.getItemCount()) return;

        final DownloadInfo task = (DownloadInfo) taskAdapter.getItem(position);
        if (thumbnailCache.get(task.getId()) != null) return;

        boolean eligible = DownloadStatus.isCompleted(task.getStatus())
                && task.getMimeType() != null
                && task.getSize() <= 200L * 1024L
                && task.getMimeType().startsWith("image/");

        if (!eligible) return;

        final long id = task.getId();
        // Each call gets a new request number; the subscriber compares it with thumbRequestId to
        // tell whether a newer decode has started since.
        final int request = ++thumbRequestId;
        
        // The stream is closed by try-with-resources and the bitmap is recycled in finally. An
        // image that can't be decoded, or one without a code, caches an empty string, so it isn't
        // decoded again and the menu adds no scan item.
        Single.fromCallable(() -> {
                    try (InputStream stream = requireContext().getContentResolver().openInputStream(task.getFileUri())) {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        if (bitmap == null) return "";
                        try {
                            return StringUtils.defaultEmptyString(QrCodeUtils.decodeQrCode(bitmap));
                        } finally {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(this.getViewLifecycleOwner()))
                .subscribe(result -> {
                    // The result is cached even when a newer request exists. The menu is refreshed
                    // only for a non-empty result from the newest request, while the tracked
                    // dialog is showing and the row's view is laid out; showTaskMenu then updates
                    // that dialog in place.
                    thumbnailCache.put(id, result);
                    DialogBuilder dialog = null;
                    if (menuDialogRef != null) {
                        dialog = (DialogBuilder) menuDialogRef.get();
                    }
                    
                    if (result.isEmpty() || thumbRequestId != request || dialog == null || !dialog.isShowing()) return;
                    
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    View view = layoutManager == null ? null : layoutManager.findViewByPosition(position);
                    if (view == null) return;
                    showTaskMenu(view, position);
                }, Logger::logError);
    }

    /**
     * After confirmation, an existing file is deleted first. If deletion fails but the task's
     * folder differs from the current download path, the task moves to the current path and the
     * retry goes ahead; if it fails in the same folder, nothing happens.
     */
    public final void retryTask(final int position) {
        final DownloadInfo item = (DownloadInfo) taskAdapter.getItem(position);
        
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.redownload)
                .setMessageText(getString(ResourceIds.redownload_message, item.getTitle()))
                .setPositiveCallbackRes(android.R.string.ok, (inputWidget, result) -> {
                    boolean canRetry = true;
                    if (UriFiles.exists(requireContext(), item.getFileUri())) {
                        canRetry = UriFiles.deleteFile(requireContext(), item.getFileUri());
                        if (!canRetry && !downloadPath.equals(item.getDirectory())) {
                            item.setDirectory(downloadPath);
                            canRetry = true;
                        }
                    }
                    if (!canRetry) return;
                    // Handles the destination the same way as the other paths: 2 shows an error
                    // and 3 asks for access. Otherwise the record goes to
                    // downloadManager.isWatching and the download restarts through
                    // DownloadActions.redownload.
                    int prepareResult = DownloadUtils.prepareDestination(requireContext(), item, downloadPath);
                    if (prepareResult == 2) {
                        UiUtils.showMessageRes(requireContext(), ResourceIds.destination_error);
                        return;
                    } else if (prepareResult == 3) {
                        requestDownloadDirAccess(item);
                        return;
                    }

                    downloadManager.isWatching(item);
                    DownloadActions.redownload(requireContext(), item.getId());
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs after a permission grant or a folder pick. Result 2 shows an error and result 3
     * returns, and both keep pendingTask set. Any other result resumes the task, after
     * downloadManager.isWatching when the result is 1, and then clears pendingTask.
     */
    public final void retryPendingTask() {
        if (pendingTask == null) return;

        int result = DownloadUtils.prepareDestination(requireContext(), pendingTask, downloadPath);
        if (result == 2) {
            UiUtils.showMessageRes(requireContext(), ResourceIds.destination_error);
        } else if (result != 3) {
            if (result == 1) {
                downloadManager.isWatching(pendingTask);
            }
            DownloadActions.resumeDownload(requireContext(), pendingTask.getId());
            pendingTask = null;
        }
    }
}

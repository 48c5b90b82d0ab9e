/*
 * Dialog for browsing bookmark folders one level at a time and picking a bookmark. loadFolder
 * reads a folder, its child folders and its bookmarks on the io scheduler, prepends a ".." entry
 * when the folder is not the root, then sorts and shows the list. Tapping a folder calls
 * loadFolder again; tapping a bookmark stores a FolderSelection and dismisses, after which
 * onDismiss posts it as the "result" fragment result. The current folder and scroll position are
 * written to BundleCache on pause and read back only by an instance made with newRestoredInstance.
 * The open button caches the position with BookmarkFragment and opens TabsFragment.
 */
package app.bookmark.edit;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import app.ui2.BaseDialogFragment;
import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import app.bookmark2.BookmarkComparator;
import app.bookmark2.BookmarkData;
import app.bookmark2.BookmarkFragment;
import app.ui6.BundleCache;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;
import unnamed.Pair2;
import app.di.AppAccessor;
import ui.list.ItemLayout;
import ui.list.ItemViewHolder;
import logging.Logger;
import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.lifecycle.LifecycleProvider;
import app.selection.FolderSelection;
import app.selection.FolderSelectionBundle;
import app.skin.SkinDrawables;
import app.tabs.TabsFragment;
import ui.TextViewUtils;
import app.util.FaviconUtils;
import app.util.ViewStyles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 书签选择对话框
 * 用于逐级浏览书签文件夹并选择一个书签
 */
public class FolderPickerDialog extends BaseDialogFragment {

    // 返回键：打开列表首项（“..”上级目录）
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        // The callback starts disabled and is registered against the view lifecycle. loadFolder
        // enables it only when the shown folder is not the root, which is also when the ".." row
        // is added, so index 0 is expected to hold that row after sorting.
        @Override
        public void handleOnBackPressed() {
            BookmarkData item = (BookmarkData) adapter.getItems().get(0);
            loadFolder(item.getId());
        }
    };

    public TextView titleView;
    public TextView emptyView;
    public RecyclerView recyclerView;
    /**
     * Built once in onViewCreated from the preferred sort mode; updateItems uses it to sort.
     */
    public BookmarkComparator comparator;
    public MultiTypeAdapter adapter;
    /**
     * Id of the folder on screen, null until the first load finishes. openRecordContainer and
     * saveScrollState do nothing while it is null.
     */
    public String folderPath;

    // 状态恢复相关字段
    public boolean restoring;
    /**
     * First visible index and its top offset read from BundleCache; loadFolder applies them once,
     * while restoring is true.
     */
    public int savedPosition;
    public int savedOffset;

    public FolderPickerDialog() {
    }

    /**
     * Creates a dialog that reopens the folder and scroll position last saved by saveScrollState,
     * instead of taking a folder argument.
     */
    public static FolderPickerDialog newRestoredInstance() {
        Bundle bundle = new Bundle();
        FolderPickerDialog dialog = new FolderPickerDialog();
        bundle.putBoolean("restore_state", true);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A null or missing folder argument is read as the empty string, which opens the root.
     */
    public static FolderPickerDialog newInstance(String folder) {
        Bundle bundle = new Bundle();
        FolderPickerDialog dialog = new FolderPickerDialog();
        bundle.putString("folder", folder);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 保存当前滚动状态
     */
    private void saveScrollState() {
        // Skipped before the first load finishes or before the list exists.
        if (folderPath == null || recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        // Uses the same key that onViewCreated reads when restoring; the entry carries
        // setExpiry(180).
        BundleCache.CacheEntryBuilder builder = BundleCache.builder()
                .setKey("BOOKMARK_DIALOG_CACHE")
                .setExpiry(180)
                .addString("folder", folderPath);

        // 保存滚动状态
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Position and offset come from the first attached child. With no children only the folder
        // is saved, and a later restore falls back to position 0 and offset 0.
        View currentFirstView = layoutManager.getChildAt(0);
        if (currentFirstView != null) {
            int position = layoutManager.getPosition(currentFirstView);
            int offset = currentFirstView.getTop();
            builder.addInt("position", position)
                    .addInt("offset", offset);
        }

        builder.save();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.dialog_folder_picker, container, false);
    }

    @Override
    public void onPause() {
        // Saved on every pause, before the base class runs.
        saveScrollState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the smaller of 4/5 of the shorter screen side and 450 dp; height is the smaller
        // of that same 4/5 and 600 dp. For example, a 1000 px short side at 3 px per dp gives 800
        // x 800, because 1350 and 1800 px both exceed 800.
        int screenQuarter = Math.min(ViewUtils.getMinScreenSize(requireContext()) * 4 / 5, ViewUtils.dpToPx(requireContext(), 450));
        int screenThreeQuarters = Math.min(ViewUtils.getMinScreenSize(requireContext()) * 4 / 5, ViewUtils.dpToPx(requireContext(), 600));
        // Sizes are computed before this check but only applied when a window exists.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().getWindow().setLayout(screenQuarter, screenThreeQuarters);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((androidx.activity.ComponentDialog) requireDialog()).getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        titleView = view.findViewById(Ids.folder_title);
        TextViewUtils.applyDefaultTypeface(titleView);

        ImageView gotoView = view.findViewById(Ids.open_bookmarks);
        gotoView.setImageDrawable(SkinDrawables.getDrawable(requireContext(), Drawables.ic_open_bookmarks, Strings.skin_open_bookmarks));
        // Leaves the picker for the bookmarks screen; see openRecordContainer.
        gotoView.setOnClickListener(v -> openRecordContainer());

        emptyView = view.findViewById(Ids.empty_view);
        ViewStyles.setEmptyPlaceholder(emptyView);
        TextViewUtils.applyDefaultTypeface(emptyView);

        RecyclerView recyclerView = view.findViewById(android.R.id.list);
        this.recyclerView = recyclerView;
        ViewStyles.disableOverScrollGlow(recyclerView);
        ViewStyles.addDividerDecoration(recyclerView);

        // The adapter starts empty; loadFolder fills it through updateItems.
        List<BookmarkData> items = new ArrayList<>();
        adapter = new MultiTypeAdapter(items);
        // A single binder serves both folders and bookmarks. The two default icons are loaded and
        // tinted on first use and then shared by later rows.
        ItemBinder binder = new ItemCallbacks() {
            private Drawable folderIcon;
            private Drawable bookmarkIcon;

            @Override
            public View createItemView(ViewGroup parent) {
                View itemView = ItemLayout.getInstance().inflate(parent);
                DrawableTextView titleView = itemView.findViewById(ItemLayout.TEXT_ID);
                titleView.setDrawableTint(0);
                int padding = ViewUtils.dpToPx(requireContext(), 16);
                int paddingVertical = ViewUtils.dpToPx(requireContext(), 12);
                titleView.setPadding(padding, paddingVertical, padding, paddingVertical);
                TextViewUtils.applyDefaultTypeface(titleView);
                return itemView;
            }

            @Override
            public void bindItem(ItemViewHolder holder, Object item, int position) {
                BookmarkData data = (BookmarkData) item;
                DrawableTextView title = (DrawableTextView) holder.itemView.findViewById(ItemLayout.TEXT_ID);
                Drawable icon = null;
                // Folder rows, including "..", use the shared folder icon.
                if (data.getBookmarkFolder() != null) {
                    if (folderIcon == null) {
                        folderIcon = SkinDrawables.getDrawable(requireContext(), Drawables.ic_folder, Strings.skin_folder);
                        DrawableUtils.tint(folderIcon, ColorUtils.getColor(requireContext(), Colors.icon_tint));
                    }

                    icon = folderIcon;
                } else if (data.getBookmarkItem() != null) {
                    // A favicon file is used when it exists, tinted by FaviconUtils.applyTint;
                    // otherwise the row gets the shared bookmark icon.
                    String filename = FaviconUtils.getFaviconPath(requireContext(), data.getBookmarkItem().getUrl());

                    if (filename != null && !filename.isEmpty() && new File(filename).exists()) {
                        icon = Drawable.createFromPath(filename);
                        icon = FaviconUtils.applyTint(icon);
                    } else {
                        if (bookmarkIcon == null) {
                            bookmarkIcon = SkinDrawables.getDrawable(requireContext(), Drawables.ic_bookmark, Strings.skin_bookmark);
                            DrawableUtils.tint(bookmarkIcon, ColorUtils.getColor(requireContext(), Colors.icon_tint));
                        }

                        icon = bookmarkIcon;
                    }
                }

                androidx.core.widget.TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(title, icon, null, null, null);
                // Titles longer than 256 characters are shortened by ellipsizeString.
                title.setText(StringUtils.ellipsizeString(data.getTitle(), 256));
            }
        };
        binder.setOnItemClickListener((view1, position, item) -> {
            BookmarkData data = (BookmarkData) item;
            // Folder rows, including "..", navigate inside the dialog; a bookmark row ends the
            // dialog with its URL as the selection.
            if (data.getBookmarkFolder() != null) {
                loadFolder(data.getBookmarkFolder().getId());
            } else if (data.getBookmarkItem() != null) {
                // 点击书签项目时，记录所选书签并关闭对话框
                selectedFolder = new FolderSelection(data.getBookmarkItem().getUrl(), 0);
                dismiss();
            }
        });
        adapter.register(BookmarkData.class, binder);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The sort order is read once per view; the comparator is not rebuilt while the dialog
        // stays open.
        comparator = BookmarkComparator.forSortMode(AppAccessor.getPreferences().getBookmarkSortMode());


        // Folder to open: the cached one when restoring, otherwise the folder argument, otherwise
        // the root ("").
        String folder = "";
        if (getArguments() != null && getArguments().getBoolean("restore_state", false)) {
            Bundle bundle = BundleCache.getInstance().get("BOOKMARK_DIALOG_CACHE");
            // With no cache entry, folder stays "" and restoring stays false, so the root opens at
            // the top.
            if (bundle != null) {
                folder = bundle.getString("folder", "");
                this.savedPosition = bundle.getInt("position", 0);
                this.savedOffset = bundle.getInt("offset", 0);
                this.restoring = true;
            }
        } else if (getArguments() != null) {
            folder = getArguments().getString("folder", "");
        }

        loadFolder(folder);
    }

    /**
     * Set only by a bookmark click; it stays null when the dialog is closed any other way.
     */
    public FolderSelection selectedFolder;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A result is posted only when a bookmark was picked: a one-element list under the key
        // "result" on the activity's fragment manager.
        if (selectedFolder != null) {
            List<FolderSelection> result = new ArrayList<>();
            result.add(selectedFolder);
            getActivity().getSupportFragmentManager().setFragmentResult("result", FolderSelectionBundle.toBundle(result));
        }
        super.onDismiss(dialog);
    }


    public final void loadFolder(String folder) {
        // Null is treated as the root id "".
        if (folder == null) {
            folder = "";
        }

        String finalFolder = folder;
        ((autodispose2.ObservableSubscribeProxy) io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                    BookmarkRepository bookmarkRepository = AppAccessor.getSearchEngine();
                    BookmarkFolder bookmarkFolder = bookmarkRepository.getFolder(finalFolder);
                    // An id that does not resolve falls back to BookmarkFolder.empty().
                    if (bookmarkFolder == null) {
                        bookmarkFolder = BookmarkFolder.empty();
                    }
                    List<BookmarkData> list = new ArrayList<>();
                    // Non-root folders get a ".." row pointing at their parent. The title is set
                    // on the result of copyOf, not on the folder getFolder returned. A missing
                    // parent becomes a folder with id "", which leads back to the root.
                    if (!BookmarkFolder.isEmptyId(bookmarkFolder.getId())) {
                        BookmarkFolder parent = BookmarkFolder.copyOf(bookmarkRepository.getFolder(bookmarkFolder.getParentFolderId()));
                        if (parent == null) {
                            parent = BookmarkFolder.createWithId("", null);
                        }

                        parent.setTitle("..");
                        BookmarkData parentData = new BookmarkData(parent);
                        parentData.setImmutable(true);
                        list.add(parentData);
                    }

                    // Child folders are added before bookmarks, but updateItems re-sorts the whole
                    // list with the comparator.
                    List<BookmarkFolder> folders = bookmarkRepository.getChildFolders(bookmarkFolder.getId());
                    for (BookmarkFolder folder1 : folders) {
                        BookmarkData data = new BookmarkData(folder1);
                        list.add(data);
                    }

                    List<BookmarkItem> items = bookmarkRepository.getItemsInFolder(bookmarkFolder.getId());
                    for (BookmarkItem item : items) {
                        BookmarkData data = new BookmarkData(item);
                        list.add(data);
                    }

                    return Pair2.of(bookmarkFolder, list);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.from(getViewLifecycleOwner())))
                .subscribe(result -> {
                    Pair2 pair = (Pair2) result;
                    BookmarkFolder current = (BookmarkFolder) pair.first;
                    // The back callback is re-evaluated only when the folder changes, and it stays
                    // off at the root, where no ".." row exists.
                    if (folderPath == null || !folderPath.equals(current.getId())) {
                        backCallback.setEnabled(!BookmarkFolder.isEmptyId(current.getId()));
                    }
                    folderPath = current.getId();

                    String folderTitle;
                    // The root shows the generic bookmarks title; a blank folder title shows the
                    // untitled string.
                    if (BookmarkFolder.isEmptyId(current.getId())) {
                        folderTitle = getString(Strings.bookmarks);
                    } else {
                        folderTitle = current.getTitle();
                        if (folderTitle == null || folderTitle.trim().isEmpty()) {
                            folderTitle = getString(Strings.untitled);
                        }
                    }

                    titleView.setText(folderTitle);
                    updateItems((List<BookmarkData>) pair.second);
                    
                    // 如果正在恢复状态，尝试恢复滚动位置
                    if (restoring) {
                        restoring = false; // 只恢复一次
                        // Applied only when the loaded folder has the requested id; a cached id
                        // that no longer resolves loads a different id, and the list stays at the
                        // top.
                        if (finalFolder.equals(folderPath)) {
                            int itemCount = adapter.getItemCount();
                            if (itemCount > 0) {
                                // 确保位置在有效范围内
                                int targetPosition = Math.min(savedPosition, itemCount - 1);
                                int targetOffset = savedOffset;
                                
                                // 使用LinearLayoutManager恢复精确位置
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // Clamping example: savedPosition 30 with 12 items scrolls to
                                // index 11 with the saved pixel offset, and Math.max keeps the
                                // index at 0 or above.
                                layoutManager.scrollToPositionWithOffset(Math.max(targetPosition, 0), targetOffset);
                            }
                        }
                    }
                }, throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Does nothing before the first load. Otherwise it records the first visible row and its
     * offset for the current folder with BookmarkFragment. It then closes this dialog and opens
     * TabsFragment from the parent fragment, which is read before dismiss.
     */
    public final void openRecordContainer() {
        if (folderPath == null) {
            return;
        }

        int position = 0;
        int offset = 0;
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            View currentFirstView = layoutManager.getChildAt(0);
            if (currentFirstView != null) {
                position = layoutManager.getPosition(currentFirstView);
                offset = currentFirstView.getTop();
            }
        }

        BookmarkFragment.cacheFolderPosition(folderPath, position, offset);

        Fragment fragment = getParentFragment();
        dismiss();

        FragmentUtils.open(fragment, TabsFragment.class,
                TabsFragment.newArguments(true, 1),
                "RecordContainerFragment");
    }

    public final void updateItems(List<BookmarkData> list) {
        // Sorts in place, so the list passed in is reordered.
        Collections.sort(list, comparator);

        adapter.setItems(list);
        // Each call replaces the whole list, so the adapter is refreshed in full.
        adapter.notifyDataSetChanged();

        // Only the root can be empty here, because every other folder always holds the ".." row;
        // an empty root shows the placeholder instead of the list.
        boolean isEmpty = list.isEmpty();
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}

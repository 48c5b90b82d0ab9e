/*
 * Lets the user browse bookmark folders in a dialog and pick one link. Each loadFolder call reads
 * from the bookmark repository: the folder, a ".." parent entry, its subfolders and its items. The
 * result handler then updates currentFolder, the title text and the sorted list. Clicking a folder
 * row loads that folder; clicking a link row stores it in selectedItem and calls W2, and onDismiss
 * posts it under "result". M1 writes the folder and scroll position to the "BOOKMARK_DIALOG_CACHE"
 * store. V1 reads them back when the instance was made with the restore flag, and the first load
 * result applies the saved scroll.
 */
package unnamed;

import app.di.AppAccessor;
import app.resources.ids.IdRes;
import app.resources.ids.DrawableIds;
import logging.Logger;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.DrawableUtils;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class FolderPickerDialog extends AdaptiveDialogFragment {
  /**
   * Key under which onDismiss posts the bundle holding the picked link.
   */
  private static final String FRAGMENT_TAG_RESULT = "result";
  /**
   * Argument set only by newRestoredInstance. When it is true, V1 takes the folder and scroll from
   * the cache instead of from the "folder" argument.
   */
  private static final String RESTORE_STATE_KEY = "restore_state";

  public TextView emptyView;
  public TextView pathView;
  public MultiTypeAdapter adapter;
  public ItemComparator comparator;

  public RecyclerView recyclerView;

  /**
   * Id of the folder being shown, null until the first folder is loaded.
   */
  public String currentFolder;
  /**
   * The adapter position and the top pixel offset of the first visible row, as read from the
   * cache. They are used at most once, while restorePending is set.
   */
  public int savedPosition;
  public int savedOffset;
  /**
   * Set only when a cached bundle was found. The first load result clears it whether or not the
   * scroll was applied.
   */
  public boolean restorePending;
  /**
   * Stays null until a link row is clicked. A non-null value makes onDismiss post a result.
   */
  public PickedLink selectedItem;

  /**
   * Starts disabled. loadFolder enables it when the shown folder changes to a non-root folder and
   * disables it when the folder changes to the root.
   */
  public final BackPressCallback folderObserver = new BackPressCallback(false) {
    @Override
    public void handleOnBackPressed() {
      // Go up using the ".." entry at the top of the list.
      BookmarkData topItem = (BookmarkData) adapter.getItems().get(0);
      loadFolder(topItem.getId());
    }
  };

  public FolderPickerDialog() {
    super();
  }

  /**
   * Creates an instance of this fragment that will restore last folder from cache store.
   */
  public static FolderPickerDialog newRestoredInstance() {
    Bundle args = new Bundle();
    FolderPickerDialog dialog = new FolderPickerDialog();
    args.putBoolean(RESTORE_STATE_KEY, true);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Creates an instance of this fragment that will open specified folder.
   */
  public static FolderPickerDialog newInstance(String folder) {
    Bundle args = new Bundle();
    FolderPickerDialog dialog = new FolderPickerDialog();
    // V1 reads this argument with "" as the default. Any id that findFolder does not find falls
    // back to the root folder.
    args.putString("folder", folder);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(ResourceIds6.folderDialogLayout, container, false);
  }

  @Override
  public void onPause() {
    // State is saved only after a folder has been shown and the list has a layout manager.
    if (currentFolder != null && (recyclerView != null) && (recyclerView.getLayoutManager() != null)) {
      // Save scroll position for current folder.
      CacheStore.CacheBuilder builder = CacheStore.edit().name("BOOKMARK_DIALOG_CACHE")
          .expiresIn(180)
          .putString("folder", currentFolder);

      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      View topView = layoutManager.getChildAt(0);
      // With no visible row, only the folder is stored, so a later restore uses the position and
      // offset defaults of 0.
      if (topView != null) {
        builder.putInt("position", layoutManager.getPosition(topView))
            .putInt("offset", topView.getTop());
      }
      builder.save();
    }
    super.onPause();
  }

  public void onResume() {
    super.onResume();
    // Limit the dialog to 4/5 of the screen, and to at most 450 x 600 dp.
    int width = Math.min(
        (4 * ViewUtils.getShortestSide(requireContext())) / 5,
        ViewUtils.dpToPx(requireContext(), 450));
    int height = Math.min(
        (4 * ViewUtils.getShortestSide(requireContext())) / 5,
        ViewUtils.dpToPx(requireContext(), 600));
    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().setLayout(width, height);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((BackDispatchingDialog) requireDialog()).getBackDispatcher().addCallback(getViewLifecycleOwner(), folderObserver);
    pathView = (TextView) view.findViewById(IdRes.title);
    TextViewUtils.applyTypefaceStyle(pathView);

    // Button that opens the records screen.
    ImageView tabDialogX = (ImageView) view.findViewById(IdRes.recordsButton);
    tabDialogX.setImageDrawable(
        SkinDrawables.getDrawable(requireContext(), DrawableIds.recordsIcon, Icon.recordsLabel));
    tabDialogX.setOnClickListener(v -> openRecordEntries());

    emptyView = (TextView) view.findViewById(IdRes.empty);
    ViewStyles.setPlaceholderText(emptyView);
    TextViewUtils.applyTypefaceStyle(emptyView);

    recyclerView = view.findViewById(android.R.id.list);
    ViewStyles.disableOverscroll(recyclerView);
    ViewStyles.addDivider(recyclerView);

    adapter = new MultiTypeAdapter(new ArrayList<>());
    // The icons are built lazily on the first row that needs them, then cached in these fields and
    // reused for every later row.
    ClickableAdapter<BookmarkData> concreteAdapter = new ClickableAdapter<BookmarkData>() {
      private Drawable folderIcon;
      private Drawable itemIcon;

      @Override
      public void bindItem(BaseViewHolder viewHolder, BookmarkData item, int position) {

        DrawableSizedTextView textView = (DrawableSizedTextView) viewHolder.itemView
            .findViewById(ViewFactory.textViewId);
        Drawable drawable = null;

        // Folder rows get the tinted folder icon. A link row gets its favicon file if that file
        // exists on disk, and the tinted page icon otherwise. Rows that are neither get no
        // drawable.
        if (item.getBookmarkFolder() != null) {
          if (folderIcon == null) {
            folderIcon = SkinDrawables.getDrawable(requireContext(), DrawableIds.folderIcon, Icon.folderLabel);
            DrawableUtils.setTint(
                folderIcon, ColorUtils2.resolveColor(requireContext(), ThemeAttrs.iconTint));
          }
          drawable = folderIcon;
        } else if (item.getBookmarkItem() != null) {
          String faviconPath = FaviconUtils
                  .getFaviconPath(requireContext(), item.getBookmarkItem().getUrl());
          if (faviconPath != null && !faviconPath.isEmpty() &&
                  new File(faviconPath).exists()) {
            drawable = FaviconUtils.applyColorFilter(Drawable.createFromPath(faviconPath));
          } else {
            if (itemIcon == null) {
              itemIcon = SkinDrawables.getDrawable(requireContext(), DrawableIds.pageIcon, Icon.pageLabel);
              DrawableUtils.setTint(itemIcon,
              ColorUtils2.resolveColor(requireContext(), ThemeAttrs.iconTint));
            }
            drawable = itemIcon;
          }
        }

        TextViewHelper.setRelativeCompoundDrawables(textView, drawable, null, null, null);
        textView.setText(StringUtils.truncate(item.getUrl(), 256));
      }

      @Override
      public View createItemView(ViewGroup parent) {
        View view = ViewFactory.getInstance()
            .create(parent);
        DrawableSizedTextView textView = view.findViewById(ViewFactory.textViewId);
        textView.setDrawableTint(Color.TRANSPARENT);
        int horizontalPadding = ViewUtils.dpToPx(requireContext(), 16);
        int verticalPadding = ViewUtils.dpToPx(requireContext(), 12);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
            verticalPadding);
        TextViewUtils.applyTypefaceStyle(textView);
        return view;
      }
    };
    concreteAdapter.setClickListener((view1, position, item) -> {
      if (item.getBookmarkFolder() != null) {
        loadFolder(item.getBookmarkFolder().getId());
      } else if (item.getBookmarkItem() != null) {
        selectedItem = new PickedLink(item.getBookmarkItem().getUrl(),0);
        dismiss();
      }
    });
    adapter.register(BookmarkData.class, concreteAdapter);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    recyclerView.setAdapter(adapter);

    // The sort mode is read once per view. A change to the setting applies the next time V1 runs.
    comparator = ItemComparator.ofMode(AppAccessor.getSettings()
        .getBookmarkSortMode());

    // With no arguments, or with the restore flag but no cached bundle, "" is loaded.
    String folderToLoad = "";
    if ((getArguments() != null) && getArguments().getBoolean(RESTORE_STATE_KEY, false)) {
      BaseBundle bundle = CacheStore.getInstance()
          .load("BOOKMARK_DIALOG_CACHE");

      // Without a cached state the root folder is opened.
      if (null != bundle) {
        folderToLoad = bundle.getString("folder", "");
        savedPosition = bundle.getInt("position", 0);
        savedOffset = bundle.getInt("offset", 0);
        restorePending = true;
      }

    } else if (getArguments() != null) {
      folderToLoad = getArguments().getString("folder", "");
    }

    loadFolder(folderToLoad);
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    // Hand the picked link to the caller.
    if (selectedItem != null) {
      // The single picked link is wrapped in a list and converted with PickResults.toBundle before
      // being posted.
      List<PickedLink> result = new ArrayList<>();
      result.add(selectedItem);
      getActivity().getSupportFragmentManager()
          .y1(FRAGMENT_TAG_RESULT, PickResults.toBundle(result));
    }
    super.onDismiss(dialog);
  }

  public final void loadFolder(@Nullable String folder) {
    // A null folder is treated as "".
    final String folderToOpen = (folder == null) ? "" : folder;

    // The lambda only reads the repository. The chain below is given AppSchedulers.io() and
    // the main scheduler, and is tied to getViewLifecycleOwner() through LifecycleFlowAdapters.
    io.reactivex.rxjava3.core.Observable<BookmarkSnapshot<BookmarkEditEvent, List<BookmarkData>>> entryStream = io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
      FileRepository repository = AppServices.getBookmarkRepository();
      BookmarkEditEvent currentRecord = repository.findFolder(folderToOpen);
      // An unknown folder id shows the root instead.
      if (currentRecord == null) {
        currentRecord = BookmarkEditEvent.root();
      }

      List<BookmarkData> data = new ArrayList<>();
      if (!BookmarkEditEvent.isRoot(currentRecord.getId())) {
        // Outside the root, add a ".." entry that leads to the parent folder.
        String path = currentRecord.getParentId();

        // The ".." entry is built from BookmarkEditEvent.copyOf of the parent record and then
        // retitled. If that yields null, an empty record is used.
        BookmarkEditEvent parent = BookmarkEditEvent
            .copyOf(repository.findFolder(path));

        if (parent == null) {
          parent = BookmarkEditEvent.create("", null);
        }
        parent.setTitle("..");

        BookmarkData item = new BookmarkData(parent);
        item.setImmutable(true);

        data.add(item);
      }

      // Entries are added as "..", then folders, then items, but showEntries re-sorts them with
      // the comparator.
      List<BookmarkEditEvent> folders = repository.listFolders(currentRecord.getId());
      for (BookmarkEditEvent folderRecord : folders) {
        data.add(new BookmarkData(folderRecord));
      }

      List<BookmarkItem> items = repository.listItems(currentRecord.getId());
      for (BookmarkItem itemRecord : items) {
        data.add(new BookmarkData(itemRecord));
      }

      return BookmarkSnapshot.of(currentRecord,
          data);
    });

    entryStream.subscribeOn(AppSchedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))
        .a(data -> {
          // On the first load currentFolder is null, so the back state is always set. Example:
          // moving from the root into folder X enables back, and returning to the root disables
          // it.
          if ((currentFolder == null) || !currentFolder.equals(data.first.getId())) {
            // Back navigation is only enabled inside subfolders.
            folderObserver.setEnabled(!BookmarkEditEvent.isRoot(data.first.getId()));
          }
          currentFolder = data.first.getId();

          CharSequence title;
          if (BookmarkEditEvent.isRoot(data.first.getId())) {
            title =  getString(Icon.rootFolderTitle);
          } else {
            // Folder name, or a placeholder when it is blank.
            title = (data.first.getTitle() == null) || data.first.getTitle().trim().isEmpty()
                ? getString(Icon.untitledFolderTitle) : data.first.getTitle();
          }
          pathView.setText(title);

          showEntries(data.second);

          // The flag is cleared before the check, so a failed match does not retry on later loads.
          if (restorePending) {
            restorePending = false;
            // Only restore the scroll position if the cached folder was the one loaded.
            if (folderToOpen.equals(currentFolder)) {

              int count = adapter.getItemCount();

              if (count > 0) {
                // The saved row is clamped to the list. Example: a saved position of 40 with 12
                // rows gives row 11; an empty list skips the scroll entirely.
                int rowNr = Math.min(savedPosition, count - 1);
                rowNr = Math.max(rowNr, 0);

                final LinearLayoutManager tlm = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
                // savedOffset is the pixel top of the row as recorded by M1 from getTop().
                tlm.scrollToPositionWithOffset(rowNr, savedOffset);
              }
            }
          }
        }, throwable -> Logger.log(throwable));
  }

  public final void openRecordEntries() {
    // Does nothing until a folder has been loaded.
    if (currentFolder == null) {
      return;
    }

    // If there is no visible row or no LinearLayoutManager, position 0 and offset 0 are passed.
    int scrollPosition = 0;
    int scrollOffset = 0;
    if (recyclerView != null && (recyclerView.getLayoutManager()
        instanceof LinearLayoutManager)) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
          .getLayoutManager();
      // Get the position and offset of top child.
      View topView = layoutManager.getChildAt(0);
      if (topView != null) {
        scrollPosition = layoutManager.getPosition(topView);
        scrollOffset = topView.getTop();
      }
    }
    // The current folder and scroll are handed to BookmarkFragment.saveScrollState before this
    // dialog goes away.
    BookmarkFragment.saveScrollState(currentFolder, scrollPosition, scrollOffset);

    // Close this dialog and open the records screen from the parent fragment.
    Fragment self = getParentFragment();
    dismiss();
    FragmentUtils.open(self,
        TabbedPagerFragment.class,
        TabbedPagerFragment.createArguments(true, 1),
        "RecordContainerFragment");
  }

  /**
   * Shows current entries in UI.
   */
  public final void showEntries(List<BookmarkData> entries) {
    // Sorts the caller's list in place, so the list passed in is reordered.
    Collections.sort(entries, comparator);
    adapter.setItems(entries);
    adapter.notifyDataSetChanged();
    boolean empty = entries.isEmpty();
    // Only one of the list and the empty-text view is visible at a time.
    recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
  }
}

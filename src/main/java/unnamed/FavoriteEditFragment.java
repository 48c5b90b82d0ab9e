/*
 * Dialog for creating or editing one favorite, a HistoryItem with a title, a URL and an optional
 * icon. onCreate reads the thumbnail settings and the icon directory. onViewCreated then binds the
 * views, sets the repository and a blank item, and calls loadBookmark, which finds the item by an
 * "id" argument or a "url" argument and fills the form. Icon edits wait in pendingImagePath until
 * saveBookmark stores the item and applies them to the icon cache. Repository and file work runs
 * on the IO scheduler, results are handled on the main scheduler, and a save or delete ends in
 * finishWithResult, which posts "fav_result" and closes the dialog.
 */
package unnamed;

import app.model.HistoryItem;
import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import io.reactivex.rxjava3.core.Single;

import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.IdRes;
import logging.Logger;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;
import app.storage.DarkModeFlags;

public class FavoriteEditFragment extends AdaptiveDialogFragment {
    /**
     * Its visibility also records what the icon shows: VISIBLE for a real icon and GONE for the
     * placeholder. The thumbnail's click handler reads it to decide whether to open the picker.
     */
    public ImageView clearButton;
    public ThumbnailSettings settings;
    public ImageView thumbnail;
    /**
     * Null means the next save leaves the icon alone. clearImage sets it to an empty string, a
     * successful pick sets it to the copied file's path, and a save that applies it resets it to
     * null.
     */
    public String pendingImagePath = null;
    public EditText titleInput;
    /**
     * Icon directory from IconCache, set in onCreate; it holds both the stored icons and the
     * cache.png copy of a picked image.
     */
    public String cacheDir;
    public EditText urlInput;
    public ItemRepository repository;
    /**
     * Starts as a blank HistoryItem in onViewCreated and is replaced by the loaded item; an id
     * above zero marks a favorite that is already stored.
     */
    public HistoryItem bookmark;
    public TextView statusText;

    public final ImagePickerLauncher imagePickerLauncher;

    public FavoriteEditFragment() {
        // Registered in the constructor because AndroidX only allows activity result callers to be
        // registered before the fragment is created. A null uri means the picker returned nothing,
        // and it is ignored.
        ImagePickerLauncher launcher =
        registerForActivityResult(new PickImageContract(), uri -> {
            if (uri != null) {
                handleImagePicked((Uri) uri);
            }
        });

        this.imagePickerLauncher = launcher;
    }

    private void loadBookmark() {
        Bundle arguments = getArguments();
        // -1 stands for no id; any id of zero or more is looked up directly and takes precedence
        // over a url argument.
        int id = -1;
        if (arguments != null) {
            id = getArguments().getInt("id", -1);
        }

        Single source;
        if (id >= 0) {
            final int bookmarkId = id;
            source = Single.fromCallable(() -> this.repository.findById(bookmarkId));
        } else {
            String url = null;

            Bundle urlArguments = getArguments();
            if (urlArguments != null) {
                url = getArguments().getString("url", null);
            }

            // With neither an id nor a url nothing is loaded, and the form keeps the blank item
            // under the noUrl header.
            if (url == null || url.isEmpty()) {
                statusText.setText(ResourceIds.noUrl);
                return;
            }

            final String str = url;
            String title = getArguments().getString("title");
            // Reuses a stored favorite with the same URL, so saving edits it; otherwise it builds
            // an unsaved item from the url and title arguments.
            source = Single.fromCallable(() -> {
                HistoryItem bookmark = repository.findByUrl(str);
                if (bookmark == null) {
                    bookmark = new HistoryItem();
                    bookmark.setTitle(title);
                    bookmark.setUrl(str);
                }
                return bookmark;
            });
        }

        ((LifecycleScopedSingle) source.subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(loaded -> {
                    HistoryItem item = (HistoryItem) loaded;
                    bookmark = item;

                    // Only a stored item (id above zero) shows the delete button, 0 being
                    // View.VISIBLE; a new item gets the addFavorite header instead.
                    if (item.getId() > 0) {
                        requireView().findViewById(IdRes.deleteButton).setVisibility(0);
                    } else {
                        statusText.setText(ResourceIds.addFavorite);
                    }

                    titleInput.setText(item.getTitle());
                    urlInput.setText(item.getUrl());

                    // The first icon comes from the cache entry for the URL; pendingImagePath
                    // plays no part until the user picks or clears an image.
                    loadRemoteThumbnail(item.getUrl());
                }, error -> Logger.logError((Throwable) error));
    }

    public static FavoriteEditFragment newInstanceForId(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);

        FavoriteEditFragment editFragment = new FavoriteEditFragment();
        editFragment.setArguments(bundle);

        return editFragment;
    }

    public static FavoriteEditFragment newInstanceForUrl(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);

        FavoriteEditFragment editFragment = new FavoriteEditFragment();
        editFragment.setArguments(bundle);

        return editFragment;
    }

    private void showToast(String str) {
        MessageUtils.showToast(getContext(), str, DrawableIds.warningIcon);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(ResourceIds6.favoriteEditDialog, viewGroup, false);
    }

    public final void deleteBookmark() {
        int id = bookmark.getId();
        // The buttons stay disabled until the delete finishes; on error, onSaveError re-enables
        // them through restoreForm.
        setButtonsEnabled(false);
        DeferredAction
                .fromCallable(() -> repository.deleteById(id))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> finishWithResult(true), error -> onSaveError((Throwable) error));
    }

    public final void clearImage() {
        // Showing the placeholder also hides the clear button, and the empty path makes the next
        // save delete the stored icon.
        loadThumbnail("");
        pendingImagePath = "";
    }

    public final void finishWithResult(boolean deleted) {
        // Set before the isAdded check, so it is recorded even when the fragment has already left
        // its activity.
        DarkModeFlags.getInstance().setOptionOne(true);

        if (!isAdded()) {
            return;
        }

        if (deleted) {
            MessageUtils.showToast(getContext(), formatString(
                    ResourceIds.favoriteDeleted,
                    bookmark.getTitle()
            ), DrawableIds.deleteIcon);
        } else {
            MessageUtils.showError(getContext(), ResourceIds.favoriteSaved, DrawableIds.doneIcon);
        }

        // The empty Bundle under "fav_result" is only a signal to a listener on the parent
        // fragment manager; it is sent after both save and delete.
        getParentFragmentManager().setFragmentResult("fav_result", Bundle.EMPTY);
        close();
    }

    public final void loadThumbnail(String str) {
        if (settings.isHideThumbnails()) {
            return;
        }

        ((LifecycleScopedSingle) Single.fromCallable(() -> {
            int dpToPx = ViewUtils.dpToPx(getContext(), 42.0f);
            // Worked example: if dpToPx gives 84 and the scale setting is 50, this is 84 * 0.5 / 2
            // = 21, and the placeholder below gets 21 << 1 = 42.
            int thumbnailScale = (int) (((dpToPx * (settings.getThumbnailScale() / 100.0f)) / 2.0f));

            boolean isPlaceholder = false;
            Drawable drawable = null;

            if (str != null && !str.isEmpty()) {
                File file = new File(str);
                // A path that is not an existing regular file, including the empty path from
                // clearImage, falls through to the placeholder.
                if (file.isFile()) {
                    drawable = IconCache.createDrawableFromFile(
                            file.getParent(),
                            file.getName(),
                            dpToPx,
                            dpToPx,
                            thumbnailScale
                    );
                }
            }

            if (drawable == null) {
                drawable = IconCache.createPlaceholderIcon(getContext(), thumbnailScale << 1);
                isPlaceholder = true;
            }

            return new BookmarkSnapshot(isPlaceholder, drawable);
        })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(result -> {
                    BookmarkSnapshot bookmarkSnapshot = (BookmarkSnapshot) result;
                    // The clear button is shown only for a real icon, never for the placeholder.
                    clearButton.setVisibility(bookmarkSnapshot.placeholder == (Object) false ? View.VISIBLE : View.GONE);
                    thumbnail.setImageDrawable((Drawable) bookmarkSnapshot.drawable);
                }, error -> Logger.logError((Throwable) error));
    }

    public final void loadRemoteThumbnail(String str) {
        if (settings.isHideThumbnails()) {
            return;
        }

        ((LifecycleScopedSingle) Single.just(str)
                .map(given -> {
                    String url = (String) given;
                    int dpToPx = ViewUtils.dpToPx(getContext(), 42.0f);
                    int thumbnailScale = (int) ((dpToPx * (settings.getThumbnailScale() / 100.0f)) / 2.0f);

                    // Sizing is the same as in loadThumbnail, but the icon is looked up in
                    // cacheDir by URL, so it shows what was last saved for that address.
                    Drawable iconDrawable = IconCache.getIconDrawable(cacheDir, url, dpToPx, dpToPx, thumbnailScale);

                    boolean isPlaceholder = false;
                    if (iconDrawable == null) {
                        iconDrawable = IconCache.createPlaceholderIcon(getContext(), thumbnailScale << 1);
                        isPlaceholder = true;
                    }

                    return new BookmarkSnapshot(isPlaceholder, iconDrawable);
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(result -> {
                    BookmarkSnapshot bookmarkSnapshot = (BookmarkSnapshot) result;
                    clearButton.setVisibility(bookmarkSnapshot.placeholder == (Object) false ? View.VISIBLE : View.GONE);
                    thumbnail.setImageDrawable((Drawable) bookmarkSnapshot.drawable);
                }, error -> Logger.logError((Throwable) error));
    }

    public final void onSaveError(Throwable e) {
        Logger.logError(e);
        restoreForm();
    }

    public final void openImagePicker() {
        if (bookmark == null) {
            return;
        }

        try {
            imagePickerLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            Logger.logError(e);
        }
    }

    private void handleImagePicked(Uri uri) {
        ((LifecycleScopedSingle) Single.just(uri)
                .map(given -> {
                    // Every pick overwrites the same cache.png, so only the latest picked image is
                    // pending.
                    File iconFile = new File(cacheDir, "cache.png");
                    // A null copy result becomes an empty OptionalValue, which the subscriber
                    // skips, leaving the current icon and pending path unchanged.
                    return OptionalValue.ofNullable(FileUtils.copyUriToFile(getContext(), (Uri) given, iconFile));
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(result -> {
                    OptionalValue optional = (OptionalValue) result;
                    if (optional.isPresent()) {
                        DarkModeFlags.getInstance().setOptionOne(true);
                        pendingImagePath = (String) optional.get();
                        loadThumbnail((String) optional.get());
                    }
                }, error -> Logger.logError((Throwable) error));
    }

    public final void saveBookmark() {
        String title = titleInput.getText().toString();
        // The title is checked untrimmed, so a title of only spaces passes. The URL is trimmed
        // first, so "  " becomes "" and is rejected.
        if (TextUtils.isEmpty(title)) {
            ViewUtils.shakeView(titleInput);
            showToast(formatString(
                    ResourceIds.fieldRequired,
                    titleInput.getHint()
            ));
            return;
        }

        String url = urlInput.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            ViewUtils.shakeView(urlInput);
            showToast(formatString(
                    ResourceIds.fieldRequired,
                    urlInput.getHint()
            ));
            return;
        }

        // The URL is normalized with the mode from settings, so the stored URL, which is also the
        // icon cache key, may differ from what was typed.
        String normalizedUrl = UrlHelper.INSTANCE.sanitizeUrl(url, AppAccessor.getSettings().getSearchUrl());

        bookmark.setTitle(title);
        bookmark.setUrl(normalizedUrl);
        // Disabled while saving so a second tap cannot start another save; restoreForm re-enables
        // them on failure.
        setButtonsEnabled(false);

        Single.just(bookmark)
                .map(given -> {
                    HistoryItem bookmark2 = (HistoryItem) given;
                    // save returns the stored id, and the icon change runs only when that id is
                    // above zero. The path is reset on the IO thread so a later save does not
                    // repeat the change.
                    int insertedId = repository.save(bookmark2);

                    // A pending empty path removes the stored icon, any other path replaces it
                    if (insertedId > 0 && pendingImagePath != null) {
                        if (pendingImagePath.isEmpty()) {
                            IconCache.deleteIcon(cacheDir, bookmark2.getUrl());
                        } else {
                            IconCache.importIconFile(cacheDir, pendingImagePath, bookmark2.getUrl());
                        }
                        pendingImagePath = null;
                    }

                    return insertedId;
                })
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(insertedId -> {
                    // This chain has no lifecycle scope, so its callbacks rely on the isAdded
                    // check in finishWithResult and the getView check in restoreForm. Any id of
                    // zero or more closes the dialog as saved; a negative id re-enables the form
                    // with a failure toast.
                    if ((Integer) insertedId >= 0) {
                        finishWithResult(false);
                    } else {
                        restoreForm();
                    }
                }, error -> onSaveError((Throwable) error));
    }

    public final void setButtonsEnabled(boolean enabled) {
        // requireView throws once the view is gone, so this may only run while the dialog is
        // shown.
        requireView().findViewById(IdRes.saveButton).setEnabled(enabled);
        requireView().findViewById(IdRes.deleteButton).setEnabled(enabled);
    }

    public final void restoreForm() {
        // Does nothing once the view is destroyed, so a failure that arrives after dismissal shows
        // no toast.
        if (getView() != null) {
            setButtonsEnabled(true);
            showToast(getString(ResourceIds.operationFailed));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextViewUtils.applyTypefaceRecursively(view);

        // noinspection DataFlowIssue
        view.findViewById(IdRes.saveButton).setOnClickListener(v -> saveBookmark());

        // noinspection DataFlowIssue
        view.findViewById(IdRes.cancelButton).setOnClickListener(v -> {
            dismiss();
        });

        // noinspection DataFlowIssue
        view.findViewById(IdRes.deleteButton).setOnClickListener(v -> {
            deleteBookmark();
        });

        statusText = view.findViewById(IdRes.headerText);

        titleInput = view.findViewById(IdRes.titleInput);
        urlInput = view.findViewById(IdRes.urlInput);
        clearButton = view.findViewById(IdRes.clearIconButton);
        clearButton.setOnClickListener(v -> clearImage());

        thumbnail = view.findViewById(IdRes.iconImage);
        thumbnail.setOnLongClickListener(v -> {
            clearImage();
            return true;
        });

        thumbnail.setOnClickListener(v -> {
            // While a real icon is shown the click does nothing; the user must clear it first,
            // with the clear button or a long press, before picking another.
            if (clearButton.getVisibility() != View.GONE) {
                return;
            }

            openImagePicker();
        });

        // loadThumbnail and loadRemoteThumbnail also return early in this mode, so these views
        // stay empty.
        if (settings.isHideThumbnails()) {
            clearButton.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
        }

        // repository and bookmark must be set before loadBookmark, whose callables read
        // repository.
        repository = AppServices.getHistoryManager();
        bookmark = new HistoryItem();

        loadBookmark();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set here because onViewCreated, which runs later, and every icon loader read settings
        // and cacheDir.
        settings = AppAccessor.getSettings().getThumbnailSettings();
        cacheDir = IconCache.getIconDirectory(getContext());
    }
}

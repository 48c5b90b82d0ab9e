/*
 * Edits the title and URL of one HistoryItem taken from a shared ConversionViewModel, along with
 * the item's cached icon. onCreate gathers the store, display settings, icon directory and view
 * model. onViewCreated wires the buttons and observes currentItem, whose values flow into
 * showProfile to fill the inputs. Icon work runs off the main thread through AsyncRunner chains
 * and comes back to showLoadedIcon or showUrlIcon, which show or hide the clear button. An icon
 * choice is only staged in pendingImagePath; save writes it to the icon cache after the item
 * update succeeds.
 */
package unnamed;

import app.model.HistoryItem;
import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import logging.Logger;
import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;
import app.storage.DarkModeFlags;

public class ProfileEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        layoutInflater.inflate(ResourceIds6.editItemLayout, scrollView, true);
        return scrollView;
    }

    public ConversionViewModel viewModel;
    public HistoryItem profile;
    /**
     * Staged icon change applied by save: null means no change, an empty string means delete the
     * cached icon, and any other value is the path of a copied image to import. save resets it to
     * null once applied.
     */
    public String pendingImagePath = null;

    /**
     * SystemClock.elapsedRealtime of the last accepted save click, used to drop repeats that come
     * within 300 ms.
     */
    public long lastClickTime;

    public EditText nameInput;
    public EditText keyInput;

    public ImageView clearButton;
    public ImageView avatarView;

    public DisplaySettings settings;
    public String cacheDir;
    public ItemRepository profileStore;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextViewUtils.applyStyle(view);
        view.findViewById(ResourceIds4.saveButton).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                save();
            }
        });
        View view2 = view;
        view2.findViewById(ResourceIds4.cancelButton).setOnClickListener(view1 -> clearSelection());
        this.clearButton = (ImageView) view2.findViewById(ResourceIds4.clearIconButton);
        this.clearButton.setOnClickListener(view12 -> clearImage());
        this.nameInput = (EditText) view2.findViewById(ResourceIds4.titleInput);
        this.keyInput = (EditText) view2.findViewById(ResourceIds4.urlInput);
        this.avatarView = (ImageView) view2.findViewById(ResourceIds4.iconView);
        // Long-pressing the avatar shows the placeholder and stages a delete.
        this.avatarView.setOnLongClickListener(view13 -> {
            clearImage();
            return true;
        });
        this.avatarView.setOnClickListener(view14 -> {
            // 8 is View.GONE. The clear button is hidden only while the placeholder shows, so a
            // tap picks a new image only when no icon is set; otherwise the icon has to be cleared
            // first.
            if (ProfileEditFragment.this.clearButton.getVisibility() == 8) {
                pickImage();
            }
        });
        // With icons disabled, both views stay hidden, and loadImage and loadImageFromUrl return
        // early, so nothing makes them visible again.
        if (settings.isIconsDisabled()) {
            this.avatarView.setVisibility(8);
            this.clearButton.setVisibility(8);
        }
        // Each new currentItem value is passed to showProfile, which refills the form.
        viewModel.currentItem.g(getViewLifecycleOwner(), item -> showProfile((HistoryItem) item));
    }

    public final void clearSelection() {
        // Posting null makes showProfile set profile to null while the inputs keep their text, so
        // pickImage then does nothing.
        viewModel.setCurrentItem(null);
    }

    public final void showProfile(HistoryItem obj) {
        // profile is assigned even when the value is null, so later picks and saves always use the
        // latest value.
        this.profile = obj;
        this.pendingImagePath = null;
        if (obj != null) {
            keyInput.setText(obj.getUrl());
            nameInput.setText(obj.getTitle());
            if (!settings.isIconsDisabled()) {
                // The icon shown here is looked up in the cache by the item's URL, not taken from
                // pendingImagePath.
                loadImageFromUrl(obj.getUrl());
            }
        }
    }

    public final void showError(String str) {
        new TipPopup.Builder(requireContext()).attachToDialog(((DialogContainer) requireParentFragment()).getPopupAnchor()).setIconRes(ResourceIds10.errorIcon).setMessage(str).build().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.profileStore = AppServices.getHistoryManager();
        this.settings = AppAccessor.getSettings().getDisplaySettings();
        this.cacheDir = IconCache.getIconDirectory(requireContext());
        // viewModel stays null when getParentFragment() returns null.
        if (getParentFragment() != null) {
            ViewModelProvider provider = new ViewModelProvider(getParentFragment());
            this.viewModel = (ConversionViewModel) provider.get(ConversionViewModel.class);
        }
    }


    private void clearImage() {
        // An empty path makes loadImage fall through to the placeholder, and the empty
        // pendingImagePath tells save to delete the cached icon.
        loadImage("");
        this.pendingImagePath = "";
    }

    // The picked image is copied into the icon directory before it is shown
    public final ImagePickerLauncher pickImageLauncher = registerForActivityResult(new PickImageContract(), result -> {
        // A null Uri means the pick returned nothing, and the staged state is left unchanged.
        Uri uri = (Uri) result;
        if (uri == null) {
            return;
        }
        ((SubscribeProxy) AsyncRunner.just(uri).map(value -> OptionalResult.ofNullable(UriFileUtils.copyToFile(requireContext(), (Uri) value, new File(cacheDir, "cache.png"))))
                .subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(value -> {
                    OptionalResult copied = (OptionalResult) value;
                    // copyToFile's result is wrapped with ofNullable, so a null result leaves the
                    // shown icon and pendingImagePath as they were. Every pick overwrites the same
                    // cache.png in cacheDir.
                    if (copied.isPresent()) {
                        pendingImagePath = (String) copied.get();
                        loadImage((String) copied.get());
                    }
                }, error -> Logger.error((Throwable) error));
    });

    private void loadImage(String path) {
        if (settings.isIconsDisabled()) {
            return;
        }
        ((SubscribeProxy) AsyncRunner.fromCallable(() -> {
             // 42 dp converted to pixels gives a square size, and the padding is
             // cornerRadiusPercent of half that size. For example, 126 px at 50 percent gives 0.5
             // × 63 = 31.5, which is truncated to 31.
             int iconSize = ViewUtils.dpToPx(requireContext(), 42.0f);
             int iconPadding = (int) (((1.0f * ((float) settings.getCornerRadiusPercent())) / 100.0f) * (iconSize / 2.0f));
             Drawable iconDrawable = null;
             // A null or empty path, or one that is not a file, leaves iconDrawable null.
             if (path != null) {
                 if (!path.isEmpty()) {
                     File iconFile = new File(path);
                     if (iconFile.isFile()) {
                         iconDrawable = IconCache.createDrawableFromFile(iconFile.getParent(), iconFile.getName(), iconSize, iconSize, iconPadding);
                     }
                 }
             }
             boolean isDefault = false;
             if (iconDrawable == null) {
                 // The placeholder receives twice the padding, 62 in the example above.
                 iconDrawable = IconCache.createPlaceholderIcon(requireContext(), iconPadding << 1);
                 isDefault = true;
             }
             // first carries isDefault and second carries the drawable, for the main-thread
             // callback.
             return new BookmarkSnapshot(isDefault, iconDrawable);
         }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                 .subscribe(value -> showLoadedIcon(this, (BookmarkSnapshot) value), error -> Logger.error((Throwable) error));
    }

    public static void showLoadedIcon(ProfileEditFragment th, BookmarkSnapshot obj) {
        // A placeholder hides the clear button (8, GONE) and a real icon shows it (0, VISIBLE);
        // the avatar's click handler depends on this.
        th.clearButton.setVisibility(((Boolean) obj.first).booleanValue() ? 8 : 0);
        ImageView imageView = th.avatarView;
        Drawable drawable = (Drawable) obj.second;
        imageView.setImageDrawable(drawable);
    }

    private void loadImageFromUrl(String path) {
        if (settings.isIconsDisabled()) {
            return;
        }
        ((SubscribeProxy) AsyncRunner.just(path).map(value -> {
            String url = (String) value;
            int iconSize = ViewUtils.dpToPx(requireContext(), 42.0f);
            int iconPadding = (int) (((1.0f * ((float) settings.getCornerRadiusPercent())) / 100.0f) * (iconSize / 2.0f));
            // Same size and padding rules as loadImage, but the drawable is looked up in cacheDir
            // by the URL instead of read from a file path.
            Drawable iconDrawable = IconCache.getIconDrawable(cacheDir, url, iconSize, iconSize, iconPadding);
            boolean isDefault = false;
            if (iconDrawable == null) {
                iconDrawable = IconCache.createPlaceholderIcon(requireContext(), iconPadding * 2);
                isDefault = true;
            }
            return new BookmarkSnapshot(isDefault, iconDrawable);
        }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(value -> showUrlIcon(this, (BookmarkSnapshot) value), error -> Logger.error((Throwable) error));
    }

    public static void showUrlIcon(ProfileEditFragment th, BookmarkSnapshot obj) {
        // Same visibility rule as showLoadedIcon.
        th.clearButton.setVisibility(((Boolean) obj.first).booleanValue() ? 8 : 0);
        ImageView imageView = th.avatarView;
        Drawable drawable = (Drawable) obj.second;
        imageView.setImageDrawable(drawable);
    }

    private void pickImage() {
        // No image can be picked before an item has been shown.
        if (this.profile == null) {
            return;
        }
        try {
            this.pickImageLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    private void save() {
        // Debounce example: clicks at 1000 ms and 1200 ms differ by 200, which is under 300, so
        // the second click is dropped and lastClickTime stays at 1000.
        if (SystemClock.elapsedRealtime() - this.lastClickTime <  300) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        String newName = this.nameInput.getText().toString();
        // The title is checked untrimmed, so a title of only spaces passes. The URL below is
        // trimmed first, so a URL of only spaces fails.
        if (TextUtils.isEmpty(newName)) {
            ViewUtils.requestInputFocus(this.nameInput);
            showError(getString(ResourceIds7.fieldRequired, this.nameInput.getHint()));
            return;
        }
        String newKey = this.keyInput.getText().toString().trim();
        if (TextUtils.isEmpty(newKey)) {
            ViewUtils.requestInputFocus(this.keyInput);
            showError(getString(ResourceIds7.fieldRequired, this.keyInput.getHint()));
            return;
        }
        // The trimmed text is normalized against the configured search engine URL before it is
        // stored.
        String normalizedUrl = UrlHelper.INSTANCE.sanitizeUrl(newKey, AppAccessor.getSettings().getSearchUrl());
        if (this.profile == null) {
            return;
        }
        // The item is changed in memory before the store update, so profile keeps the new values
        // even if the update fails.
        this.profile.setTitle(newName);
        this.profile.setUrl(normalizedUrl);
        ((SubscribeProxy) AsyncRunner.just(this.profile).map(item -> {
            HistoryItem item2 = (HistoryItem) item;
            int updateItem = this.profileStore.update(item2);
            // The icon change is applied only when update reports at least one row, and it is
            // keyed by the new URL. pendingImagePath is then reset, so a second save does not
            // repeat it.
            if (updateItem > 0 && this.pendingImagePath != null) {
                boolean isDefault = this.pendingImagePath.isEmpty();
                if (isDefault) {
                    IconCache.deleteIcon(this.cacheDir, item2.getUrl());
                } else {
                    IconCache.importIconFile(this.cacheDir, this.pendingImagePath, item2.getUrl());
                }
                this.pendingImagePath = null;
            }
            return Integer.valueOf(updateItem);
        }).subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(value -> {
                    Integer resultId = (Integer) value;
                    // Only a negative count is reported as a failure. Zero counts as success and
                    // republishes profile, which refills the form through showProfile.
                    if (resultId.intValue() < 0) {
                        showError(getString(ResourceIds7.saveFailed));
                    } else {
                        DarkModeFlags.getInstance().setOptionOne(true);
                        ProfileEditFragment.this.viewModel.setCurrentItem(ProfileEditFragment.this.profile);
                    }
                }, error -> Logger.error((Throwable) error));
    }

}

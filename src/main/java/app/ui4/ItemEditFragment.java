/*
 * Edits the title, URL and icon of one item that a shared SheetViewModel hands in, then writes the
 * changes back. bindItem fills the inputs whenever the view model's item changes. A picked image
 * or a clear request is only staged in pendingPhotoPath, and the preview is refreshed. saveItem
 * validates the inputs, sets them on the item, applies the staged icon change on the IO scheduler
 * and, on success, publishes the item through showSecondaryItem so the grid can redraw it. Every
 * async chain is bound to the view lifecycle, so its results are dropped once the view is gone.
 */
package app.ui4;

import android.content.ActivityNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import autodispose2.SingleSubscribeProxy;

import app.bookmarks2.UrlHelper;
import app.design.FavoritesDesignInfo;
import app.di.AppAccessor;
import app.fragment.AccessibleHideFragment;
import app.model.HistoryItem;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;
import app.storage.DarkModeFlags;
import app.store.DataStore;
import app.ui6.ViewDebouncedClickListener;
import app.util.IconCache;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import contract.Optional;
import contract.PickImageContract;

import java.io.File;

import io.reactivex.rxjava3.core.Single;

import ui.TextViewUtils;

import androidx.core.util.Pair;

public class ItemEditFragment extends AccessibleHideFragment {
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is started. The picked URI is copied to cache.png in the icon directory
     * off the main thread, and only that copy is staged and previewed.
     */
    public final ActivityResultLauncher<Void> photoPicker = registerForActivityResult(new PickImageContract(), uri -> {
        if (uri == null) return;
        SingleSubscribeProxy disposable = (SingleSubscribeProxy) Single
                .just(uri)
                .map(fromUri -> {
                    return Optional.ofNullable(app.util.FileUtils.copyUriToFile(requireContext(), fromUri, new File(this.photoDir, "cache.png")));
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()));
        disposable.subscribe(result -> {
            Optional file = (Optional) result;
            if (file.isPresent()) {
                pendingPhotoPath = (String) file.get();
                loadPreview((String) file.get());
            }
        }, error -> logging.Logger.e((Throwable) error));
    });
    public SheetViewModel viewModel;
    public DataStore repository;
    public FavoritesDesignInfo config;
    public EditText nameInput, descInput;
    public HistoryItem item;
    public ImageView photoView, clearButton;
    public String photoDir;
    /**
     * 新选择图片变更暂未保存，如果为空字符串表示要清除
     */
    public String pendingPhotoPath = null;
    /**
     * Time of the last accepted save, from elapsedRealtime; saveItem ignores a second save within
     * 300 ms of it.
     */
    public long lastClickTime;

    /**
     * 保存按钮的点击事件处理
     */
    public static void onSaveClick(ItemEditFragment editFragment) {
        editFragment.saveItem();
    }

    private void clearPhoto() {
        loadPreview("");
        // The empty string is the staged "delete the icon" request; null would mean no change.
        pendingPhotoPath = "";
    }

    /**
     * 界面回到无选中状态
     */
    private void resetSelection() {
        // Publishing null clears the secondary item, which leaves nothing selected.
        viewModel.showSecondaryItem(null);
    }

    private void loadPreview(String file) {
        if (config.isIconDisabled()) {
            return;
        }
        final ItemEditFragment fragment = this;
        SingleSubscribeProxy disposable = (SingleSubscribeProxy) Single
                .fromCallable(() -> {
                    final int size = ViewUtils.dpToPx(fragment.requireContext(), 42);
                    // The padding is the configured radius as a percentage of half the icon size;
                    // at 3x density 42dp is 126 px, and a radius of 50 gives 50/100 × 126/2 = 31
                    // px, doubled to 62 for the placeholder outline.
                    final int padding = (int) (fragment.config.getRadius() / 100f * size / 2f);
                    Drawable iconDrawable = null;
                    // An empty path, the value clearPhoto passes, or a missing file falls through
                    // to the stroked placeholder.
                    if (file != null && !file.isEmpty()) {
                        File iconFile = new File(file);
                        if (iconFile.isFile()) {
                            iconDrawable = IconCache.loadDrawable(iconFile.getParent(), iconFile.getName(), size, size, padding);
                        }
                    }
                    // The flag is autoboxed through Boolean.valueOf, so the identity test against
                    // Boolean.FALSE below matches a loaded icon.
                    boolean showBorder = iconDrawable == null;
                    iconDrawable = iconDrawable == null ? IconCache.createStrokedIconDrawable(fragment.requireContext(), padding << 1) : iconDrawable;
                    return new Pair(showBorder, iconDrawable);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()));
        disposable.subscribe(result -> {
            Pair pair = (Pair) result;
            // The clear button shows only when a real icon is displayed; with the placeholder it
            // is hidden, which is also what lets a tap on the icon open the picker.
            clearButton.setVisibility(pair.first == Boolean.FALSE ? View.VISIBLE : View.GONE);
            photoView.setImageDrawable((Drawable) pair.second);
        }, error -> logging.Logger.e((Throwable) error));
    }

    /**
     * 加载项目的缓存图标内容
     */
    private void loadCachedPhoto(String item) {
        if (config.isIconDisabled()) return;
        final SingleSubscribeProxy disposable = (SingleSubscribeProxy) Single
                .just(item)
                .map(address -> {
                    final int size = ViewUtils.dpToPx(requireContext(), 42);
                    final int padding = (int) (config.getRadius() / 100f * size / 2f);
                    // Cached icons are looked up by the item's URL as key, the same key saveItem
                    // uses to move or delete them.
                    Drawable iconDrawable = IconCache.loadIconDrawable(photoDir, address, size, size, padding);
                    boolean showBorder = iconDrawable == null;
                    if (showBorder) {
                        iconDrawable = IconCache.createStrokedIconDrawable(requireContext(), padding << 1);
                    }
                    return new Pair(showBorder, iconDrawable);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()));
        disposable.subscribe(result -> {
            Pair pair = (Pair) result;
            clearButton.setVisibility(pair.first == Boolean.FALSE ? View.VISIBLE : View.GONE);
            photoView.setImageDrawable((Drawable) pair.second);
        }, error -> logging.Logger.e((Throwable) error));
    }

    /**
     * 选择图片，更改图标
     */
    private void launchPicker() {
        // Without a bound item a picked image would have nothing to be saved onto.
        if (item == null) {
            return;
        }
        try {
            photoPicker.launch(null);
        } catch (ActivityNotFoundException e) {
            logging.Logger.e(e);
        }
    }

    /**
     * 触发输入内容的保存
     */
    private void saveItem() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        String name = nameInput.getText().toString();
        // The title is checked untrimmed, so spaces alone count as a title, while the URL below is
        // trimmed before its check.
        if (TextUtils.isEmpty(name)) {
            ViewUtils.shakeHorizontally(nameInput);
            UiUtils.copyEditText(nameInput);
            return;
        }
        String url = descInput.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            ViewUtils.shakeHorizontally(descInput);
            UiUtils.copyEditText(descInput);
            return;
        }
        // The cleaned URL is set on the item before the background step, so the icon moved or
        // deleted there is keyed by the new URL.
        url = UrlHelper.INSTANCE.sanitizeUrl(url, AppAccessor.getPreferences().getSearchUrl());
        item.setTitle(name);
        item.setUrl(url);
        // 进行数据保存
        SingleSubscribeProxy disposable = (SingleSubscribeProxy) Single
                .just(item)
                .map(item -> {
                    int position = repository.indexOfEntry(item);
                    // The staged icon change is applied only when the lookup returns a position
                    // above zero, and it is then cleared so a second save does not repeat it.
                    if (position > 0 && pendingPhotoPath != null) {
                        if (pendingPhotoPath.isEmpty()) {
                            IconCache.deleteIcon(photoDir, item.getUrl());
                        } else {
                            IconCache.moveIntoCache(photoDir, pendingPhotoPath, item.getUrl());
                        }
                        pendingPhotoPath = null;
                    }
                    return position;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()));
        disposable.subscribe(result -> {
            Integer install = (Integer) result;
            // Any non-negative position counts as saved; publishing the item as the secondary item
            // is what lets the grid's updateItem replace its entry.
            if (install >= 0) {
                DarkModeFlags.getInstance().setChanged(true);
                viewModel.showSecondaryItem(item);
                return;
            }
            UiUtils.showMessageRes(requireContext(), ResourceIds.saveFailed);
        }, error -> logging.Logger.e((Throwable) error));
    }

    // --- 系统生命周期接口实现 ---

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentItemEdit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextViewUtils.applyFontToViews(view);
        //------------------------------接受事件------------------------------
        // 保存点击
        view.findViewById(IdRes.save).setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                onSaveClick(ItemEditFragment.this);
            }
        });
        // 取消点击
        view
                .findViewById(IdRes.cancel)
                .setOnClickListener(v -> resetSelection());
        // 应用图标清除点击
        clearButton = view.findViewById(IdRes.clearIcon);
        clearButton.setOnClickListener(v -> clearPhoto());

        nameInput = view.findViewById(IdRes.titleInput);
        descInput = view.findViewById(IdRes.urlInput);
        photoView = view.findViewById(IdRes.icon);
        photoView.setOnLongClickListener(v -> {
            clearPhoto();
            return true;
        });
        photoView.setOnClickListener(v -> {
            // A tap opens the picker only while the placeholder is shown; a real icon must first
            // be cleared by the button or by a long press.
            if (clearButton.getVisibility() == View.GONE) {
                launchPicker();
            }
        });
        // With icons disabled both views stay hidden, and loadPreview and loadCachedPhoto return
        // early, so no icon work runs.
        if (config.isIconDisabled()) {
            photoView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
        // Each new item from the view model rebinds the inputs, and the first value arrives once
        // the view lifecycle is started.
        viewModel.item.observe(getViewLifecycleOwner(), value -> bindItem((HistoryItem) value));
    }

    public final void bindItem(HistoryItem value) {
        item = value;
        // An icon change staged for the item shown before is dropped, not saved onto this one.
        pendingPhotoPath = null;
        // A null item clears the field but leaves the previous texts in the inputs.
        if (value != null) {
            descInput.setText(value.getUrl());
            nameInput.setText(value.getTitle());
            if (!config.isIconDisabled()) {
                loadCachedPhoto(value.getUrl());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = AppAccessor.getRepository();
        config = AppAccessor.getPreferences().getFavoritesDesignInfo();
        photoDir = IconCache.iconDirectory(requireContext());
        if (getParentFragment() != null) {
            // The view model is scoped to the parent fragment, so fragments under the same parent
            // share one instance; without a parent it stays null, and onViewCreated's observe call
            // needs it.
            viewModel = new ViewModelProvider(getParentFragment()).get(SheetViewModel.class);
        }
    }
}

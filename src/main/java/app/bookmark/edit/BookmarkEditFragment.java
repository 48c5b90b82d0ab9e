/*
 * Edits an existing bookmark or adds a new one, on a screen built in code with a title field, a
 * URL field, a folder label, an optional favorite checkbox and a collapsible folder list, all
 * driven by BookmarkEditViewModel. The view model is obtained in onCreate. onViewCreated then
 * wires listeners and the adapter, subscribes to the view model's live data, and last reads the
 * arguments that start the load. The toolbar's save item runs save(), which checks and sanitizes
 * the input before handing it to the view model. The save event publishes the bookmark id as a
 * fragment result under TAG and leaves the screen.
 */
package app.bookmark.edit;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.ui6.BundleBuilder;
import app.ui6.ViewDebouncedClickListener;
import app.util.BuildConfig;
import app.util.ToolbarTitle;
import app.util.ViewStyles;
import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.common.widget.EditScrollView;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import androidx.core.view.ViewCompat;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 书签编辑页面
 */
public class BookmarkEditFragment extends BaseListFragment {

    /**
     * Key under which results go to the parent fragment manager: the saved bookmark's id from the
     * save observer, or the folder_created flag from onDestroy.
     */
    public static final String TAG = "z7.g1";

    public EditText titleInput;
    /**
     * Despite its name, this field holds the bookmark URL: it has the URL hint and URI input type,
     * it is filled from bookmark.getUrl(), and save() reads it as the URL.
     */
    public EditText folderInput;
    public TextView folderView;
    public CheckBox favoriteCheckBox;

    public ImageView expandIcon;

    public RecyclerView folderList;

    /**
     * Set from the "favorite_enabled" argument. When false, the checkbox is hidden for good and
     * its checked state is ignored on save.
     */
    public boolean favoriteEnabled;

    /**
     * Starts empty in setupViews. The folder-items observer replaces its list and dispatches
     * DiffUtil updates to it.
     */
    public MultiTypeAdapter folderAdapter;

    /**
     * Kept so the bookmark observer can retitle the screen to "add bookmark" when the view model
     * reports a new bookmark.
     */
    public TitleBar toolbar;

    /**
     * Arguments for a bookmark described by its fields. readArguments reads these same keys; "id"
     * is left unset, so it reads as null there.
     */
    public static Bundle createArguments(String url, String title,
                                         String folderId, boolean favoriteEnabled) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("folderId", folderId);
        bundle.putBoolean("favorite_enabled", favoriteEnabled);
        return bundle;
    }

    /**
     * Arguments for a bookmark known only by id. readArguments then gets null for title, url and
     * folderId and passes those nulls to loadBookmark.
     */
    public static Bundle createArgumentsForId(String id, boolean favoriteEnabled) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putBoolean("favorite_enabled", favoriteEnabled);
        return bundle;
    }

    // ViewModel
    public BookmarkEditViewModel viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: setupViews creates folderAdapter, which the folder-items observer reads.
        // readArguments runs last, so the load starts only after every observer is registered.
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        observeViewModel();
        readArguments();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        RelativeLayout view = new ViewBuilder<>(new RelativeLayout(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16))
                .paddingVertical(ViewUtils.dpToPx(requireContext(), 12))
                .build();

        // title input
        int titleInputId = ViewUtils.generateId();
        // titleInputId is generated before this view is built so that the URL box and the folder
        // list can refer to it in their own align calls.
        EditScrollView titleView = new ViewBuilder<>(new EditScrollView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(titleInputId)
                .marginTop(ViewUtils.dpToPx(requireContext(), 10))
                .paddingStart(ViewUtils.dpToPx(requireContext(), 12))
                .background(DrawableRes.inputBackground)
                .apply(v -> {

                    EditText editText = v.getEditText();
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setHint(ResourceIds.titleHint);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    ViewStyles.applyEditTextStyle(editText);
                    TextViewUtils.setTextSizePx(editText,
                            ThemeDrawables.getTitleSize(requireContext()));
                    TextViewUtils.applyDefaultTypeface(editText);
                })
                .build();
        this.titleInput = titleView.getEditText();

        // bind folder input
        EditScrollView folderInputView = new ViewBuilder<>(new EditScrollView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(ViewUtils.generateId())
                .marginTop(ViewUtils.dpToPx(requireContext(), 10))
                .paddingStart(ViewUtils.dpToPx(requireContext(), 12))
                .background(DrawableRes.inputBackground)
                .align(41, titleInputId)
                .apply(v -> {
                    EditText editText = v.getEditText();
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    editText.setHint(ResourceIds.urlHint);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    ViewStyles.applyEditTextStyle(editText);
                    TextViewUtils.setTextSizePx(editText,
                            ThemeDrawables.getTitleSize(requireContext()));
                    // setFilters replaces the whole filter array, so any filter set earlier on
                    // this field is dropped. The only one left caps length at Integer.MAX_VALUE.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                    TextViewUtils.applyDefaultTypeface(editText);
                })
                .build();
        this.folderInput = folderInputView.getEditText();

        // folder icon
        int id_folderIcon = ViewUtils.generateId();
        // id_folderIcon is assigned to folderView further down, not to this icon. The icon, the
        // expand arrow, the checkbox and the folder list all position themselves against that
        // label through it.
        ImageView folderIcon = new ViewBuilder<>(new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.folderIconWidth), WRAP_CONTENT))
                .align(144, id_folderIcon)
                .marginEnd(ViewUtils.dpToPx(requireContext(), 16))
                .id(ViewUtils.generateId())
                .apply(v -> {
                    ViewStyles.applyIconTint(v);
                    v.setImageDrawable(SkinDrawables.getDrawable(v.getContext(), DrawableRes.folderIcon, ResourceIds.folder));
                })
                .build();

        // 显示文件夹
        int id_expand = ViewUtils.generateId();
        // id_expand is generated before the expand icon exists so that this label can be aligned
        // against it. The icon takes that id when it is built below.
        folderView = new ViewBuilder<>(new TextView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(id_folderIcon)
                .marginTop(ViewUtils.dpToPx(requireContext(), 10))
                .paddingStart(ViewUtils.dpToPx(requireContext(), 12))
                .background(DrawableRes.textBackground)
                .align(2, folderIcon.getId())
                .align(4, id_expand)
                .align(32, folderInputView.getId())
                .apply(v -> {

                    v.setHint(ResourceIds.folderHint);
                    TextViewUtils.setSingleLineEllipsis(v);
                    TextViewUtils.setPrimaryTextColor(v);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(requireContext()));
                    TextViewUtils.applyDefaultTypeface(v);
                })
                .build();

        // favorite
        favoriteCheckBox = new ViewBuilder<>(new CheckBox(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .paddingStart(ViewUtils.dpToPx(requireContext(), 12))
                .paddingTop(ViewUtils.dpToPx(requireContext(), 8))
                .align(32, id_folderIcon)
                .align(9, folderInput.getId())
                .apply(v -> {

                    v.setButtonDrawable(ThemeDrawables.getTintedDrawable(v.getContext()));
                    v.setText(ResourceIds.favorite);
                    v.setTextColor(ColorUtils.getColor(v.getContext(), ColorRes.checkBoxText));
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getSmallSize(v.getContext()));
                })
                .build();

        // 展示、关闭文件夹列表
        expandIcon = new ViewBuilder<>(new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.expandIconWidth), WRAP_CONTENT))
                .id(id_expand)
                .paddingHorizontal(ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.expandIconPadding))
                .align(144, id_folderIcon)
                .background(DrawableRes.iconBackground)
                .visibility(View.GONE)
                .apply(v -> {
                    ViewStyles.applyIconTint(v);
                    v.setImageDrawable(SkinDrawables.getDrawable(v.getContext(), DrawableRes.expandArrow, ResourceIds.expand));
                })
                .build();

        // folders list
        folderList = new ViewBuilder<>(new RecyclerView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .align(9, titleInputId)
                .align(32, id_folderIcon)
                .apply(v -> {
                    // The list starts collapsed and fully transparent. toggleFolderList treats
                    // View.GONE as "closed" and fades alpha up from 0.
                    v.setVisibility(View.GONE); // 隐藏
                    v.setAlpha(0);
                })
                .build();

        view.addView(titleView);
        view.addView(folderInputView);
        view.addView(folderIcon);
        view.addView(folderView);
        view.addView(favoriteCheckBox);
        view.addView(expandIcon);
        view.addView(folderList);

        return view;
    }

    @Override
    public void onHeaderActionCreated(TitleBar t) {
        super.onHeaderActionCreated(t);

        ToolbarTitle.bindTitleRes(t, ResourceIds.editBookmark);
        // The save item uses a debounced click listener, so quick repeated taps do not each start
        // a save.
        t.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(),
                0, null, getString(ResourceIds.save)),
                new ViewDebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        saveAction(BookmarkEditFragment.this);
                    }
                });

        toolbar = t;
    }

    private void observeViewModel() {
        // observe folder
        viewModel.getFolderLive().observe(getViewLifecycleOwner(), folder -> {
            // A folder with an empty id is shown as the default-folder label rather than by its
            // title.
            folderView.setText(StringUtils.isEmpty(folder.getId()) ? getString(ResourceIds.defaultFolder) : folder.getTitle());
        });
        // observe bookmark
        viewModel.getBookmarkLive().observe(getViewLifecycleOwner(), bookmark -> {
            if (viewModel.isNewBookmark()) {
                toolbar.setTitle(getString(ResourceIds.addBookmark));
            }

            // Every emission writes both fields, replacing whatever the user has typed.
            titleInput.setText(bookmark.getTitle());
            folderInput.setText(bookmark.getUrl());
        });
        // observe folder items
        viewModel.getFolderItems().observe(getViewLifecycleOwner(), newItems -> {
            // Builds a copy of the emitted folders and appends one FolderItem, so the list always
            // ends with the "other folder" entry that opens the picker. For example, emitted [A,
            // B] becomes [A, B, other]. setItems runs before dispatchUpdatesTo so the adapter
            // already holds the new list when the change notifications reach it.
            List<Object> oldItems = folderAdapter.getItems();
            List<Object> newItemsWithNoFolderElements = new ArrayList<>(newItems);
            newItemsWithNoFolderElements.add(new FolderItem(SkinDrawables.getDrawable(requireContext(), DrawableRes.folderMoreIcon, ResourceIds.moreFolders), getString(ResourceIds.otherFolder)));
            DiffUtil.Callback diffCallback = new FolderDiffCallback(oldItems, newItemsWithNoFolderElements);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            folderAdapter.setItems(newItemsWithNoFolderElements);
            diffResult.dispatchUpdatesTo(folderAdapter);
        });

        // The "added" message appears only for new bookmarks. Every save hands back the bookmark
        // id under TAG, then pops this screen.
        viewModel.getSaveEvent().observe(getViewLifecycleOwner(), bookmark -> {
            if (viewModel.isNewBookmark()) {
                UiUtils.showMessageRes(requireContext(), ResourceIds.bookmarkAdded);
            }
            Bundle bundle = BundleBuilder.create()
                    .putString("id", bookmark.getId())
                    .getBundle();
            getParentFragmentManager().setFragmentResult(TAG, bundle);
            getActivity().onBackPressed();
        });
    }

    private void setupViews() {
        // bind listeners to views
        folderView.setOnClickListener(v -> toggleFolderList());
        expandIcon.setOnClickListener(v -> toggleFolderList());

        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Two row types share one adapter. FolderNode rows select a folder directly, and the
        // trailing FolderItem row opens the full picker instead.
        folderAdapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        FolderItemBinder folderItemBinder = new FolderItemBinder();
        folderItemBinder.setHighlightEnabled(true);
        // Items registered under FolderNode reach this binder, so the cast holds. Tapping one
        // selects it as the folder.
        folderItemBinder.setOnItemClickListener((view, position, item) -> viewModel.setFolder(((FolderNode) item).getFolder()));
        folderAdapter.register(FolderNode.class, folderItemBinder);
        ItemBinder moreFolderItemBinder = new FolderItemDelegate(true);
        moreFolderItemBinder.setOnItemClickListener((view, position, item) -> openFolderPicker());
        folderAdapter.register(FolderItem.class, moreFolderItemBinder);
        folderList.setAdapter(folderAdapter);
    }

    private void readArguments() {
        // With no arguments, every value is null and favoriteEnabled is false.
        String id = getArguments() == null ? null : getArguments().getString("id");
        String title = getArguments() == null ? null : getArguments().getString("title");
        String url = getArguments() == null ? null : getArguments().getString("url");
        String folderId = getArguments() == null ? null : getArguments().getString("folderId");
        favoriteEnabled = getArguments() != null && getArguments().getBoolean("favorite_enabled");
        viewModel.loadBookmark(id, title, url, folderId);

        // 设置收藏复选框的可见性
        if (!favoriteEnabled) {
            // Hidden only once, here. toggleFolderList touches the checkbox only when
            // favoriteEnabled is true, so a disabled checkbox never reappears.
            favoriteCheckBox.setVisibility(View.GONE);
        }
    }

    private void toggleFolderList() {
        // Open or closed is decided by visibility alone. When closing, the list becomes GONE only
        // in the end action of the 140 ms fade.
        boolean shouldOpen = folderList.getVisibility() == View.GONE;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        if (shouldOpen) {
            // Opening rotates the arrow 180 degrees relative to where it is, and closing sets it
            // back to an absolute 0. Starting from 0, that gives 180 when open and 0 when closed.
            expandIcon.animate()
                    .rotationBy(180)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();

            folderList.setVisibility(View.VISIBLE);
            folderList.animate()
                    .alpha(1)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();

            // While the list is open, the checkbox fades out and is then set to GONE, so it takes
            // up no space under the list.
            if (favoriteEnabled) {
                // 隐藏收藏复选框
                ViewCompat.animate(favoriteCheckBox)
                        .alpha(0)
                        .setDuration(140)
                        .withEndAction(() -> favoriteCheckBox.setVisibility(View.GONE))
                        .setInterpolator(interpolator)
                        .start();
            }
        } else {
            expandIcon.animate()
                    .rotation(0)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();

            // collapse folders
            ViewCompat.animate(folderList)
                    .alpha(0)
                    .setDuration(140)
                    .withEndAction(() -> folderList.setVisibility(View.GONE))
                    .setInterpolator(interpolator)
                    .start();

            // The checkbox must be made VISIBLE before its fade-in, or the alpha animation would
            // run on a view that is not shown.
            if (favoriteEnabled) {
                // 显示收藏复选框
                favoriteCheckBox.setVisibility(View.VISIBLE);

                favoriteCheckBox.animate()
                        .alpha(1)
                        .setDuration(140)
                        .setInterpolator(interpolator)
                        .start();
            }
        }
    }

    private void openFolderPicker() {
        // One-shot listener, tied to this fragment's lifecycle. It is cleared after the first
        // result whether or not that result carries an id. A non-null id loads the chosen folder
        // and sets the saving flag that onDestroy checks.
        getParentFragmentManager().setFragmentResultListener(FolderPickerFragment.TAG, this, (k, result) -> {
            String path = result.getString("id");
            if (path != null) {
                viewModel.loadFolderById(path);
                viewModel.setSaving(true);
            }

            // 清除结果监听
            getParentFragmentManager().clearFragmentResultListener(FolderPickerFragment.TAG);
        });

        // 展示 folder picker fragment
        FragmentUtils.open(this, FolderPickerFragment.class,
                FolderPickerFragment.createArgs(null, viewModel.requireFolder().getId(), true));
    }

    // 触发保存动作
    public static void saveAction(BookmarkEditFragment fragment) {
        // Static entry point used by the toolbar's save click; it forwards to the instance's
        // save().
        fragment.save();
    }

    private void save() {
        // Only the URL is trimmed. A title of spaces passes the empty check, but a URL of "  "
        // trims to "" and is rejected.
        String title = titleInput.getText().toString();
        String url = folderInput.getText().toString().trim();

        // On empty input the field shakes and the method returns, so nothing is sanitized or sent
        // to the view model. The title is checked first, so only one field shakes even when both
        // are empty.
        if (TextUtils.isEmpty(title)) {
            ViewUtils.shakeHorizontally(titleInput);
            UiUtils.copyEditText(titleInput);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            ViewUtils.shakeHorizontally(folderInput);
            UiUtils.copyEditText(folderInput);
            return;
        }

        // The trimmed URL is passed through sanitizeUrl together with the search URL from
        // preferences before saving.
        url = UrlHelper.INSTANCE.sanitizeUrl(url,
                AppAccessor.getPreferences().getSearchUrl());

        // 保存书签
        viewModel.saveBookmark(url, title,
                favoriteEnabled && favoriteCheckBox.isChecked());
    }

    @Override
    public void onDestroy() {
        // When the view model reports saving, which is set after a folder is picked, a result with
        // the folder_created flag goes out under TAG. It is separate from the id result the save
        // observer sends.
        if (viewModel.isSaving()) {
            Bundle bundle = BundleBuilder.create()
                    .putFlag("folder_created", true)
                    .getBundle();
            getParentFragmentManager().setFragmentResult(TAG, bundle);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        BuildConfig.release(rootLayout);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment through the app's factory. It is obtained in onCreate so that it
        // exists before onViewCreated uses it, and ViewModelProvider returns the same instance
        // across configuration changes.
        viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(BookmarkEditViewModel.class);
    }
}

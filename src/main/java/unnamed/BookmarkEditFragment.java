/*
 * Builds and runs a form for adding or editing a bookmark: a title field, a URL field, a folder
 * row that expands into a folder list, and a favorite checkbox that may be hidden. onCreateView
 * builds every view in code; onViewCreated then wires listeners, subscribes to BookmarkViewModel's
 * live data and finally reads the arguments into loadBookmark. The view model owns the bookmark,
 * the current folder and the folder list, and the fragment mirrors them into views and sends edits
 * back through setFolder, fetchFolder and saveBookmark. A finished save posts the bookmark id to
 * getParentFragmentManager().y1 under TAG and then pops the screen.
 */
package unnamed;

import app.ui6.BundleBuilder;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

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

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class BookmarkEditFragment extends BaseFormFragment {
    /**
     * Result key used both for the saved bookmark id and for the folder_created flag posted in B1.
     */
    public static final String TAG = "lv0";
    public BookmarkViewModel viewModel;
    public EditText titleEdit;
    public EditText urlEdit;
    public TextView folderText;
    public CheckBox favoriteCheck;
    public RecyclerView folderList;
    /**
     * Holds the folder wrappers plus one trailing action item that opens the folder picker; each
     * folder list emission replaces its items.
     */
    public MultiTypeAdapter folderAdapter;
    /**
     * Kept from onSetupToolbar because the bookmark observer retitles it, so it must be set before
     * the first bookmark emission or that observer fails on null.
     */
    public TitleBar toolbar;
    public ImageView folderArrow;
    /**
     * Read from the favorite_enabled argument; when false the checkbox stays hidden,
     * toggleFolderList leaves it alone and saveBookmark always gets false.
     */
    public boolean favoriteEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One view model instance per fragment through the app-wide factory, shared by every
        // observer and listener below.
        viewModel = new ViewModelProvider(this, AppServices.getViewModelFactory()).get(BookmarkViewModel.class);
    }

    @Override
    public void onSetupToolbar(TitleBar toolbar) {
        super.onSetupToolbar(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.editBookmark);
        // The save item gets a freshly generated id, and its click only calls submit, which
        // validates the fields before anything is saved.
        toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds.save)),
                new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        BookmarkEditFragment.this.submit();
                    }
                });
        this.toolbar = toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup container2 = new ViewBuilder<>(new RelativeLayout(requireContext()), new RelativeLayout.LayoutParams(-1, -1))
                .setPaddingHorizontal(ViewUtils.dpToPx(requireContext(), 16))
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12))
                .getView();

        // Generated up front because the URL field and the folder list both refer to this id in
        // their layout rules.
        int titleEditId = ViewUtils.generateViewId();
        EditTextField titleEditContainer = new ViewBuilder<>(new EditTextField(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setId(titleEditId)
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundResource(DrawableIds.inputBackground)
                .applyTo(titleEditContainer1 -> {
                    EditTextField titleEditContainer2 = titleEditContainer1;
                    EditText titleEdit = titleEditContainer2.getEditText();
                    // The title field shows a Next key, while the URL field, the last text input,
                    // shows Done.
                    titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    titleEdit.setHint(ResourceIds.titleHint);
                    titleEdit.setGravity(Gravity.CENTER_VERTICAL);
                    ViewStyles.styleEditText(titleEdit);
                    TextViewUtils.setTextSizePx(titleEdit, ThemeDrawables.getIconSize(requireContext()));
                    TextViewUtils.applyTypefaceStyle(titleEdit);
                })
                .getView();
        // The inner EditText is kept, not its container, because submit and the bookmark observer
        // read and write its text.
        titleEdit = titleEditContainer.getEditText();

        EditTextField urlEditContainer = new ViewBuilder<>(new EditTextField(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setId(ViewUtils.generateViewId())
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundResource(DrawableIds.inputBackground)
                .addRules(41, titleEditId)
                .applyTo(urlEditContainer1 -> {
                    EditTextField urlEditContainer2 = urlEditContainer1;
                    EditText urlEdit = urlEditContainer2.getEditText();
                    urlEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    urlEdit.setHint(ResourceIds.urlHint);
                    urlEdit.setGravity(Gravity.CENTER_VERTICAL);
                    ViewStyles.styleEditText(urlEdit);
                    TextViewUtils.setTextSizePx(urlEdit, ThemeDrawables.getIconSize(requireContext()));
                    // setFilters replaces any existing filters, and a length cap of
                    // Integer.MAX_VALUE in effect puts no limit on long URLs.
                    urlEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                    TextViewUtils.applyTypefaceStyle(urlEdit);
                })
                .getView();
        urlEdit = urlEditContainer.getEditText();

        // Generated before the folder row exists because the folder icon and the arrow are laid
        // out against it.
        int folderTextId = ViewUtils.generateViewId();
        // The icon width resource becomes the folder icon's fixed width.
        int closeButtonGap = ResourceUtils.getDimensionPixels(requireContext(), DimenRes.iconWidth);
        ImageView closeButton = new ViewBuilder<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(closeButtonGap, -2))
                .addRules(144, folderTextId)
                .setMarginEnd(ViewUtils.dpToPx(requireContext(), 16))
                .setId(ViewUtils.generateViewId())
                .applyTo(closeButtonContainer1 -> {
                    ImageView closeButtonContainer2 = closeButtonContainer1;
                    ViewStyles.setDefaultTint(closeButtonContainer2);
                    closeButtonContainer2.setImageDrawable(
                            SkinDrawables.getDrawable(closeButtonContainer2.getContext(), DrawableIds.folderIcon,
                                    ResourceIds.folderIcon));
                })
                .getView();

        // The folder row's rules refer to the arrow's id, so the id is created before either view
        // is built.
        int preferencesToggleId = ViewUtils.generateViewId();
        folderText = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setId(folderTextId)
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setBackgroundResource(DrawableIds.selectableInputBackground)
                .addRules(2, closeButton.getId())
                .addRules(4, preferencesToggleId)
                .addRules(32, urlEditContainer.getId())
                .applyTo(folderText1 -> {
                    TextView folderText2 = folderText1;
                    folderText2.setHint(ResourceIds.folderHint);
                    TextViewUtils.setSingleLineEllipsize(folderText2);
                    TextViewUtils.setPrimaryTextColor(folderText2);
                    TextViewUtils.setTextSizePx(folderText2, ThemeDrawables.getIconSize(requireContext()));
                    TextViewUtils.applyTypefaceStyle(folderText2);
                }).getView();

        favoriteCheck = new ViewBuilder<>(new CheckBox(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12))
                .setPaddingAll(ViewUtils.dpToPx(requireContext(), 8))
                .addRules(32, folderTextId)
                .addRules(9, urlEdit.getId())
                .applyTo(favoriteCheck1 -> {
                    CheckBox favoriteCheck2 = favoriteCheck1;
                    favoriteCheck2.setButtonDrawable(
                            ThemeDrawables.createSelectableBackground(favoriteCheck2.getContext()));
                    favoriteCheck2.setText(ResourceIds.addToFavorites);
                    favoriteCheck2.setTextColor(
                            ColorUtils2.resolveColor(favoriteCheck2.getContext(), ThemeAttrs.checkBoxTextColor));
                    favoriteCheck2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ThemeDrawables.getItemPadding(favoriteCheck2.getContext()));
                }).getView();

        int preferencesToggleGap = ResourceUtils.getDimensionPixels(requireContext(), DimenRes.arrowWidth);
        folderArrow = new ViewBuilder<>(new ImageView(requireContext()), new RelativeLayout.LayoutParams(preferencesToggleGap, -2))
                .setId(preferencesToggleId)
                .setPaddingHorizontal(ResourceUtils.getDimensionPixels(requireContext(), DimenRes.arrowPadding))
                .addRules(144, folderTextId)
                .setBackgroundResource(DrawableIds.iconButtonBackground)
                .setAlignment(8)
                .applyTo(preferencesToggleContainer1 -> {
                    ImageView preferencesToggleButton = preferencesToggleContainer1;
                    ViewStyles.setDefaultTint(preferencesToggleButton);
                    preferencesToggleButton
                            .setImageDrawable(SkinDrawables.getDrawable(preferencesToggleButton.getContext(),
                                    DrawableIds.expandArrow, ResourceIds.expandArrow));
                })
                .getView();

        // Starts GONE at alpha 0; toggleFolderList reads GONE as collapsed and fades the list in
        // from fully transparent.
        folderList = new ViewBuilder<>(new RecyclerView(requireContext()), new RelativeLayout.LayoutParams(-1, -2))
                .addRules(9, titleEditId)
                .addRules(32, folderTextId)
                .applyTo(preferencesList -> {
                    RecyclerView preferencesList1 = preferencesList;
                    preferencesList1.setVisibility(View.GONE);
                    preferencesList1.setAlpha(0);
                    ViewStyles.disableOverscroll(preferencesList1);
                }).getView();

        // Children are added in this order so the folder list, which shares the checkbox's rule
        // against the folder row, is added after it and draws above it.
        container2.addView(titleEditContainer);
        container2.addView(urlEditContainer);
        container2.addView(closeButton);
        container2.addView(folderText);
        container2.addView(favoriteCheck);
        container2.addView(folderArrow);
        container2.addView(folderList);
        return container2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must come before observeViewModel because the folder observer diffs against
        // folderAdapter, which setupViews creates.
        setupViews();
        observeViewModel();
        readArguments();
    }

    private void setupViews() {
        folderText.setOnClickListener(view -> toggleFolderList());
        folderArrow.setOnClickListener(view -> toggleFolderList());
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts with an empty list so the first folder emission has an old list to diff against.
        folderAdapter = new MultiTypeAdapter(Collections.emptyList());
        TextItemBinder folderItemBinder = new TextItemBinder();
        folderItemBinder.setSelected(true);
        // Tapping a folder only updates the view model; folderText then changes through the folder
        // observer, not here.
        folderItemBinder.setClickListener((preferencesItemBinder, preferencesItem, preferencesEntry) -> {
            BookmarkFolderWrapper folderWrapper = (BookmarkFolderWrapper) preferencesEntry;
            viewModel.setFolder(folderWrapper.getFolder());
        });
        folderAdapter.register(BookmarkFolderWrapper.class, folderItemBinder);
        // The trailing action row opens the full folder picker instead of choosing a folder in
        // place.
        ClickableAdapter actionItemBinder = new ActionDelegate(true);
        actionItemBinder.setClickListener((preferencesActionDelegateBinder, preferencesActionItem, preferencesEntry) -> {
            openFolderPicker();
        });
        folderAdapter.register(ActionItem2.class, actionItemBinder);
        folderList.setAdapter(folderAdapter);
    }

    private void readArguments() {
        // Each key is read on its own: buildEditArgs gives url, title and folderId with no id, and
        // buildIdArgs gives only id, so one group is always null here; with no arguments at all
        // everything is null and favoriteEnabled is false.
        String id = getArguments() == null ? null : getArguments().getString("id");
        String title = getArguments() == null ? null : getArguments().getString("title");
        String url = getArguments() == null ? null : getArguments().getString("url");
        String folderId = getArguments() == null ? null : getArguments().getString("folderId");
        favoriteEnabled = getArguments() != null && getArguments().getBoolean("favorite_enabled");
        viewModel.loadBookmark(id, title, url, folderId);
        // Hidden once at start; toggleFolderList never brings it back while favoriteEnabled is
        // false.
        if (!favoriteEnabled) {
            favoriteCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        BuildConfig.hideKeyboard(getView());
        super.onPause();
    }

    private void submit() {
        // The title is kept as typed but the URL is trimmed, so a title of three spaces passes the
        // check while a URL of three spaces becomes empty and fails it.
        String title = titleEdit.getText().toString();
        String url = urlEdit.getText().toString().trim();
        // The title is checked first, so one tap flags at most one field: it shakes, takes focus,
        // and nothing is saved.
        if (TextUtils.isEmpty(title)) {
            ViewUtils.shakeView(titleEdit);
            MessageUtils.focusView(titleEdit);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            ViewUtils.shakeView(urlEdit);
            MessageUtils.focusView(urlEdit);
            return;
        }

        // The current search engine setting is passed in, so the saved URL depends on that setting
        // as well as on the typed text.
        url = UrlHelper.INSTANCE.sanitizeUrl(url, AppAccessor.getSettings().getSearchUrl());
        // Favorite is true only when the feature is enabled and the box is checked, so a hidden
        // checkbox's state is ignored.
        viewModel.saveBookmark(url, title, favoriteEnabled && favoriteCheck.isChecked());
    }

    @Override
    public void onDestroy() {
        // isSaving is set to true by the folder picker callback, so the folder_created flag is
        // posted only after a folder was picked there.
        if (viewModel.isSaving()) {
            Bundle bundle = BundleBuilder.create()
                    .putFlag("folder_created", true).getBundle();
            getParentFragmentManager().setFragmentResult(TAG, bundle);
        }
        super.onDestroy();
    }

    private void observeViewModel() {
        viewModel.getFolderLiveData().observe(getViewLifecycleOwner(), folder -> {
            // A folder with a null or empty id shows the default folder label instead of its own
            // title.
            folderText.setText(!StringUtils.isNullOrEmpty(folder.getId()) ? folder.getTitle() : getString(ResourceIds.defaultFolder));
        });
        viewModel.getBookmarkLiveData().observe(getViewLifecycleOwner(), preferencesEntries -> {
            // isCreatingNew changes only the toolbar title; a field is filled only while it is
            // empty, so a re-emission keeps whatever the user typed.
            if (viewModel.isCreatingNew()) {
                toolbar.setTitle(getString(ResourceIds.addBookmark));
            }
            if (TextUtils.isEmpty(titleEdit.getText())) {
                titleEdit.setText(preferencesEntries.getTitle());
            }
            if (TextUtils.isEmpty(urlEdit.getText())) {
                urlEdit.setText(preferencesEntries.getUrl());
            }
        });
        viewModel.getFoldersLiveData().observe(getViewLifecycleOwner(), preferencesEntries -> {
            // The view model's list is copied so the action row can be added without changing it;
            // three folders give four rows, the last one opening the picker.
            List<Object> items = new ArrayList<>(preferencesEntries);
            items.add(new ActionItem2(SkinDrawables.getDrawable(requireContext(), DrawableIds.selectFolderIcon, ResourceIds.selectFolderIcon),
                    getString(ResourceIds.selectFolder)));
            // The diff is taken against the adapter's current items before setItems replaces them;
            // swapping these steps would diff the new list against itself and dispatch no changes.
            DiffUtil.DiffResult result = DiffUtil
                    .calculateDiff(new ListDiffCallback4(folderAdapter.getItems(), items));
            folderAdapter.setItems(items);
            result.dispatchUpdatesTo(folderAdapter);
        });
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), preferencesEntries -> {
            // The confirmation shows only for new bookmarks, while the saved id is posted for both
            // new and edited bookmarks before onBackPressed leaves the screen.
            if (viewModel.isCreatingNew()) {
                MessageUtils.showMessage(requireContext(), ResourceIds.bookmarkAdded, DrawableIds.messageIcon);
            }
            Bundle bundle = BundleBuilder.create().putString("id", preferencesEntries.getId())
                    .getBundle();
            getParentFragmentManager().setFragmentResult(TAG, bundle);
            getActivity().onBackPressed();
        });
    }

    private void openFolderPicker() {
        // The result listener is registered before the picker is shown; a bundle without an id
        // leaves the folder and the saving flag unchanged, and getParentFragmentManager().x is called with the same key
        // after every reply.
        getParentFragmentManager().setFragmentResultListener(FolderFragment.TAG, this, (requestKey, bundle) -> {
            String result = bundle.getString("id");
            if (result != null) {
                viewModel.fetchFolder(result);
                viewModel.setSaving(true);
            }
            getParentFragmentManager().clearFragmentResultListener(FolderFragment.TAG);
        });
        // viewModel.getFolder() must not be null here, since its id is read unconditionally.
        FragmentUtils.open(this, FolderFragment.class,
                FolderFragment.createArgs(null, viewModel.getFolder().getId(), true));
    }

    // Shows or hides the folder list; the favorite checkbox is hidden while the list is open.
    private void toggleFolderList() {
        // State comes from visibility, not a flag: during the 140 ms collapse fade the list is
        // still VISIBLE, so a tap then reads it as expanded and runs the collapse again.
        boolean expand = folderList.getVisibility() == View.GONE;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        if (expand) {
            // rotationBy adds 180 to the arrow's current angle, while collapsing animates back to
            // exactly 0, so every collapse returns the arrow to rest.
            folderArrow.animate().rotationBy(180)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();
            // The list must be VISIBLE before its alpha animates from 0 to 1; a GONE view is not
            // drawn, so the fade would never show.
            folderList.setVisibility(View.VISIBLE);
            folderList.animate().alpha(1)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();

            if (favoriteEnabled) {
                // The checkbox becomes GONE only in the end action, after its fade reaches 0.
                ViewAnimator.animate(favoriteCheck)
                        .alpha(0)
                        .setDuration(140)
                        .withEndAction(() -> favoriteCheck.setVisibility(View.GONE))
                        .setInterpolator(interpolator)
                        .start();
            }
        } else {
            folderArrow.animate().rotation(0)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();
            ViewAnimator.animate(folderList)
                    .alpha(0)
                    .setDuration(140)
                    .withEndAction(() -> folderList.setVisibility(View.GONE))
                    .setInterpolator(interpolator)
                    .start();

            if (favoriteEnabled) {
                // Collapse reverses the order: the checkbox is made VISIBLE first at its current
                // alpha and then faded to 1.
                favoriteCheck.setVisibility(View.VISIBLE);
                favoriteCheck.animate().alpha(1)
                        .setDuration(140)
                        .setInterpolator(interpolator)
                        .start();
            }
        }
    }

    /**
     * Arguments with bookmark fields but no id, so readArguments passes a null id to loadBookmark.
     */
    public static Bundle buildEditArgs(String url, String title, String folderId, boolean favorite) {
        Bundle result = new Bundle();
        result.putString("url", url);
        result.putString("title", title);
        result.putString("folderId", folderId);
        result.putBoolean("favorite_enabled", favorite);
        return result;
    }

    /**
     * Arguments naming a bookmark by id alone; readArguments reads title, url and folderId back as
     * null.
     */
    public static Bundle buildIdArgs(String id, boolean favorite) {
        Bundle result = new Bundle();
        result.putString("id", id);
        result.putBoolean("favorite_enabled", favorite);
        return result;
    }
}

/*
 * Edits a bookmark folder's name and lets the user choose its parent from a collapsible tree.
 * onCreate obtains the FolderEditViewModel. createContentView builds the layout in code and stores
 * the views in fields. onViewCreated then wires the adapter, registers the LiveData observers and
 * only then reads the arguments that start the load. Save checks the name and asks the view model
 * to save it. The view model's save event posts the folder id as a fragment result and goes back.
 * Tapping the "new folder" row pushes another instance of this fragment, and its result replaces
 * the parent folder.
 */
package app.bookmark.edit;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark3.BookmarkFolder;
import app.di.AppAccessor;
import app.fragment.BaseListFragment;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.ui6.BundleBuilder;
import app.ui6.ViewDebouncedClickListener;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import mark.via.common.widget.EditScrollView;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Names a folder and picks its parent. The same class is also pushed as a nested parent picker,
 * which returns the chosen folder id under the "result_key" its opening picker gives it.
 */
public class FolderPickerFragment extends BaseListFragment {

    // Also used as the key of the picked folder result, when no "result_key" argument is given
    public static final String TAG = "z7.d0";

    /**
     * Rotates to show whether the folder list is expanded.
     */
    public ImageView expandIcon;
    public TextView titleView;
    /**
     * Lists the folder tree and, when creation is enabled, a trailing "new folder" row.
     */
    public RecyclerView folderList;
    public EditText nameInput;
    public FolderEditViewModel viewModel;
    public TitleBar toolbar;
    public MultiTypeAdapter adapter;
    /**
     * Set from the "creation_enabled" argument, and read each time the folder list updates.
     */
    public boolean creationEnabled;

    /**
     * Null ids and a false flag are left out of the bundle, so readArguments sees them as null or
     * false.
     */
    public static Bundle createArgs(String id, String parentId, boolean showCreation) {
        Bundle args = new Bundle();
        if (id != null) {
            args.putString("id", id);
        }
        if (parentId != null) {
            args.putString("parent_folder_id", parentId);
        }
        if (showCreation) {
            args.putBoolean("creation_enabled", true);
        }
        return args;
    }

    /**
     * Registered with the view lifecycle owner, so updates stop when the view is destroyed.
     */
    private void observeViewModel() {
        viewModel.getParentFolder().observe(getViewLifecycleOwner(), parent -> {
            // An empty id means the root, which is shown by its string resource.
            titleView.setText(StringUtils.isEmpty(parent.getId())
                    ? getString(ResourceIds.rootFolder) : parent.getTitle());
        });

        viewModel.getEditingFolder().observe(getViewLifecycleOwner(), folder -> {
            // Only a new folder changes the toolbar title; an existing folder keeps the
            // edit-folder title set in onHeaderActionCreated.
            if (viewModel.isNewFolder()) {
                toolbar.setTitle(getString(ResourceIds.newFolder));
            }
            // Each emission overwrites whatever the user has typed into the name field.
            nameInput.setText(folder.getTitle());
        });

        viewModel.getFolderItems().observe(getViewLifecycleOwner(), items -> {
            List<Object> list = new ArrayList<>();
            // A null list is treated as empty, so the creation row can still be shown alone.
            if (items != null) {
                list.addAll(items);
            }
            if (creationEnabled) {
                FolderItem newFolder = new FolderItem(SkinDrawables.getDrawable(requireContext(),
                        DrawableRes.folderAdd,
                        ResourceIds.skinNewFolderIcon),
                        getString(ResourceIds.newFolder));
                list.add(newFolder);
            }
            // The diff runs against the adapter's old items before setItems, then dispatches the
            // changes. Diffing after setItems would compare the new list with itself and animate
            // nothing.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FolderDiffCallback(adapter.getItems(), list));
            adapter.setItems(list);
            result.dispatchUpdatesTo(adapter);
        });

        viewModel.getSaveEvent().observe(getViewLifecycleOwner(), folder -> {
            Bundle pickResult = BundleBuilder.create()
                    .putString("id", folder.getId())
                    .getBundle();

            // A nested picker posts under the key its opener passed in "result_key". Without
            // arguments, or without that key, TAG is used.
            getParentFragmentManager().setFragmentResult(getArguments() == null ? TAG : getArguments().getString("result_key", TAG), pickResult);
            // Leaves this screen once the result is posted, so the opener's listener receives it.
            getActivity().onBackPressed();
        });
    }

    /**
     * Two item types share one adapter. FolderNode rows use a highlighting FolderItemBinder and
     * tapping one sets the parent. The FolderItem row opens a nested picker.
     */
    private void setupViews() {
        titleView.setOnClickListener(v -> toggleList());
        expandIcon.setOnClickListener(v -> toggleList());

        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Starts fully transparent so the first expand in toggleList fades the list in.
        folderList.setAlpha(0f);
        adapter = new MultiTypeAdapter(Collections.emptyList());
        FolderItemBinder folder = new FolderItemBinder();
        folder.setHighlightEnabled(true);
        folder.setOnItemClickListener((view, position, o) -> {
            FolderNode node = (FolderNode) o;
            viewModel.setParentFolder(node.getFolder());
        });
        adapter.register(FolderNode.class, folder);
        ItemBinder newFolder = new FolderItemDelegate(true);
        newFolder.setOnItemClickListener((view, position, o) -> showParentPicker());
        adapter.register(FolderItem.class, newFolder);
        folderList.setAdapter(adapter);
    }

    /**
     * An empty name shakes the input and nothing is saved. Any non-empty text, including only
     * spaces, goes to saveFolder.
     */
    public final void createFolder() {
        String folderName = nameInput.getText().toString();
        if (TextUtils.isEmpty(folderName)) {
            ViewUtils.shakeHorizontally(nameInput);
            UiUtils.copyEditText(nameInput);
        } else {
            viewModel.saveFolder(folderName);
        }
    }

    /**
     * The list's visibility decides the direction: GONE means expand. Expand rotates the icon by
     * 180° from its current angle; collapse returns it to 0°. Both animations run for 140ms.
     */
    public final void toggleList() {
        boolean expand = folderList.getVisibility() == View.GONE;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        if (expand) {
            expandIcon.animate()
                    .rotationBy(180f)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();
            // The list is made visible before the fade, since an alpha animation on a GONE view
            // would not be seen.
            folderList.setVisibility(View.VISIBLE);
            folderList.animate()
                    .alpha(1f)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();
        } else {
            expandIcon.animate()
                    .rotation(0f)
                    .setDuration(140)
                    .setInterpolator(interpolator)
                    .start();
            ViewCompat.animate(folderList)
                    .alpha(0f)
                    .setDuration(140)
                    .withEndAction(() -> folderList.setVisibility(View.GONE))
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    /**
     * The key adds this instance's hashCode to TAG, so results meant for this picker are kept
     * apart. The listener is removed after its first result. A result without an id leaves the
     * parent unchanged.
     */
    public final void showParentPicker() {
        String key = TAG + hashCode();
        getParentFragmentManager().setFragmentResultListener(key, this, (requestKey, result) -> {
            String id = result.getString("id");
            if (id != null) {
                viewModel.loadParentFolder(id);
            }
            getParentFragmentManager().clearFragmentResultListener(key);
        });
        // The parent may not be loaded yet. In that case the nested picker opens with no
        // preselected parent.
        BookmarkFolder parent = viewModel.getParentFolder().getValue();
        String parentId = parent == null ? null : parent.getId();
        // The nested picker gets no folder id, creation enabled, and this picker's current parent
        // as its starting selection.
        Bundle args = createArgs(null, parentId, true);
        args.putString("result_key", key);
        FragmentUtils.startFragment(this, FolderPickerFragment.class, args);
    }

    /**
     * Missing arguments give null ids and disable creation before the view model loads the folder
     * and its parent.
     */
    private void readArguments() {
        String folderId = getArguments() == null ? null : getArguments().getString("id");
        String parentFolder = getArguments() == null ? null : getArguments().getString("parent_folder_id");
        creationEnabled = getArguments() != null && getArguments().getBoolean("creation_enabled", false);
        viewModel.loadFolderPair(folderId, parentFolder);
    }

    @Override
    public void onHeaderActionCreated(TitleBar toolbar) {
        super.onHeaderActionCreated(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.editFolder);
        // The Save item uses a debounced listener, so quick repeated taps do not call createFolder
        // several times in a row.
        toolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateId(), 0, null,
                getString(ResourceIds.save)), new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                createFolder();
            }
        });
        // Kept for the editing-folder observer, which changes the title when a new folder is being
        // made.
        this.toolbar = toolbar;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Each child is placed with relative rules that refer to ids generated for its siblings.
        RelativeLayout relativeLayout = new ViewBuilder<>(new RelativeLayout(requireContext()), new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                .paddingHorizontal(ViewUtils.dpToPx(requireContext(), 16))
                .paddingVertical(ViewUtils.dpToPx(requireContext(), 12))
                .build();

        // The id is made before the view so later siblings can position themselves against the
        // input.
        int editId = ViewUtils.generateId();
        EditScrollView editScrollView = new ViewBuilder<>(new EditScrollView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(editId)
                .padding(ViewUtils.dpToPx(requireContext(), 10))
                .marginTop(ViewUtils.dpToPx(requireContext(), 12))
                .backgroundResource(DrawableRes.inputBackground)
                .apply(v -> {
                    EditText editText = v.getEditText();
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setHint(ResourceIds.folderNameHint);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    ViewStyles.applyEditTextStyle(editText);
                    TextViewUtils.setTextSizePx(editText, ThemeDrawables.getTitleSize(requireContext()));
                    TextViewUtils.applyDefaultTypeface(editText);
                })
                .build();
        nameInput = editScrollView.getEditText();

        // Generated before the title view exists so the icon built next can already refer to it.
        int titleId = ViewUtils.generateId();
        ImageView icon = new ViewBuilder<>(new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ViewUtils.dpToPx(requireContext(), 20), WRAP_CONTENT))
                .id(ViewUtils.generateId())
                .addRule(144, titleId)
                .marginEnd(ViewUtils.dpToPx(requireContext(), 16))
                .apply(v -> {
                    ViewStyles.applyIconTint(v);
                    v.setImageResource(DrawableRes.folder);
                })
                .build();

        // Generated ahead of the expand icon so the title view can set its rules against the icon
        // before it is built.
        int iconId = ViewUtils.generateId();
        titleView = new ViewBuilder<>(new TextView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .id(titleId)
                .padding(ViewUtils.dpToPx(requireContext(), 10))
                .marginTop(ViewUtils.dpToPx(requireContext(), 12))
                .backgroundResource(DrawableRes.pickerBackground)
                .addRule(2, icon.getId())
                .addRule(4, iconId)
                .addRule(32, editScrollView.getId())
                .apply(v -> {
                    v.setHint(ResourceIds.parentFolderHint);
                    TextViewUtils.setSingleLineEllipsis(v);
                    TextViewUtils.setPrimaryTextColor(v);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(requireContext()));
                    ViewStyles.setRtlTextDirection(v);
                    TextViewUtils.applyDefaultTypeface(v);
                })
                .build();

        // Starts visible. The title view has its own click listener, so the list can also be
        // toggled from there.
        expandIcon = new ViewBuilder<>(new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(ViewUtils.dpToPx(requireContext(), 42), WRAP_CONTENT))
                .id(iconId)
                .paddingEnd(ViewUtils.dpToPx(requireContext(), 10))
                .addRule(144, titleId)
                .backgroundResource(DrawableRes.selectableRounded)
                .visibility(View.VISIBLE)
                .apply(v -> {
                    ViewStyles.applyIconTint(v);
                    v.setImageDrawable(SkinDrawables.getDrawable(v.getContext(), DrawableRes.expand, ResourceIds.skinExpandIcon));
                })
                .build();

        // The list is positioned against the input and the title view, and starts GONE and
        // transparent.
        folderList = new ViewBuilder<>(new RecyclerView(requireContext()),
                new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .addRule(9, editId)
                .addRule(32, titleId)
                .apply(v -> {
                    v.setVisibility(View.GONE);
                    v.setAlpha(0f);
                })
                .build();

        // Every sibling the rules refer to is added here to the same RelativeLayout.
        relativeLayout.addView(editScrollView);
        relativeLayout.addView(icon);
        relativeLayout.addView(titleView);
        relativeLayout.addView(expandIcon);
        relativeLayout.addView(folderList);
        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before observers run, and observers are registered before
        // readArguments starts the load that feeds them.
        setupViews();
        observeViewModel();
        readArguments();
    }

    @Override
    public void onPause() {
        BuildConfig.release(requireView());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so each nested picker gets its own instance.
        viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory())
                .get(FolderEditViewModel.class);
    }
}

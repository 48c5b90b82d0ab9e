/*
 * Builds a screen for naming a bookmark folder and choosing its parent: a name field, a parent
 * title row with an expand arrow, and a folder list that opens beneath it. The view model drives
 * the screen through four observed values: parent, folder, folder list and saved folder. List
 * clicks and the create menu item push changes back to it. createContentView builds the layout in
 * code, buildSearchIndex stores the toolbar, and onViewCreated wires the views, then attaches the
 * observers, then loads from the arguments. A row at the end of the list opens another instance of
 * this fragment, whose saved id comes back under the "result_key" this one gives it.
 */
package unnamed;

import app.ui6.BundleBuilder;

import builder.ViewBuilder;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class FolderFragment extends BaseFormFragment {
    public static final String TAG = "iu0";

    /**
     * Created in w1 and read by nearly every other method, so w1 must run before the views are
     * wired.
     */
    public FolderViewModel viewModel;

    /**
     * Set from the "creation_enabled" argument, false when that key is absent; when true the
     * folder list gets a trailing action row that calls pickFolder.
     */
    public boolean isCreationEnabled;

    public RecyclerView listView;

    public EditText nameInput;

    public TextView titleView;

    public ImageView expandIcon;

    public MultiTypeAdapter adapter;

    /**
     * Stored by buildSearchIndex and used later by the folder observer to show the new-folder
     * title.
     */
    public TitleBar toolbar;


    private void observeViewModel() {
        viewModel.getParentFolder().observe(getViewLifecycleOwner(), value -> {
            BookmarkEditEvent event = (BookmarkEditEvent) value;
            // An event with an empty id shows the fallback title string instead of the event's own
            // title.
            titleView.setText(StringChecks.isEmpty(event.getId())
                    ? getString(ResourceIds7.PARENT_FALLBACK_TITLE) : event.getTitle());
        });
        viewModel.getFolder().observe(getViewLifecycleOwner(), value -> {
            BookmarkEditEvent event = (BookmarkEditEvent) value;
            // Only a new folder changes the toolbar title; an existing one keeps the title set in
            // buildSearchIndex.
            if (viewModel.isNewFolder()) {
                toolbar.setTitle(getString(ResourceIds7.NEW_FOLDER));
            }
            nameInput.setText(event.getTitle());
        });
        viewModel.getFolders().observe(getViewLifecycleOwner(), value -> {
            List folders = (List) value;
            // A fresh list is built on every emission so the diff can compare it with the
            // adapter's current items; a null folder list yields an empty list, or one holding
            // only the action row.
            List items = new ArrayList<>();

            if (null != folders) {
                items.addAll(folders);
            }

            if (isCreationEnabled) {
                items.add(new ActionItem2(SkinDrawables.getDrawable(requireContext(),
                        ResourceIds10.createFolderIcon, ResourceIds7.NEW_FOLDER_FALLBACK), getString(ResourceIds7.NEW_FOLDER)));
            }

            // The diff must read the old items before setItems replaces them, and updates are
            // dispatched afterwards so the adapter binds from the new list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FolderDiffCallback(adapter.getItems(), items));
            adapter.setItems(items);
            result.dispatchUpdatesTo(adapter);
        });
        viewModel.getSavedFolder().observe(getViewLifecycleOwner(), value -> {
            BookmarkEditEvent event = (BookmarkEditEvent) value;
            // return the folder ID to the caller and then go back
            var args = BundleBuilder.create().putString("id", event.getId()).getBundle();
            // The bundle carries the saved id under "id", the key the lambda in pickFolder reads
            // back.
            getParentFragmentManager().setFragmentResult(getArguments() == null ? TAG : getArguments().getString("result_key", TAG), args);
            getActivity().onBackPressed();
        });
    }

    private void setupViews() {
        titleView.setOnClickListener(v -> toggleList());
        expandIcon.setOnClickListener(v -> toggleList());

        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        listView.setAlpha(0f);
        adapter = new MultiTypeAdapter(Collections.emptyList());

        var itemBinder = new TextItemBinder();
        itemBinder.setSelected(true);
        // Picking a row only hands that folder to the view model as the parent; the title row
        // changes only when the parent value is observed.
        itemBinder.setClickListener((view, id, item) -> {
            var folder = ((BookmarkFolderWrapper) item).getFolder();
            viewModel.setParentFolder(folder);
        });
        adapter.register(BookmarkFolderWrapper.class, itemBinder);

        var action = new ActionDelegate(true);
        // The action row opens the nested picker instead of selecting anything.
        action.setClickListener((view, id, user) -> pickFolder());
        adapter.register(ActionItem2.class, action);

        listView.setAdapter(adapter);
    }

    private void readArguments() {
        // Without arguments both ids stay null and creation stays off, and load still runs with
        // the nulls.
        String id = null;
        String parentId = null;
        if (getArguments() != null) {
            id = getArguments().getString("id");
            parentId = getArguments().getString("parent_folder_id");
        }
        isCreationEnabled = (getArguments() != null) && getArguments().getBoolean("creation_enabled", false);

        viewModel.load(id, parentId);
    }


    @Override
    public void onPause() {
        BuildConfig.hideKeyboard(getView());
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews runs first because it creates the adapter that the folders observer diffs
        // against; readArguments runs last so loading starts only after every observer is
        // attached.
        setupViews();
        observeViewModel();
        readArguments();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The children of this RelativeLayout place themselves by rules that name each other's
        // ids, so every id is generated before any view that refers to it is built.
        int padding = ViewUtils.dpToPx(requireContext(), 16f);

        ViewGroup rootLayout = (RelativeLayout) new ViewBuilder(new RelativeLayout(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setPaddingHorizontal(padding)
                .setPaddingTop(ViewUtils.dpToPx(requireContext(), 12f))
                .getView();

        // setup name input
        int id = ViewUtils.generateViewId();

        EditTextField editTextField = (EditTextField) new ViewBuilder(new EditTextField(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(id)
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10f))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12f))
                .setBackgroundResource(ResourceIds10.nameInputBackground)
                .applyTo(given -> {
                    var editText = ((EditTextField) given).getEditText();
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setHint(ResourceIds7.NAME_HINT);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    ViewStyles.styleEditText(editText);
                    TextViewUtils.setTextSizePx(editText, ThemeDrawables.getIconSize(requireContext()));
                    TextViewUtils.applyTypefaceStyle(editText);
                })
                .getView();

        // Only the inner EditText is kept; submitName reads it and the folder observer writes it.
        nameInput = editTextField.getEditText();

        // setup drawable icon
        int drawableId = ViewUtils.generateViewId();
        int iconSize = ViewUtils.dpToPx(requireContext(), 20f);

        // The icon gets its own fresh id, while drawableId belongs to the title view built next;
        // the icon's rule 144 refers to that title id.
        View drawable = (ImageView) new ViewBuilder(new ImageView(requireContext()),
                new RelativeLayout.LayoutParams(iconSize, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(ViewUtils.generateViewId())
                .addRules(144, drawableId)
                .setMarginEnd(ViewUtils.dpToPx(requireContext(), 16f))
                .applyTo(given -> {
                    ImageView image = (ImageView) given;
                    ViewStyles.setDefaultTint(image);
                    image.setImageResource(ResourceIds10.folderIcon);
                }).getView();

        // setup parent folder title
        int endId = ViewUtils.generateViewId();

        // endId is generated before the arrow exists because this title's rule 4 must name it; the
        // title's rules name the icon, the arrow and the edit field.
        TextView textInput = (TextView) new ViewBuilder(new TextView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(drawableId)
                .setPaddingVertical(ViewUtils.dpToPx(requireContext(), 10f))
                .setBottomMargin(ViewUtils.dpToPx(requireContext(), 12f))
                .setBackgroundResource(ResourceIds10.folderSelectorBackground)
                .addRules(2, drawable.getId())
                .addRules(4, endId)
                .addRules(32, editTextField.getId())
                .applyTo(given -> {
                    TextView text = (TextView) given;
                    text.setHint(ResourceIds7.TITLE_HINT);
                    TextViewUtils.setSingleLineEllipsized(text);
                    TextViewUtils.setPrimaryTextColor(text);
                    TextViewUtils.setTextSizePx(text, ThemeDrawables.getIconSize(requireContext()));
                    ViewStyles.setRtlDirection(text);
                    TextViewUtils.applyTypefaceStyle(text);
                }).getView();
        titleView = textInput;

        // setup expand toggle
        int expandSize = ViewUtils.dpToPx(requireContext(), 42f);
        int extandHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        var layoutParams = new RelativeLayout.LayoutParams(expandSize, extandHeight);

        ImageView expand = (ImageView) new ViewBuilder(new ImageView(requireContext()), layoutParams)
                .setId(endId)
                .setPaddingAll(ViewUtils.dpToPx(requireContext(), 10f))
                .addRules(144, drawableId)
                .setBackgroundResource(ResourceIds10.expandButtonBackground)
                .setAlignment(8)
                .applyTo(given -> {
                    ImageView image = (ImageView) given;
                    ViewStyles.setDefaultTint(image);
                    var maybeDrawable = SkinDrawables.getDrawable(image.getContext(),
                            ResourceIds10.expandArrow, ResourceIds7.FALLBACK_ICON);
                    image.setImageDrawable(maybeDrawable);
                }).getView();
        expandIcon = expand;

        // Setup list view
        RecyclerView recyclerView = (RecyclerView) new ViewBuilder(new RecyclerView(requireContext()),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .addRules(9, id)
                .addRules(32, drawableId)
                .applyTo(given -> {
                    RecyclerView list = (RecyclerView) given;
                    // Hidden and transparent from the start, which is the state toggleList treats
                    // as collapsed.
                    list.setVisibility(View.GONE);
                    list.setAlpha(0f);
                    ViewStyles.disableOverscroll(list);
                }).getView();
        listView = recyclerView;

        rootLayout.addView(editTextField);
        rootLayout.addView(drawable);
        rootLayout.addView(titleView);
        rootLayout.addView(expand);
        rootLayout.addView(recyclerView);
        return rootLayout;
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);

        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.FOLDER_TITLE);

        // add the create action
        var item = new TitleBar.MenuItem2(ViewUtils.generateViewId(), Menu.NONE, null, getString(ResourceIds7.CREATE_LABEL));
        // In this code the create item is the only caller of submitName.
        toolbar.addMenuItem(item, new ClickListener() {
            @Override
            public void onClick(View view) {
                FolderFragment.this.submitName();
            }
        });
        this.toolbar = toolbar;
    }

    /**
     * parent goes under "id" and current under "parent_folder_id", which readArguments reads as
     * the folder id and the parent id. Null values and a false flag are left out, and
     * readArguments treats absent keys as null and false. Example: createArgs(null, "p1", true)
     * holds only parent_folder_id "p1" and creation_enabled true.
     */
    public static Bundle createArgs(String parent, String current, boolean allow) {
        var args = new Bundle();
        if (null != parent) {
            args.putString("id", parent);
        }
        if (null != current) {
            args.putString("parent_folder_id", current);
        }
        if (allow) {
            args.putBoolean("creation_enabled", true);
        }
        return args;
    }

    /**
     * Show folder picking fragment
     */
    public final void pickFolder() {
        // The lambda passed with resultKey reads "id", the key the savedFolder observer puts in the
        // bundle it passes with resultKey. A null id leaves the parent unchanged, and getParentFragmentManager().clearFragmentResultListener(resultKey) is
        // called either way.
        String resultKey = TAG + hashCode();
        getParentFragmentManager().setFragmentResultListener(resultKey, this, (key, data) -> {
            String id = data.getString("id");
            if (null != id) {
                viewModel.setParentFolderId(id);
            }
            getParentFragmentManager().clearFragmentResultListener(resultKey);
        });

        // The current parent, if one exists, is passed on to the nested picker; if there is no
        // parent value, the picker gets no parent id.
        var event = (BookmarkEditEvent) viewModel.getParentFolder().getValue();
        String parentId = null;
        if (null != event) {
            parentId = event.getId();
        }
        // No folder id is passed and creation is on, so the nested list also ends with the create
        // row.
        var args = createArgs(null, parentId, true);
        args.putString("result_key", resultKey);
        FragmentUtils.startFragment(this, FolderFragment.class, args);
    }


    public final void toggleList() {
        var interpolator = new AccelerateDecelerateInterpolator();
        // isVisible is true when the list is currently GONE, meaning this call expands it.
        boolean isVisible = listView.getVisibility() == View.GONE;

        if (isVisible) {
            // Expanding rotates the arrow by 180 degrees from its current angle and collapsing
            // sets it back to 0, so alternating calls swing it between 0 and 180.
            expandIcon.animate().rotationBy(180f).setDuration(140L).setInterpolator(interpolator).start();
            listView.setVisibility(View.VISIBLE);
            listView.animate().alpha(1f).setDuration(140L).setInterpolator(interpolator).start();
        } else {
            expandIcon.animate().rotation(0f).setDuration(140L).setInterpolator(interpolator).start();

            // The list fades out first and becomes GONE only in the end action, so the fade stays
            // visible and the GONE check above flips only after 140 ms.
            ViewAnimations.animate(listView)
                    .alpha(0f).duration(140L)
                    .withEndAction(() -> listView.setVisibility(View.GONE))
                    .interpolator(interpolator)
                    .start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        var factory = AppServices.getViewModelFactory();
        // The ViewModelProvider is scoped to this fragment, so it returns the FolderViewModel it
        // already holds for this fragment, if there is one, instead of making a new one.
        viewModel = new ViewModelProvider(this, factory).get(FolderViewModel.class);
    }


    public final void submitName() {
        String name = nameInput.getText().toString();
        // TextUtils.isEmpty does not trim, so a name made only of spaces is still saved; an empty
        // name shakes the field, focuses it and saves nothing.
        if (TextUtils.isEmpty(name)) {
            ViewUtils.shakeView(nameInput);
            MessageUtils.requestFocus(nameInput);
            return;
        }

        viewModel.save(name);
    }
}

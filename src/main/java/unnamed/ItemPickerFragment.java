/*
 * Lets the user pick one folder from the list published by FolderViewModel and returns its
 * id. Folders arrive through onFoldersChanged, which diffs them into the adapter. When the
 * arguments enable creation, an extra action row opens FolderPickerFragment. Clicks keep a single folder
 * selected and pass its id to the view model, and the Done toolbar item sends that id back under
 * REQUEST_KEY and then leaves.
 */
package unnamed;

import app.ui6.BundleBuilder;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util.ToolbarTitle;
import app.adapter.ItemBinder;
import app.bookmark.edit.FolderItem;
import app.bookmark.edit.FolderItemDelegate;
import app.bookmark.edit.FolderPickerFragment;
import app.bookmark.edit.FolderViewModel;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class ItemPickerFragment extends RecyclerListFragment {
    /**
     * Result key under which the chosen id is sent, stored in the Bundle entry result_id.
     */
    public static final String REQUEST_KEY = "zz2";

    public FolderViewModel viewModel;
    public MultiTypeAdapter adapter;
    public boolean creationEnabled;

    private void onFoldersChanged(Object folders) {
        // A copy is made so that appending the action row leaves the incoming list unchanged.
        List<Object> data = new ArrayList<>((List) folders);
        if (this.creationEnabled) {
            data.add(new FolderItem(SkinDrawables.getDrawable(requireContext(), ResourceIds10.addIcon, ResourceIds7.addItemText), getString(ResourceIds7.newFolderLabel)));
        }
        // The diff is computed against the old items before setItems replaces them, then
        // dispatched so that only changed rows are redrawn.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback4(this.adapter.getItems(), data));
        this.adapter.setItems(data);
        diffResult.dispatchUpdatesTo(this.adapter);
    }

    private void onFolderClicked(BookmarkFolderWrapper folder, View view, int position) {
        if (folder != null) {
            // Clicking the folder that is already selected does nothing, so tapping cannot clear
            // the selection.
            if (!folder.isSelected()) {
                int size = this.adapter.getItems().size();
                // At most one other folder is expected to be selected: the loop deselects the
                // first one it finds and stops.
                for (int index = 0; index < size; index++) {
                    Object item = this.adapter.getItems().get(index);
                    if (index != position && (item instanceof BookmarkFolderWrapper)) {
                        BookmarkFolderWrapper other = (BookmarkFolderWrapper) item;
                        if (other.isSelected()) {
                            other.setSelected(false);
                            this.adapter.notifyItemChanged(index);
                            break;
                        }
                    }
                }
                // folder is known to be unselected here, so this marks it selected.
                folder.setSelected(!folder.isSelected());
                this.adapter.notifyItemChanged(position);
                this.viewModel.setParentId(folder.getFolder().getId());
            }
        }
    }

    /**
     * Keys are written only when needed; onViewCreated reads a missing selected_id as null and a
     * missing creation_enabled as false.
     */
    public static Bundle createArguments(String selectedId, boolean creationEnabled) {
        Bundle bundle = new Bundle();
        if (selectedId != null) {
            bundle.putString("selected_id", selectedId);
        }
        if (creationEnabled) {
            bundle.putBoolean("creation_enabled", true);
        }
        return bundle;
    }

    private void onFolderCreated(String requestKey, Bundle bundle) {
        String folderId = bundle.getString("id");
        if (folderId != null) {
            // A newly created folder becomes the selection; a result without an id leaves the
            // selection unchanged.
            this.viewModel.loadFolders(folderId);
        }
        getParentFragmentManager().clearFragmentResultListener(FolderPickerFragment.TAG);
    }

    private void openPicker() {
        // The result listener for FolderPickerFragment.TAG is registered before the fragment opens, so
        // its result reaches onFolderCreated.
        getParentFragmentManager().setFragmentResultListener(FolderPickerFragment.TAG, this, (requestKey, result) -> onFolderCreated(requestKey, result));
        FragmentUtils.open(this, FolderPickerFragment.class, FolderPickerFragment.createArgs(null, this.viewModel.getParentId(), true));
    }

    private void onCreateFolderClicked(View view, int position, Object item) {
        openPicker();
    }

    private void returnResult() {
        // result_id may be null when nothing is selected.
        Bundle bundle = BundleBuilder.create().putString("result_id", this.viewModel.getParentId()).getBundle();
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
        getActivity().onBackPressed();
    }

    @Override
    public void buildSearchIndex(TitleBar menuToolbar) {
        super.buildSearchIndex(menuToolbar);
        ToolbarTitle.bindTitle(menuToolbar, getString(ResourceIds7.chooseFolderTitle));
        menuToolbar.addMenuItem(new TitleBar.MenuItem2(ViewUtils.generateViewId(), 0, null, getString(ResourceIds7.doneLabel)), new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                returnResult();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.viewModel = new ViewModelProvider(this, AppServices.getViewModelFactory()).get(FolderViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.adapter = new MultiTypeAdapter(Collections.emptyList());
        ClickableAdapter folderBinder = new TextItemBinder();
        // Folder rows and the action row get separate binders, chosen by the item's class.
        folderBinder.setClickListener((itemView, position, item) -> onFolderClicked((BookmarkFolderWrapper) item, itemView, position));
        this.adapter.register(BookmarkFolderWrapper.class, folderBinder);
        ItemBinder actionBinder = new FolderItemDelegate(true);
        actionBinder.setClickListener((itemView, position, item) -> onCreateFolderClicked(itemView, position, item));
        this.adapter.register(FolderItem.class, actionBinder);
        this.recyclerView.setAdapter(this.adapter);
        this.viewModel.getFolders().observe(getViewLifecycleOwner(), list -> onFoldersChanged(list));
        boolean enabled = false;
        if (getArguments() != null && getArguments().getBoolean("creation_enabled", false)) {
            enabled = true;
        }
        this.creationEnabled = enabled;
        final Bundle arguments = this.getArguments();
        String selectedId;
        if (arguments == null) {
            selectedId = null;
        }
        else {
            selectedId = this.getArguments().getString("selected_id");
        }
        // The preselected id comes from the arguments, or is null when there are no arguments.
        this.viewModel.loadFolders(selectedId);
    }
}

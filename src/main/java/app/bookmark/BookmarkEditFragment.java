/*
 * Edit page of the bookmark dialog: it shows the title and URL fields and the chosen folder, and
 * sends save, cancel, delete and folder-pick actions to a BookmarkEditViewModel it shares with its
 * parent fragment. onCreate must run first to fetch the view model, because the listeners and
 * observers wired in onViewCreated all use it. Item and folder values arrive through LiveData, and
 * saveBookmark checks the input and cleans the URL before handing it over.
 */
package app.bookmark;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;

import app.di.AppAccessor;

import app.fragment.AccessibleHideFragment;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;

import ui.TextViewUtils;

import app.bookmarks2.UrlHelper;

public class BookmarkEditFragment extends AccessibleHideFragment {
    public EditText urlInput;
    public CheckBox checkBox;
    public BookmarkEditViewModel viewModel;
    public EditText titleInput;
    public TextView folderView;

    public BookmarkEditFragment() {
        super();
    }

    @Override  // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.bookmark_edit, container, false);
    }

    @Override  // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextViewUtils.applyFontToViews(view);
        // Report the page height so the pager can fit it
        view.post(() -> this.viewModel.scrollTo(view.getHeight()));
        this.titleInput = view.findViewById(IdRes.title_input);
        this.urlInput = view.findViewById(IdRes.url_input);
        // Replaces any filters set by the layout with a limit of Integer.MAX_VALUE, so the URL
        // field has no practical length cap.
        this.urlInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0x7FFFFFFF)});
        this.folderView = view.findViewById(IdRes.folder_text);
        this.checkBox = view.findViewById(IdRes.add_history);
        // Page 1 of the pager holds the folder picker; switching there also makes the view model
        // redraw or load the folder list.
        this.folderView.setOnClickListener((v) -> this.viewModel.selectPosition(1));
        view.findViewById(IdRes.save_button).setOnClickListener((v) -> this.saveBookmark());
        // Cancel only fires the refresh event, and the pager fragment answers that event by
        // dismissing the dialog.
        view.findViewById(IdRes.cancel_button).setOnClickListener((v) -> this.viewModel.requestRefresh());
        view.findViewById(IdRes.delete_button).setOnClickListener((v) -> this.viewModel.delete());
        TextView title = view.findViewById(IdRes.title_text);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        this.viewModel.getItemLiveData().observe(this.getViewLifecycleOwner(), (value) -> {
            BookmarkItem item = (BookmarkItem) value;
            View container = this.getView();
            // getView() may already be null when a value arrives; only the header and delete
            // button need it, and the inputs are written regardless.
            if(container != null) {
                // An empty id marks an unsaved bookmark. Delete is then hidden and the title reads "add".
                boolean isNew = StringUtils.isEmpty(item.getId());
                container.findViewById(IdRes.delete_button).setVisibility(isNew ? View.GONE : View.VISIBLE);
                ((TextView)container.findViewById(IdRes.title_text)).setText((isNew ? ResourceIds.add_bookmark : ResourceIds.edit_bookmark));
            }

            this.titleInput.setText(item.getTitle());
            this.urlInput.setText(item.getUrl());
        });
        this.viewModel.getFolderLiveData().observe(this.getViewLifecycleOwner(), (value) -> {
            BookmarkFolder folder = (BookmarkFolder) value;
            // An empty folder id stands for the root, which has no title of its own, so the root
            // label resource is shown instead.
            this.folderView.setText((StringUtils.isEmpty(folder.getId()) ? this.getString(ResourceIds.root_folder) : folder.getTitle()));
        });
    }

    /**
     * The title is checked before the URL, so with both empty only the title field shakes; a
     * failing field stops the save without any call to the view model.
     */
    public final void saveBookmark() {
        String title = this.titleInput.getText().toString().trim();
        String url = this.urlInput.getText().toString().trim();

        if(title.isEmpty()) {
            ViewUtils.shakeHorizontally(this.titleInput);
            UiUtils.copyEditText(this.titleInput);
            return;
        }
        if(url.isEmpty()) {
            ViewUtils.shakeHorizontally(this.urlInput);
            UiUtils.copyEditText(this.urlInput);
            return;
        }
        // The URL goes through UrlHelper with the search URL from preferences before saving, so
        // the stored address may differ from what was typed.
        String cleanUrl = UrlHelper.INSTANCE.sanitizeUrl(url, AppAccessor.getPreferences().getSearchUrl());
        boolean addHistory = this.checkBox.isChecked();
        this.viewModel.saveBookmark(cleanUrl, title, addHistory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed to the parent fragment, so this page and the pager fragment that owns it get the
        // same view model instance.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(this.requireParentFragment(), AppAccessor.getViewModelFactory()).get(BookmarkEditViewModel.class);
    }
}

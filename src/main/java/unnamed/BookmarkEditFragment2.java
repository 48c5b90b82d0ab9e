/*
 * Add-or-edit form for a bookmark that works through BookmarkEditViewModel, obtained in w1 with
 * requireParentFragment() as owner. The bookmark live data fills the title and URL fields and sets the heading and
 * delete button by whether the bookmark has an id. The event stream updates the folder label.
 * Saving trims and checks both fields, normalizes the URL, and passes it to the view model with
 * the home checkbox state.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import res.Ids;
import res.Layouts;
import res.Strings;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;

public class BookmarkEditFragment2 extends BaseFragment {
    public BookmarkEditViewModel viewModel;
    public EditText titleEdit;
    public EditText urlEdit;
    public TextView folderView;
    public CheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.bookmark_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewUtils.applyTypefaceRecursively(view);
        // Posting delays the read until after layout, when the view has a measured height.
        view.post(() -> viewModel.updateHeight(view.getHeight()));

        titleEdit = view.findViewById(Ids.title_edit);
        urlEdit = view.findViewById(Ids.url_edit);
        // setFilters replaces any filters declared in the layout, so the URL length is effectively
        // unlimited.
        urlEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});

        folderView = view.findViewById(Ids.folder_text);
        checkBox = view.findViewById(Ids.home_check);

        folderView.setOnClickListener(v -> viewModel.pickFolder(1));
        view.findViewById(Ids.save_button).setOnClickListener(v -> saveBookmark());
        view.findViewById(Ids.cancel_button).setOnClickListener(v -> viewModel.cancel());
        view.findViewById(Ids.delete_button).setOnClickListener(v -> viewModel.delete());

        TextView title = view.findViewById(Ids.title_text);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);

        viewModel.getBookmarkLive().observe(getViewLifecycleOwner(), item -> {
            BookmarkItem bookmark = (BookmarkItem) item;
            View rootView = getView();
            // When the root view is null, the heading and delete button are skipped, but the
            // fields are still filled.
            if (rootView != null) {
                // An empty id marks a new bookmark, so delete is hidden and the add heading is
                // shown.
                boolean isNew = StringUtils.isEmpty(bookmark.getId());
                rootView.findViewById(Ids.delete_button).setVisibility(isNew ? View.GONE : View.VISIBLE);
                ((TextView) rootView.findViewById(Ids.title_text)).setText(isNew ? Strings.add_bookmark : Strings.edit_bookmark);
            }
            titleEdit.setText(bookmark.getTitle());
            urlEdit.setText(bookmark.getUrl());
        });

        // A folder with an empty id is shown with the root-folder label instead of its title.
        viewModel.getEvents().observe(getViewLifecycleOwner(), event -> folderView.setText(StringUtils.isEmpty(((BookmarkFolder) event).getId()) ? getString(Strings.bookmarks_root_folder) : ((BookmarkFolder) event).getTitle()));
    }

    public final void saveBookmark() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // The title is checked first, so only one field shakes and takes focus per attempt.
        if (title.isEmpty()) {
            ViewUtils.shakeView(titleEdit);
            InputUtils.focus(titleEdit);
            return;
        }
        if (url.isEmpty()) {
            ViewUtils.shakeView(urlEdit);
            InputUtils.focus(urlEdit);
            return;
        }

        // Normalization receives the configured search URL from the settings store, so input that
        // is not a URL can still be resolved.
        url = UrlHelper.INSTANCE.sanitizeUrl(url, AppAccessor.getSettings().getSearchUrl());
        boolean addToHome = checkBox.isChecked();
        viewModel.save(url, title, addToHome);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireParentFragment(), AppServices.getViewModelFactory()).get(BookmarkEditViewModel.class);
    }
}

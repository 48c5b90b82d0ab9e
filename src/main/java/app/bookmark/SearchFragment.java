/*
 * Shows the folder list held by the parent fragment's BookmarkEditViewModel, with a header that
 * switches between a title with a search button and a search field, and with a slide-in panel for
 * typing a new folder name. Search text goes to viewModel.search, and each list emission is diffed
 * with FolderDiffCallback, pushed into the MultiTypeAdapter and may scroll to the selected row.
 * The panel, the search field and the add button's rotation share one visual state: opening or
 * closing search first hides the panel, and the add button turns to 45 degrees while either is
 * open. The view model is fetched in onCreate, so it exists before onViewCreated wires the
 * observers.
 */
package app.bookmark;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.edit.FolderDiffCallback;
import app.di.AppAccessor;
import app.fragment.AccessibleHideFragment;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.ui6.ViewDebouncedClickListener;
import app.util.BuildConfig;
import app.util.ViewStyles;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import androidx.core.view.ViewCompat;
import java.util.Collections;
import logging.Logger;
import com.drakeet.multitype.MultiTypeAdapter;
import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;
import ui.TextViewUtils;
import ui.ThemeDrawables;

public class SearchFragment extends AccessibleHideFragment {
	public MultiTypeAdapter adapter;
	public View panelView;
	public TextView titleView;
	public ImageView searchButton;
	public EditText searchInput;
	public EditText inputField;
	public ImageView addButton;
	public BookmarkEditViewModel viewModel;
	public RecyclerView recyclerView;
	public TextView emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the owner is the parent fragment, this fragment gets the same
		// BookmarkEditViewModel instance the parent and its other children get from that owner and
		// factory.
		viewModel = new ViewModelProvider(requireParentFragment(), AppAccessor.getViewModelFactory()).get(BookmarkEditViewModel.class);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.fragment_search, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextViewUtils.applyFontToViews(view);
		emptyView = view.findViewById(IdRes.empty);
		ImageView backButton = view.findViewById(IdRes.back);
		backButton.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_back, ResourceIds.back));
		// Back closes the panel if it is open and then selects position 0; the position observer
		// below reacts to 0 by closing the search field.
		backButton.setOnClickListener(v -> {
			if (panelView.getVisibility() == View.VISIBLE) {
				hidePanel();
			}
			viewModel.selectPosition(0);
		});
		
		titleView = view.findViewById(IdRes.title);
		
		addButton = view.findViewById(IdRes.add);
		addButton.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_add, ResourceIds.add));
		// The add button does not always open the panel: toggleSearch closes search first when the
		// search field is showing.
		addButton.setOnClickListener(v -> toggleSearch());
		inputField = view.findViewById(IdRes.name_input);
		// Enter is consumed on both key down and key up so neither reaches the field's default
		// handling, but only ACTION_DOWN submits, so one press creates one folder.
		inputField.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					submitQuery();
				}
				return true;
			} else {
				return false;
			}
		});
		panelView = view.findViewById(IdRes.add_panel);
		ImageView confirmButton = view.findViewById(IdRes.confirm_icon);
		confirmButton.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_done, ResourceIds.done));
		view.findViewById(IdRes.confirm).setOnClickListener(v -> submitQuery());
		
		searchInput = view.findViewById(IdRes.search_input);
		searchButton = view.findViewById(IdRes.search);
		searchButton.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_search, ResourceIds.search));
		// The debounced listener stops fast repeated taps from toggling search twice; it goes
		// through the static helpers on this class.
		searchButton.setOnClickListener(new ViewDebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				setSearchShown(SearchFragment.this, !isSearchShown(SearchFragment.this));
			}
		});
		recyclerView = view.findViewById(android.R.id.list);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		ViewStyles.disableOverScrollGlow(recyclerView);
		ViewStyles.addDividerDecoration(recyclerView);
		
		// The adapter starts empty; each list emission replaces its items.
		adapter = new MultiTypeAdapter(Collections.emptyList());
		// Tapping a row's icon passes the folder id to viewModel.expandFolder, while tapping the
		// row itself passes it to viewModel.selectFolder.
		final SearchItemAdapter searchItemAdapter = new SearchItemAdapter(viewModel::expandFolder);
		searchItemAdapter.setOnItemClickListener((currentView, position, item) -> viewModel.selectFolder(((SearchItem) item).getFolder().getId()));
		adapter.register(SearchItem.class, searchItemAdapter);
		recyclerView.setAdapter(adapter);
		
		// Moving back to position 0 while the search field is showing closes search, which clears
		// the query and hides the keyboard.
		viewModel.getPositionLiveData().observe(getViewLifecycleOwner(), position -> {
			if (position == 0 && isSearchInputVisible()) {
				setSearchOpen(false);
			}
		});
		// Every text change in the search field becomes a viewModel.search call; the subscription
		// is disposed with the view's lifecycle, and errors only go to the logger.
		TextChangeObservable.textChanges(searchInput)
			.to(LifecycleProvider.autoDispose(getViewLifecycleOwner()))
			.subscribe(key -> onQueryText(key.toString()), Logger::error);
		viewModel.getListLiveData().observe(getViewLifecycleOwner(), list -> {
			emptyView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			recyclerView.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
			
			// Index of the first selected item, or -1 if none.
			int position = -1;
			for (int i = 0, size = list.size(); i < size; i++) {
				if (list.get(i).isSelected()) {
					position = i;
					break;
				}
			}
			// The diff must be taken against the old items before setItems replaces them.
			DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new FolderDiffCallback(adapter.getItems(), list));
			adapter.setItems(list);
			// The enabled flag and row padding are updated before the diff is dispatched so
			// rebound rows use the new values; icons are disabled while the view model is
			// searching.
			final boolean isEnabledChanged = searchItemAdapter.updateEnabled(!viewModel.isSearching());
			searchItemAdapter.updateTextSize(list.size());
			diff.dispatchUpdatesTo(adapter);
			// Rows the diff sees as unchanged are not rebound, so when the enabled flag flips,
			// every row is marked changed with a payload to refresh its icon state.
			if (isEnabledChanged) {
				adapter.notifyItemRangeChanged(0, list.size(), Boolean.TRUE);
			}
			// consumeRefresh is called before the position check, so its flag is used up even when
			// no row is selected.
			if (viewModel.consumeRefresh() && position >= 0) {
				final int finalPosition = position;
				// Scroll to the selected item unless the list was replaced in the meantime
				recyclerView.post(() -> {
					if (adapter.getItems() != (Object) list) {
						return;
					}
					recyclerView.scrollToPosition(finalPosition);
				});
			}
		});
	}
	
	/**
	 * Creates a folder named by the panel's text field. Empty text only shakes the field and
	 * leaves the panel open; otherwise the field is cleared and the panel hidden.
	 */
	public final void submitQuery() {
		BuildConfig.release(addButton);
		final String text = inputField.getText().toString();
		if (text.isEmpty()) {
			ViewUtils.shakeHorizontally(inputField);
			UiUtils.copyEditText(inputField);
		} else {
			viewModel.createFolder(text);
			inputField.setText("");
			hidePanel();
		}
	}
	
	/**
	 * Rotates the add button back, fades the panel out and sets it GONE at the end, and slides the
	 * list up by the panel height. Both 150 ms animations end together, so the list's translation
	 * resets to 0 as the panel stops taking space.
	 */
	public final void hidePanel() {
		ViewCompat.animate(addButton)
			.rotation(0)
			.setDuration(80)
			.start();
		ViewCompat.animate(panelView)
			.alpha(0)
			.setDuration(150)
			.setInterpolator(ThemeDrawables.createInterpolator())
			.withEndAction(() -> panelView.setVisibility(View.GONE)).start();
		ViewCompat.animate(recyclerView)
			.translationY(-ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.panel_height))
			.setInterpolator(ThemeDrawables.createInterpolator())
			.setDuration(150)
			.withEndAction(() -> recyclerView.setTranslationY(0))
			.start();
	}
	
	public final boolean isPanelVisible() {
		return panelView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The panel becomes VISIBLE at once and starts transparent; the list is first moved up by the
	 * panel height so it starts from its old place, then slides down to 0 while the panel fades
	 * in.
	 */
	public final void showPanel() {
		panelView.setAlpha(0);
		panelView.setVisibility(View.VISIBLE);
		recyclerView.setTranslationY(-ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.panel_height));
		ViewCompat.animate(addButton)
			.rotation(45)
			.setDuration(80)
			.start();
		ViewCompat.animate(panelView)
			.alpha(1f)
			.setDuration(150)
			.setInterpolator(ThemeDrawables.createInterpolator())
			.start();
		ViewCompat.animate(recyclerView)
			.translationY(0)
			.setInterpolator(ThemeDrawables.createInterpolator())
			.setDuration(150)
			.start();
	}
	
	private boolean isSearchInputVisible() {
		return searchInput.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Static wrappers around the private search state, used by the debounced click listener.
	 */
	public static void setSearchShown(SearchFragment fragment, boolean isSearchShown) {
		fragment.setSearchOpen(isSearchShown);
	}
	
	public static boolean isSearchShown(SearchFragment fragment) {
		return fragment.isSearchInputVisible();
	}
	
	private void onQueryText(String query) {
		viewModel.search(query);
	}
	
	/**
	 * With search open this closes search; otherwise it shows the panel only when it is GONE and
	 * hides it in any other state.
	 */
	public final void toggleSearch() {
		if (isSearchInputVisible()) {
			setSearchOpen(false);
		} else if (panelView.getVisibility() == View.GONE) {
			showPanel();
		} else {
			hidePanel();
		}
	}
	
	/**
	 * Opening fades out the title and search button and sets them GONE, fades the search field in,
	 * turns the add button to 45 degrees, and focuses the field with the keyboard shown. Closing
	 * reverses each of these steps.
	 */
	private void setSearchOpen(boolean opened) {
		if (isPanelVisible()) {
			hidePanel();
		}
		if (opened) {
			ViewCompat.animate(titleView)
				.alpha(0)
				.setDuration(100)
				.withEndAction(() -> titleView.setVisibility(View.GONE))
				.start();
			ViewCompat.animate(searchButton)
				.alpha(0)
				.setDuration(100)
				.withEndAction(() -> searchButton.setVisibility(View.GONE))
				.start();
			searchInput.setAlpha(0);
			searchInput.setVisibility(View.VISIBLE);
			ViewCompat.animate(searchInput)
				.alpha(1)
				.setDuration(100)
				.start();
			ViewCompat.animate(addButton)
				.rotation(45)
				.setDuration(80)
				.start();
			searchInput.requestFocus();
			BuildConfig.showKeyboard(searchInput);
		} else {
			// Clearing the text also fires the text-change subscription, so viewModel.search
			// receives an empty query.
			searchInput.setText("");
			BuildConfig.hideKeyboard(searchInput);
			
			titleView.setVisibility(View.VISIBLE);
			ViewCompat.animate(titleView)
				.alpha(1)
				.setDuration(100)
				.start();
			searchButton.setVisibility(View.VISIBLE);
			ViewCompat.animate(searchButton)
				.alpha(1)
				.setDuration(100)
				.start();
			ViewCompat.animate(searchInput)
				.alpha(0)
				.setDuration(100)
				.withEndAction(() -> searchInput.setVisibility(View.GONE))
				.start();
			ViewCompat.animate(addButton)
				.rotation(0)
				.setDuration(80)
				.start();
		}
	}
}

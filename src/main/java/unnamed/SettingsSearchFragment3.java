/*
 * Settings screen that shows a fixed list of top-level pages while the search box is empty, and a
 * list of matching settings, each labelled with its path, while a query is typed. Text changes go
 * through the watcher into updateItems, which rebuilds the rows and diffs them into the adapter. A
 * row click opens a page chosen by item id in home mode, or the matching search result in search
 * mode. Home and search each keep their own scroll state: the state is saved before the mode
 * changes, restored after it, and written to the bundle so it survives recreation. Five quick taps
 * on the toolbar title flip the developer settings flag and reload the list.
 */
package unnamed;

import app.di.AppAccessor;
import app.storage.WebViewSettings;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsSearchFragment3 extends RecyclerListFragment {

  private static final String ARG_QUERY = "settings_query";
  private static final String ARG_HOME_SCROLL = "settings_home_scroll";
  private static final String ARG_SEARCH_SCROLL = "settings_search_scroll";

  public SearchLayout searchLayout;
  public EditText searchEdit;
  public MultiTypeAdapter settingsAdapter;
  public WebViewSettings settingsRepository;

  /**
   * Full searchable set, filled only by reloadItems. It starts empty, so a query typed before any
   * reload matches nothing.
   */
  public List allItems = Collections.emptyList();

  /**
   * Matches for the current query, in the same order as the displayed search rows, so a clicked
   * position indexes straight back to its SearchResult. It is empty in home mode.
   */
  public List filteredItems = Collections.emptyList();

  /**
   * Raw text of the search box. hasQuery trims it, so text made only of spaces still counts as
   * home mode.
   */
  public String query = "";

  public BackPressCallback backCallback;

  // Stored scroll states for home view (not searching) and search results (actively searching)
  public Parcelable homeScrollState;
  public Parcelable searchScrollState;

  // Multi-click tracking for the hidden settings toggle
  public long lastClickTime = 0L;

  public int clickCount = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restore state from saved instance
    if (savedInstanceState != null) {
      query = savedInstanceState.getString(ARG_QUERY, "");
      homeScrollState = savedInstanceState.getParcelable(ARG_HOME_SCROLL);
      searchScrollState = savedInstanceState.getParcelable(ARG_SEARCH_SCROLL);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Load settings repository
    settingsRepository = AppAccessor.getSettings();

    // Setup adapter with action items
    settingsAdapter = new MultiTypeAdapter(Collections.emptyList());
    // The same listener serves both modes. With a query the position indexes filteredItems;
    // without one the item's id selects the page.
    settingsAdapter.register(
        ActionItem3.class,
        new FaviconAdapter(
            (view1, position, item) -> {
              if (hasQuery()) {
                openSearchResult(position);
              } else {
                navigateToPage((ActionItem3) item);
              }
            }));

    recyclerView.setItemAnimator(null);
    recyclerView.setAdapter(settingsAdapter);

    // Setup back press handler
    backCallback =
        new BackPressCallback(hasQuery()) {
          @Override
          public void handleBackPressed() {
            onBackPressed();
          }
        };
    getActivity().getOnBackPressedDispatcher().h(getViewLifecycleOwner(), backCallback);

    // Setup search text watcher
    searchEdit.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips a change that leaves the text equal to the current query, such as re-setting a
            // restored query, so the list and scroll state are not reshuffled.
            if (query.equals(s.toString())) return;

            // Save scroll position before updating
            saveScrollPosition();
            query = s.toString();

            // Clear search scroll state so it doesn't interfere
            if (hasQuery()) {
              searchScrollState = null;
            }

            updateItems();

            // Restore the scroll position for the new state
            restoreScrollPosition();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    // Hide keyboard when scrolling
    recyclerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Reacts only to scrolls that actually moved vertically and only while the box has
            // focus, so an idle layout pass leaves the keyboard alone.
            if (dy != 0 && searchEdit != null && searchEdit.hasFocus()) {
              searchEdit.clearFocus();
              BuildConfig.hideKeyboard(searchEdit);
            }
          }
        });

    updateItems();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    searchLayout = new SearchLayout(requireContext());
    // A width of -1 means match parent; a zero height with weight 1 lets the layout take the space
    // left in its LinearLayout parent.
    searchLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1f));
    searchLayout.optionalView.setVisibility(View.GONE);

    searchEdit = searchLayout.editText;
    searchEdit.setHint(ResourceIds7.searchHint);
    // Puts a restored query back into the box and moves the cursor to its end.
    searchEdit.setText(query);
    searchEdit.setSelection(searchEdit.length());
    searchLayout.setFocusableInTouchMode(true);
    searchLayout.requestFocus();

    recyclerView = searchLayout.recyclerView;
    setLayoutCallback(searchLayout::handleLayoutCallback);

    return searchLayout;
  }

  @Override
  public void onCreateToolbar(TitleBar toolbar) {
    ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.settingsTitle);

    // Five quick clicks on the toolbar title toggle the hidden setting
    View titleView = toolbar.findViewById(TitleBar.titleId);
    if (titleView != null) {
      titleView.setOnClickListener(
          v -> {
            long currentTime = SystemClock.elapsedRealtime();
            int clicks;
            // A tap less than 500 ms after the previous one extends the run; a slower tap restarts
            // it at 1. Taps at 0, 300, 600, 900 and 1200 ms reach 5 and toggle the flag.
            if (currentTime - lastClickTime < 500L) {
              clicks = clickCount + 1;
              clickCount = clicks;
            } else {
              clickCount = 1;
              clicks = 1;
            }
            lastClickTime = currentTime;

            if (clicks == 5) {
              DeveloperSettings settings = settingsRepository.getDeveloperSettings();
              settings.setEnabled(!settings.isEnabled());
              settingsRepository.saveDeveloperSettings(settings);
              // Resetting to 0 makes a sixth quick tap count as 1 again, so five more taps are
              // needed for the next toggle.
              clickCount = 0;
              reloadItems();
            }
          });
    }
  }

  @Override
  public void onPause() {
    // Captures the scroll of the active mode before handing on to the superclass.
    saveScrollPosition();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reload items in case settings changed
    if (!isHidden()) {
      reloadItems();
    }
  }

  @Override
  public void onDestroyView() {
    // Saves scroll before the view references are dropped. Once settingsAdapter is null,
    // submitItems returns without touching the list.
    saveScrollPosition();
    searchEdit = null;
    searchLayout = null;
    settingsAdapter = null;
    backCallback = null;
    super.onDestroyView();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Handle back presses only while shown with a query active
    if (searchEdit != null) {
      backCallback.setEnabled(hasQuery() && !hidden);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Refreshes the active mode's scroll state first, so the bundle holds the current position and
    // not the one from the last mode switch.
    saveScrollPosition();
    String str = query;
    outState.putString(ARG_QUERY, str);
    outState.putParcelable(ARG_HOME_SCROLL, homeScrollState);
    outState.putParcelable(ARG_SEARCH_SCROLL, searchScrollState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    // With a query, back clears the text instead of leaving. The watcher then switches to home
    // mode and restores the home scroll.
    if (hasQuery()) {
      searchEdit.setText("");
      searchEdit.clearFocus();
      BuildConfig.hideKeyboard(searchEdit);
    } else {
      super.onBackPressed();
    }
  }

  // If searching, don't go back to previous fragment
  @Override
  public boolean canGoBack() {
    return !hasQuery() && super.canGoBack();
  }

  private boolean hasQuery() {
    return !query.trim().isEmpty();
  }

  /** Reloads the settings data and refreshes the list. */
  public final void reloadItems() {
    allItems = SettingsLoader.load(requireContext());
    updateItems();
    restoreScrollPosition();
  }

  private void updateItems() {
    if (hasQuery()) {
      // Each search row gets id -i-1, so the ids run -1, -2, and so on, and never equal the
      // positive home ids. Its label joins the path with arrows, so a path of ["Privacy",
      // "Cookies"] shows as "Privacy → Cookies".
      filteredItems = SearchFilter.filterByTerms(allItems, query);
      List list = new ArrayList<>();
      for (int i = 0; i < filteredItems.size(); i++) {
        SearchResult result = (SearchResult) filteredItems.get(i);
        list.add(
            new ActionItem3(-i - 1, result.getIcon(), TextUtils.join(" → ", result.getPath())));
      }
      submitItems(list);
      searchLayout.setEmpty(list.isEmpty());
    } else {
      filteredItems = Collections.emptyList();
      submitItems(buildHomeItems());
      // Home mode always has rows, so the empty view is never shown there.
      searchLayout.setEmpty(false);
    }

    // Handle back presses only while a query is active
    backCallback.setEnabled(hasQuery() && !isHidden());
  }

  /**
   * The ids are the keys navigateToPage switches on. The order of the adds sets the display order,
   * which differs from id order.
   */
  private List buildHomeItems() {
    List list = new ArrayList<>();
    list.add(new ActionItem3(1, ResourceIds10.backupIcon, getString(ResourceIds7.backupTitle)));
    list.add(new ActionItem3(8, ResourceIds10.homepageIcon, getString(ResourceIds7.homepageTitle)));
    list.add(new ActionItem3(2, ResourceIds10.privacyIcon, getString(ResourceIds7.privacyTitle)));
    list.add(new ActionItem3(3, ResourceIds10.toggleListIcon, getString(ResourceIds7.toggleListTitle)));
    list.add(new ActionItem3(9, ResourceIds10.scriptsIcon, getString(ResourceIds7.scriptsTitle)));

    // The accessibility entry, id 12, appears only while the developer flag is on, which is why
    // toggling the flag calls reloadItems.
    if (settingsRepository.getDeveloperSettings().isEnabled()) {
      list.add(new ActionItem3(12, ResourceIds10.accessibilityIcon, getString(ResourceIds7.accessibilityTitle)));
    }

    list.add(new ActionItem3(5, ResourceIds10.aboutIcon, getString(ResourceIds7.aboutTitle)));
    return list;
  }

  private void submitItems(List list) {
    if (settingsAdapter == null) return;

    // The diff must be taken against the adapter's old items before setItems replaces them, or it
    // would compare the new list with itself and report no change.
    DiffUtil.DiffResult result =
        DiffUtil.calculateDiff(new DiffCallback(settingsAdapter.getItems(), list));
    settingsAdapter.setItems(list);
    result.dispatchUpdatesTo(settingsAdapter);
  }

  public final void openSearchResult(int position) {
    // Ignores a stale position outside filteredItems, and any click while a fragment navigation is
    // already under way, such as a double tap.
    if (position < 0 || position >= filteredItems.size() || FragmentUtils.isNavigating(this)) return;

    saveScrollPosition();
    searchEdit.clearFocus();
    BuildConfig.hideKeyboard(searchEdit);

    SearchResult result = (SearchResult) filteredItems.get(position);
    Bundle args = result.getArguments();
    // Adds the target value to the bundle returned by the result before the result's fragment
    // class is started with it.
    args.putInt("settings_search_target", result.getTarget());
    FragmentUtils.startFragmentWithArgs(this, result.getFragmentClass(), args);
  }

  private void navigateToPage(ActionItem3 item) {
    searchEdit.clearFocus();
    BuildConfig.hideKeyboard(searchEdit);

    int itemId = item.getId();
    // Ids 1, 2, 3, 5, 8, 9 and 12 come from buildHomeItems; any id without a branch does nothing.
    if (itemId == 1) {
      FragmentUtils.startFragment(this, BackupSettingsFragment.class);
    } else if (itemId == 2) {
      FragmentUtils.startFragment(this, PrivacySettingsFragment.class);
    } else if (itemId == 3) {
      FragmentUtils.startFragment(this, ToggleListFragment.class);
    } else if (itemId == 5) {
      FragmentUtils.startFragment(this, AboutFragment.class);
    } else if (itemId == 8) {
      FragmentUtils.startFragment(this, HomepageFragment.class);
    } else if (itemId == 9) {
      FragmentUtils.startFragment(this, ScriptListFragment.class);
    } else if (itemId == 10) {
      FragmentUtils.startFragment(this, SiteSettingsFragment.class);
    } else if (itemId == 11) {
      FragmentUtils.startFragment(this, ProxySettingsFragment.class);
    } else if (itemId == 12) {
      FragmentUtils.startFragment(this, AccessibilityFragment.class);
    }
  }

  // Scroll management for home view vs search results

  /** Saves current scroll position to appropriate state (home or search). */
  public final void saveScrollPosition() {
    // Stores the state under whichever mode the current query selects, so callers must call this
    // before they change query.
    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
      Parcelable layoutManager = recyclerView.getLayoutManager().onSaveInstanceState();
      if (hasQuery()) {
        searchScrollState = layoutManager;
      } else {
        homeScrollState = layoutManager;
      }
    }
  }

  /** Restores scroll position for current state (home or search). Scrolls to top if no saved state. */
  public final void restoreScrollPosition() {
    // A mode with no saved state scrolls back to its first row.
    Parcelable state = hasQuery() ? searchScrollState : homeScrollState;
    if (state != null) {
      recyclerView.getLayoutManager().onRestoreInstanceState(state);
    } else {
      recyclerView.scrollToPosition(0);
    }
  }
}

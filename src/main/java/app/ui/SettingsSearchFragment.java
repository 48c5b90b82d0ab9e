/*
 * Shows the top-level settings menu, or, when the search box holds non-blank text, a filtered list
 * of searchable settings, in one RecyclerView. The query text drives the mode: each text change
 * saves the scroll state of the old mode, updates query, rebuilds the rows through updateResults
 * with a DiffUtil diff, and restores the scroll state of the new mode. reloadSettings rebuilds the
 * full search index on resume and after the hidden flag toggle. A back-press callback is enabled
 * only while searching and visible, so back clears the query before leaving the page. The query
 * and both scroll states survive recreation through the saved instance state.
 */
package app.ui;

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

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.home.HomeFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import mark.via.common.widget.SearchListLayout;
import mark.via.settings.search.SearchFilter;
import mark.via.settings.search.SearchIndex;
import mark.via.settings.search.SearchItem;
import app.resources.ids.ResourceIds;
import app.settings.ui.SiteSettingsFragment;
import app.storage.SecondaryFlags;
import app.storage.WebViewSettings;
import userscripts.ScriptListFragment;
import app.util.BuildConfig;
import app.util.ToolbarTitle;

public class SettingsSearchFragment extends ListPageFragment {
    public MultiTypeAdapter adapter;
    /**
     * allItems is the full index from SearchIndex.collectItems; results is the subset matching the
     * query, in the same order as the search rows, so a row position indexes it directly.
     */
    public List allItems = Collections.emptyList();
    public List results = Collections.emptyList();
    public WebViewSettings settings;

    /**
     * Separate saved layout states for the menu and the search list, filed by saveScrollPosition
     * under the current mode.
     */
    public Parcelable homeScroll;
    public Parcelable searchScroll;
    public String query = "";

    public OnBackPressedCallback backCallback;

    public EditText searchBox;
    public SearchListLayout container;

    /**
     * Time and count of the current run of quick title taps.
     */
    public long lastClickTime = 0;
    public int clickCount = 0;

    /**
     * Ignores positions outside results and clicks while navigation is blocked. Saves the search
     * scroll state before leaving, then opens the item's target page with its extras.
     */
    public final void openSearchResult(int position) {
        if (position >= 0 && position < results.size() && !FragmentUtils.isNavigationBlocked(this)) {
            saveScrollPosition();
            searchBox.clearFocus();
            BuildConfig.hideKeyboard(searchBox);
            SearchItem item = (SearchItem) results.get(position);
            Bundle extras = item.getExtras();
            // 携带目标项标识，供子页面定位
            extras.putInt("settings_search_target", item.getOrder());
            FragmentUtils.openWithArgs(this,
                    item.getTargetClass(),
                    extras);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Weight 1 with zero height makes the layout fill the space left in the parent
        // LinearLayout; its bottom bar is hidden.
        this.container = new SearchListLayout(requireContext());
        this.container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        this.container.bottomBar.setVisibility(View.GONE);

        searchBox = this.container.searchInput;
        searchBox.setHint(ResourceIds.settings_search_hint);
        // Puts back a query restored in onCreate and places the cursor at its end.
        searchBox.setText(query);
        searchBox.setSelection(searchBox.length());

        // The container takes focus so the search box is not focused when the view appears.
        this.container.setFocusableInTouchMode(true);
        this.container.requestFocus();

        recyclerView = this.container.recyclerView;

        setPendingAction(this.container::applyTheme);

        return this.container;
    }

    /**
     * Does nothing after onDestroyView clears the adapter. Diffs the adapter's current items
     * against the new list, swaps the list, then dispatches only the changed rows.
     */
    private void submitItems(List list) {
        if (adapter == null) {
            return;
        }
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), list));
        adapter.setItems(list);
        diff.dispatchUpdatesTo(adapter);
    }

    /**
     * Menu rows in display order; the experimental row appears only while flag1 is set, which five
     * quick title taps toggle. SITE_SETTINGS and PROXY have branches in openItem but no row here.
     */
    private List buildHomeItems() {
        List list = new ArrayList();
        list.add(new ListItem(GENERAL, getString(ResourceIds.settings_general)));
        list.add(new ListItem(HOME, getString(ResourceIds.settings_home)));
        list.add(new ListItem(PRIVACY, getString(ResourceIds.settings_privacy)));
        list.add(new ListItem(DISPLAY, getString(ResourceIds.settings_display)));
        list.add(new ListItem(SCRIPT, getString(ResourceIds.settings_scripts)));
        if (settings.getSecondaryFlags().isFlag1()) {
            list.add(new ListItem(EXPERIMENTAL, getString(ResourceIds.settings_experimental)));
        }
        list.add(new ListItem(ABOUT, getString(ResourceIds.settings_about)));
        return list;
    }

    @Override
    public boolean canHandleBack() {
        return !isSearching() && super.canHandleBack();
    }

    /**
     * Search mode filters allItems and turns each match into a row whose subtitle joins its
     * keywords with arrows; menu mode clears results and shows the home rows. Either way the back
     * callback is enabled only while searching and not hidden, so onViewCreated must create it
     * before the first call.
     */
    private void updateResults() {
        if (isSearching()) {
            results = SearchFilter.filter(allItems, query);
            List list = new ArrayList();
            for (int i = 0; i < results.size(); i++) {
                SearchItem item = (SearchItem) results.get(i);
                // 搜索结果使用负数 id，与主页条目区分
                list.add(new ListItem(-i - 1, item.getTitle(), TextUtils.join(" → ", item.getKeywords())));
            }
            submitItems(list);
            // The empty view shows only for a search with no matches.
            container.setEmpty(list.isEmpty());
        } else {
            results = Collections.emptyList();
            submitItems(buildHomeItems());
            container.setEmpty(false);
        }
        backCallback.setEnabled(isSearching() && !isHidden());
    }

    private boolean isSearching() {
        // Whitespace-only text counts as not searching, so a query of spaces shows the menu.
        return !query.trim().isEmpty();
    }

    /**
     * Hides the keyboard, then opens the page for the row's id; an id with no branch opens
     * nothing.
     */
    private void openItem(ListItem item) {
        searchBox.clearFocus();
        BuildConfig.hideKeyboard(searchBox);
        int id = item.getId();
        if (id == GENERAL) {
            FragmentUtils.open(this, GeneralSettingsFragment.class);
        } else if (id == HOME) {
            FragmentUtils.open(this, HomeFragment.class);
        } else if (id == SCRIPT) {
            FragmentUtils.open(this, ScriptListFragment.class);
        } else if (id == SITE_SETTINGS) {
            FragmentUtils.open(this, SiteSettingsFragment.class);
        } else if (id == PRIVACY) {
            FragmentUtils.open(this, PrivacySettingsFragment.class);
        } else if (id == DISPLAY) {
            FragmentUtils.open(this, unnamed.ToggleListFragment.class);
        } else if (id == PROXY) {
            FragmentUtils.open(this, ProxyFragment.class);
        } else if (id == ABOUT) {
            FragmentUtils.open(this, AboutFragment.class);
        } else if (id == EXPERIMENTAL) {
            FragmentUtils.open(this, SettingsSearchResultsFragment.class);
        }
    }

    /**
     * Must run before query changes, or the state would be filed under the wrong mode.
     */
    public final void saveScrollPosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
            if (isSearching()) {
                searchScroll = state;
            } else {
                homeScroll = state;
            }
        }
    }

    public final void restoreScrollPosition() {
        // With no saved state for the current mode the list jumps to the top.
        Parcelable state = isSearching() ? searchScroll : homeScroll;
        if (state != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the view is built so createContentView can put the query back into the
        // search box.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString("settings_query", "");
            homeScroll = savedInstanceState.getParcelable("settings_home_scroll");
            searchScroll = savedInstanceState.getParcelable("settings_search_scroll");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = AppAccessor.getPreferences();
        adapter = new MultiTypeAdapter(Collections.emptyList());
        // While searching, a position indexes results; otherwise the menu row is opened by its id.
        adapter.register(ListItem.class, new ListItemAdapter((itemView, position, item) -> {
            if (isSearching()) {
                openSearchResult(position);
            } else {
                openItem((ListItem) item);
            }
        }));

        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // Starts enabled only when a restored query is active, and updateResults keeps it in step
        // afterwards. Bound to the view lifecycle so it is removed with the view.
        backCallback = new OnBackPressedCallback(isSearching()) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips events whose text already equals query, so the list is not rebuilt or
                // rescrolled.
                if (query.equals(s.toString())) {
                    return;
                }
                // The order matters: save under the old mode, change query, clear searchScroll so
                // each edited search starts at the top, rebuild, then restore the new mode's
                // state, which brings the menu back to its old position when the query is cleared.
                saveScrollPosition();
                query = s.toString();
                if (isSearching()) {
                    searchScroll = null;
                }
                updateResults();
                restoreScrollPosition();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A vertical scroll while the search box has focus drops the focus and hides the
                // keyboard; the null check covers calls after onDestroyView.
                if (dy != 0 && searchBox != null && searchBox.hasFocus()) {
                    searchBox.clearFocus();
                    BuildConfig.hideKeyboard(searchBox);
                }
            }
        });
        // Initial fill before onResume's reloadSettings; allItems may still be empty here, so a
        // restored query can show no matches until then.
        updateResults();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.settings_title);
        View titleText = titleBar.findViewById(TitleBar.titleId);
        if (titleText != null) {
            titleText.setOnClickListener(clickedView -> {
                // 连续快速点击标题 5 次切换标志并刷新列表
                long clickTime = SystemClock.elapsedRealtime();
                // Taps less than 500 ms apart extend the run and a slower tap restarts it at 1;
                // taps at 0, 300, 600, 900 and 1200 ms reach 5, toggle flag1 and reset the count
                // to 0.
                if (clickTime - lastClickTime < 500) {
                    clickCount++;
                } else {
                    clickCount = 1;
                }
                lastClickTime = clickTime;

                if (clickCount == 5) {
                    SecondaryFlags flags = settings.getSecondaryFlags();
                    flags.setFlag1(!flags.isFlag1());
                    // The changed flags are stored back through setSecondaryFlags, then
                    // reloadSettings rebuilds the index and the menu so the experimental row
                    // appears or disappears.
                    settings.setSecondaryFlags(flags);
                    clickCount = 0;
                    reloadSettings();
                }
            });
        }
    }

    /**
     * Recollects the full index, re-filters for the current query and restores the current mode's
     * scroll state.
     */
    public final void reloadSettings() {
        allItems = SearchIndex.collectItems(requireContext());
        updateResults();
        restoreScrollPosition();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // searchBox and backCallback are both cleared in onDestroyView, so this check keeps the
        // callback from being touched without a view.
        if (searchBox != null) {
            backCallback.setEnabled(isSearching() && !hidden);
        }
    }

    @Override
    public void onPause() {
        // Captures the position so the reload in onResume can restore it.
        saveScrollPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden instances skip the reload.
        if (!isHidden()) {
            reloadSettings();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Files the current list's position into its slot before both slots are written out.
        saveScrollPosition();
        outState.putString("settings_query", query);
        outState.putParcelable("settings_home_scroll", homeScroll);
        outState.putParcelable("settings_search_scroll", searchScroll);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void goBack() {
        // Clearing the text fires the text watcher, which switches back to the menu; only a back
        // with no query leaves the page.
        if (isSearching()) {
            searchBox.setText("");
            searchBox.clearFocus();
            BuildConfig.hideKeyboard(searchBox);
        } else {
            super.goBack();
        }
    }

    @Override
    public void onDestroyView() {
        // Saves the scroll state while the RecyclerView still exists, then drops view references
        // that submitItems and onHiddenChanged check for null.
        saveScrollPosition();
        searchBox = null;
        container = null;
        adapter = null;
        backCallback = null;
        super.onDestroyView();
    }

    /**
     * Menu row ids must stay positive, since search rows use negative ids.
     */
    private static final int GENERAL = 1;
    private static final int PRIVACY = 2;
    private static final int DISPLAY = 3;
    private static final int SCRIPT = 9;
    private static final int SITE_SETTINGS = 10;
    private static final int PROXY = 11;
    private static final int EXPERIMENTAL = 12;
    private static final int ABOUT = 5;
    private static final int HOME = 8;
}

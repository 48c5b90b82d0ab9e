/*
 * Lists closed tab records from the TabStore and shows them sorted by last visit, with sticky
 * section headers from GroupedAdapter. Loading and searching run the store call on the io thread
 * and deliver on the main thread. The loadGeneration counter lets only the newest result reach
 * showTabs. The search text and the first visible row are saved to BundleCache on each pause. They
 * are read back when the view is created, and again on the first showTabs. onCreate must inject
 * tabStore before onViewCreated starts the first load.
 */
package mark.via.browser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;

import app.ui6.BundleCache;

import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TabBar;
import com.valmeno.support.widget.TitleBar;

import decoration.StickyHeaderDecoration;

import app.di.AppAccessor;

import app.fragment.BaseListFragment;

import app.util.BitmapCache;
import app.util.FaviconUtils;
import app.util.IntentUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;
import ui.list.SectionHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import mark.via.common.widget.SearchListLayout;

import app.ui.choice.DialogBuilder;

import io.reactivex.rxjava3.core.Single;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;

import section.GroupedAdapter;
import section.SectionDecoration;

import app.ui.OptionsFragment;

import app.skin.SkinDrawables;

import app.restore.TabRecord;
import app.restore.TabStore;

import app.bookmarks2.UrlExtractor;

/**
 * Shows closed tabs newest first under section headers, with search. Picked record ids collect in
 * recentUrls and are posted under "restore_tabs" in onDestroy.
 */
public class ClosedTabsFragment extends BaseListFragment {
    /**
     * Created in onViewCreated and handed the shown list by showTabs.
     */
    public MultiTypeAdapter adapter;
    public TabBar.Tab clearAction;
    /**
     * Tinted once in onViewCreated and passed as the fallback to every setFavicon call.
     */
    public Drawable defaultIcon;
    public TabBar.Tab historyAction;
    /**
     * Last empty state applied; it starts false, so the layout and toolbar update only when
     * emptiness actually flips.
     */
    public boolean isEmpty;
    /**
     * Set by the first showTabs, so the cached scroll position is applied once per fragment
     * instance.
     */
    public boolean isLoaded;
    public SearchListLayout searchLayout;
    /**
     * TabStoreInjector assigns it, and it must be set before onViewCreated calls loadTabs; all
     * store calls read it on the io thread.
     */
    public TabStore tabStore;
    public View emptyView;
    public RecyclerView tabList;
    public EditText searchInput;
    public TabBar toolbar;
    /**
     * Holds record ids in pick order; each id appears at most once, because the tap path checks
     * contains and the menu path removes before adding.
     */
    public final List recentUrls = new ArrayList<>();
    /**
     * The list last given to showTabs; delete removes from it by adapter position, so its order
     * must match the adapter rows.
     */
    public List tabs = Collections.EMPTY_LIST;
    /**
     * Id of the record to open; it stays null when records are only restored, and is sent as is.
     */
    public String selectedUrl = null;
    /**
     * Gives the SectionHeader for each row position; it is rebuilt in showTabs and trimmed on each
     * delete.
     */
    public final GroupedAdapter headerHelper = new GroupedAdapter();
    // Raised by every load or search; only the latest one may show its rows.
    private int loadGeneration;

    /**
     * After the user confirms, the store is cleared off the main thread, and the list reloads only
     * if clear() returns true; errors go to Logger.
     */
    public final void clearClosedTabs() {
        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.clearAll, ResourceIds.clearAllConfirm, (dialog, which) -> {
            Single.fromCallable(() -> tabStore.clear()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(cleared -> {
                if (cleared) {
                    loadTabs();
                }
            }, Logger::error);
        });
    }

    /**
     * Takes a new generation before querying, so a late result is dropped. Example: this load gets
     * 3, a search then gets 4, and the load's result, still tagged 3, never reaches showTabs.
     */
    private void loadTabs() {
        int generation = ++loadGeneration;
        Single.fromCallable(() -> tabStore.getAll()).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(result -> {
            if (generation == loadGeneration) {
                showTabs(result);
            }
        }, Logger::error);
    }

    private void updateEmptyState(boolean empty) {
        // Search stays visible while a query is typed, even with no matches, so the user can still
        // edit or clear it.
        searchLayout.setSearchVisible(searchInput.length() > 0 || !empty);
        // Nothing else changes when the state is the same as last time.
        if (empty == isEmpty) {
            return;
        }
        searchLayout.setEmpty(empty);
        isEmpty = empty;
        updateToolbarActions(empty);
    }

    private void updateToolbarActions(boolean isEmpty) {
        clearAction.setDisabled(isEmpty);
        toolbar.updateTabs(clearAction);
    }

    /**
     * Saves the query and the scroll state under CLOSED_TABS_CACHE with an expiry of 180, as
     * BundleCache interprets it. Nothing is saved before the list has a layout manager.
     */
    private void saveTabsCache() {
        if (tabList != null && tabList.getLayoutManager() != null) {
            BundleCache.CacheEntryBuilder cacheBuilder = BundleCache.builder().setKey("CLOSED_TABS_CACHE").setExpiry(180);
            if (searchInput != null) {
                cacheBuilder.addString("query", searchInput.getText().toString());
            }
            LinearLayoutManager llm = (LinearLayoutManager) tabList.getLayoutManager();
            // The top laid-out child; an empty list has none, so only the query is saved.
            View child = llm.getChildAt(0);
            if (child != null) {
                int position = llm.getPosition(child);
                // Negative when the top row is partly scrolled off, e.g. -40;
                // scrollToPositionWithOffset in showTabs replays the same value.
                int offset = child.getTop();
                cacheBuilder.addInt("position", position).addInt("offset", offset);
            }
            cacheBuilder.save();
        }
    }

    @Override
    public void onDestroy() {
        // With no picks, the parent gets no restore_tabs result at all.
        if (!recentUrls.isEmpty()) {
            String[] tabs = (String[]) recentUrls.toArray(new String[0]);
            Bundle result = new Bundle();
            result.putStringArray("tabs", tabs);
            // May be null when records were only restored, not opened.
            result.putString("selected", selectedUrl);
            getParentFragmentManager().setFragmentResult("restore_tabs", result);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        saveTabsCache();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached query is written before the text stream below is subscribed.
        Bundle cache = BundleCache.getInstance().get("CLOSED_TABS_CACHE");
        if (cache != null) {
            searchInput.setText(cache.getString("query", ""));
        }
        // Each text change is debounced by 100 ms; stale searches are dropped through
        // loadGeneration.
        TextChangeObservable.of(searchInput).debounce(100L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(query -> {
            searchTabs(query.toString());
        }, Logger::error);
        toolbar.setOnActionClickListener((bottomBar, action) -> {
            int id = action.getId();
            if (id == IdRes.clearAll) {
                clearClosedTabs();
            } else if (id == IdRes.history) {
                FragmentUtils.showFragment(this, OptionsFragment.class);
            }
        });
        // The cached skin favicon is tinted with the icon color.
        defaultIcon = SkinDrawables.getCachedDrawable(requireContext(), DrawableRes.defaultFavicon, ResourceIds.favicon);
        DrawableUtils.tint(defaultIcon, ColorUtils.getColor(view.getContext(), ColorRes.iconTint));
        ViewStyles.disableOverScrollGlow(tabList);
        ViewStyles.disableOverScroll(tabList);
        headerHelper.setDecoration(new SectionDecoration(requireContext()));
        // Pinned headers are looked up through headerHelper per position. The decoration is also
        // added as a touch listener below, so it receives touches on the list.
        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(requireContext(), headerHelper::getHeader);
        headerDecoration.setMode(1);
        headerDecoration.setBaseColor(ColorUtils.getColor(requireContext(), ColorRes.sectionBackground));
        tabList.addItemDecoration(headerDecoration);
        tabList.addOnItemTouchListener(headerDecoration);
        tabList.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MultiTypeAdapter(new ArrayList<>());
        ItemBinder recordBinder = new ItemCallbacks() {
            @Override
            public void onBindItemAtPosition(ItemViewHolder holder, Object item, int position) {
                bindRecord(holder, (TabRecord) item, position);
            }

            @Override
            public View onCreateItemView(ViewGroup parent) {
                // Two-line row with an icon; its subtitle gets single-line fading for long URLs.
                View itemView = ItemLayout.twoLineWithIcon().inflate(parent);
                ViewStyles.setSingleLineFading((TextView) itemView.findViewById(ItemLayout.SUBTITLE));
                return itemView;
            }

            public void bindRecord(ItemViewHolder holder, TabRecord record, int position) {
                FaviconUtils.setFavicon((ImageView) holder.findView(ItemLayout.ICON), BitmapCache.getInstance().getFavicon(requireContext(), record.getUrl()), defaultIcon);
                // The title is cut to 256 characters first; an empty or missing title falls back
                // to the untitled string.
                String title = StringUtils.ellipsizeString(record.getTitle(), 256);
                if (StringUtils.isEmpty(title)) {
                    title = getString(ResourceIds.untitled);
                }
                holder.setText(ItemLayout.TITLE, title);
                holder.setText(ItemLayout.SUBTITLE, UrlExtractor.INSTANCE.truncateUrl(record.getUrl()));
            }
        };
        // A tap queues the id once, marks it to open and leaves the screen, which posts the result
        // in onDestroy.
        recordBinder.setOnItemClickListener((itemView, position, item) -> {
            TabRecord record = (TabRecord) item;
            if (!recentUrls.contains(record.getId())) {
                recentUrls.add(record.getId());
            }
            selectedUrl = record.getId();
            getActivity().onBackPressed();
        });
        // Menu indices: 0 restores, 1 restores and opens, 2 deletes, 3 copies the link, 4 shares.
        recordBinder.setOnItemLongClickListener((anchor, position, item) -> {
            TabRecord record = (TabRecord) item;
            DialogBuilder.create(anchor.getContext()).setSimpleItems(new String[]{getString(ResourceIds.restoreTab), getString(ResourceIds.restoreAndOpen), getString(ResourceIds.delete), getString(ResourceIds.copyLink), getString(ResourceIds.share)}, (dialog, v, which, id) -> {
                if (which == 0 || which == 1) {
                    // Remove then add moves an already queued id to the end while keeping it once.
                    recentUrls.remove(record.getId());
                    recentUrls.add(record.getId());
                    if (which == 1) {
                        selectedUrl = record.getId();
                        getActivity().onBackPressed();
                    } else {
                        // Restore only: the id is queued and the screen stays open.
                        UiUtils.showMessageRes(requireContext(), ResourceIds.tabRestored);
                    }
                    return;
                }
                if (which == 2) {
                    // Deletes in the store off the main thread; rows change only when remove
                    // reports true.
                    Single.fromCallable(() -> tabStore.remove(record.getId())).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(removed -> {
                        if (removed) {
                            // The header is read before the row is removed from headerHelper.
                            SectionHeader header = headerHelper.getHeader(position);
                            headerHelper.remove(position);
                            tabs.remove(position);
                            adapter.notifyItemRemoved(position);
                            // When the removed row was the last of its section, the row above is
                            // rebound with the payload FALSE.
                            if (header.isLast()) {
                                adapter.notifyItemChanged(position - 1, Boolean.FALSE);
                            }
                            updateEmptyState(adapter.getItemCount() == 0);
                        }
                    }, Logger::error);
                    return;
                }
                if (which == 3) {
                    UiUtils.copyTextWithResId(requireContext(), record.getUrl(), ResourceIds.linkCopied);
                } else {
                    // Any index other than 0 to 4 does nothing.
                    if (which != 4) {
                        return;
                    }
                    IntentUtils.shareText(requireContext(), record.getUrl());
                }
            }).showAtAnchor(anchor);
            return true;
        });
        adapter.register(TabRecord.class, recordBinder);
        tabList.setAdapter(adapter);
        loadTabs();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // onViewCreated reads the fields set here, so this must run first.
        SearchListLayout layout = new ViewBuilder<SearchListLayout>(new SearchListLayout(requireContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();
        // Hidden until updateEmptyState sees rows or a query.
        layout.setSearchVisible(false);
        tabList = layout.recyclerView;
        tabList.setHasFixedSize(true);
        emptyView = layout.emptyView;
        searchInput = layout.searchInput;
        toolbar = layout.bottomBar;
        clearAction = new TabBar.Tab(IdRes.clearAll, getString(ResourceIds.clearAll));
        clearAction.setHighlighted(true);
        // Enabled at first; updateEmptyState disables it once the list turns out empty.
        clearAction.setDisabled(false);
        historyAction = new TabBar.Tab(IdRes.history, getString(ResourceIds.history));
        toolbar.addLeftTab(historyAction);
        toolbar.addRightTab(clearAction);
        searchLayout = layout;
        return layout;
    }

    @Override
    public void onHeaderActionCreated(TitleBar header) {
        super.onHeaderActionCreated(header);
        ToolbarTitle.bindTitle(header, getString(ResourceIds.closedTabs));
    }

    /**
     * Null or empty text reloads every record instead of querying. Both paths take a generation,
     * so typing and clearing can't overwrite each other's newer result.
     */
    public final void searchTabs(String name) {
        if (name == null || name.isEmpty()) {
            loadTabs();
            return;
        }
        int generation = ++loadGeneration;
        Single.fromCallable(() -> tabStore.query(name, 1024)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.from(getViewLifecycleOwner())).subscribe(result -> {
            if (generation == loadGeneration) {
                showTabs(result);
            }
        }, Logger::error);
    }

    public final void showTabs(List<TabRecord> tabs) {
        // Sorts the given list in place, newest first, e.g. times 300, 100, 200 become 300, 200,
        // 100. The list must therefore be mutable, and deletes later remove from it.
        Collections.sort(tabs, (o1, o2) -> {
            return Long.compare(o2.getLastVisitedAt(), o1.getLastVisitedAt());
        });
        this.tabs = tabs;
        // Headers use the same timestamp and the sorted order, so sections line up with the rows.
        headerHelper.setItems(tabs, (record) -> {
            return record.getLastVisitedAt();
        });
        adapter.setItems(this.tabs);
        adapter.notifyDataSetChanged();
        updateEmptyState(tabs.isEmpty());
        // The scroll restore waits for the first data, since there are no rows to scroll to before
        // then.
        if (!isLoaded) {
            isLoaded = true;
            Bundle cache = BundleCache.getInstance().get("CLOSED_TABS_CACHE");
            if (cache != null && tabList != null && tabList.getLayoutManager() != null) {
                int position = cache.getInt("position", 0);
                int offset = cache.getInt("offset", 0);
                LinearLayoutManager llm = (LinearLayoutManager) tabList.getLayoutManager();
                llm.scrollToPositionWithOffset(position, offset);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before the view exists and before any store call.
        AppAccessor.getComponent(requireContext()).inject(this);
    }
}

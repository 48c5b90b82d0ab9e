/*
 * Shows browsing history as a sectioned, searchable list with a bottom tab bar, a multi-select
 * mode and several deletion flows. onCreate fetches the shared TabsViewModel, onCreateView builds
 * the views and tabs, and onViewCreated wires the adapter, search box, tab clicks, drag selection
 * and LiveData observers. The pages LiveData drives the rows, the grouped sections and the enabled
 * state of the tabs. SelectionManager holds the checked positions, and its listener rewrites tab
 * labels and visibility. Query and scroll position are saved to BundleCache on pause and read back
 * by restoreState and by the first pages delivery.
 */
package db;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;

import app.ui6.BundleCache;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TabBar;

import decoration.StickyHeaderDecoration;

import app.di.AppAccessor;

import app.ui.choice.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import builder.ViewBuilder;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;
import ui.list.SectionHeader;
import ui.list.SelectionManager;

import logging.Logger;

import mark.via.common.widget.SearchListLayout;

import app.model.HistoryItem;

import refresh.RefreshHelper;
import refresh.WrapperAdapter;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import app.lifecycle.LifecycleProvider;
import reactive.TextChangeObservable;

import app.rx.android.MainThreadSchedulers;

import section.GroupedAdapter;
import section.SectionDecoration;

import app.select.DragSelectTouchListener;
import app.select.SelectionHost;

import app.skin.SkinDrawables;

import app.tabs.TabsFragment;
import app.tabs.TabsViewModel;

import ui.TextViewUtils;

import app.bookmarks2.UrlExtractor;

import app.util.BitmapCache;
import app.util.BuildConfig;
import app.util.FaviconUtils;
import app.util.IntentUtils;
import app.util.ViewStyles;

public class HistoryFragment extends Fragment implements TabsFragment.BackHandler {
    /**
     * Keeps section headers in step with the adapter rows, so every row removal must also be
     * applied here at the same position.
     */
    public final GroupedAdapter groupedList = new GroupedAdapter();
    public final SelectionManager selectionManager = new SelectionManager();
    public TabsViewModel historyViewModel;
    public MultiTypeAdapter recordAdapter;

    public Drawable placeholderIcon;
    public TextView emptyText;
    public EditText searchInput;
    public RecyclerView recyclerView;
    public RefreshHelper refreshHelper;
    /**
     * Stays false until the first pages delivery. Until then, search text changes are ignored and
     * the cached scroll position has not yet been applied.
     */
    public boolean historyLoaded;
    public WrapperAdapter wrapperAdapter;
    public DragSelectTouchListener selectionTouchHelper;
    public SearchListLayout searchLayout;
    public TabBar actionBar;
    public TabBar.Tab deleteItem;
    public TabBar.Tab selectItem;
    public TabBar.Tab countItem;
    public TabBar.Tab sortItem;
    public TabBar.Tab removeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SearchListLayout supplies the recycler view, empty view, search input and bottom bar
        // that the fields below point to.
        SearchListLayout layout = new ViewBuilder<>(new SearchListLayout(requireContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .build();

        recyclerView = layout.recyclerView;
        recyclerView.setHasFixedSize(true);
        groupedList.setDecoration(new SectionDecoration(requireContext()));
        // The sticky header looks up each row's header through groupedList. It is also registered
        // as a touch listener, so it can react to touches on the pinned header as well as draw it.
        StickyHeaderDecoration itemDecoration = new StickyHeaderDecoration(requireContext(), groupedList::getSection);
        itemDecoration.setMode(1);
        itemDecoration.setBaseColor(ColorUtils.getColor(requireContext(), ColorRes.sectionBackground));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(itemDecoration);

        emptyText = layout.emptyView;
        searchInput = layout.searchInput;
        // The search box stays hidden until the pages observer finds items or a query.
        layout.setSearchVisible(false);

        // deleteItem, sortItem and selectItem are shown outside selection mode. countItem and
        // removeItem start hidden, and updateActionItems swaps the two groups when selection mode
        // changes.
        actionBar = layout.bottomBar;
        deleteItem = new TabBar.Tab(IdRes.clear, getString(ResourceIds.clear));
        deleteItem.setHighlighted(true);
        deleteItem.setDisabled(true);

        sortItem = new TabBar.Tab(IdRes.sort, getString(ResourceIds.sort));
        countItem = new TabBar.Tab(IdRes.selectAll, getString(ResourceIds.selectAll));
        countItem.setHidden(true);

        removeItem = new TabBar.Tab(IdRes.delete, getString(ResourceIds.delete));
        removeItem.setHighlighted(true);
        removeItem.setDisabled(true);
        removeItem.setHidden(true);

        selectItem = new TabBar.Tab(IdRes.select, getString(ResourceIds.select));
        actionBar.addRightTab(selectItem);
        actionBar.addRightTab(deleteItem);
        actionBar.addLeftTab(sortItem);
        actionBar.addLeftTab(countItem);
        actionBar.addLeftTab(removeItem);

        searchLayout = layout;
        return layout;
    }

    @Override
    public void onPause() {
        // Saving happens before the keyboard is hidden and before super.onPause, while the layout
        // manager still has attached children to measure.
        saveScrollState();
        BuildConfig.hideKeyboard(searchInput);

        super.onPause();
    }

    @Override
    public boolean canLeave() {
        // Leaving is allowed only when neither selection mode nor a search query would be lost.
        return !selectionManager.isSelectionMode() && searchInput.getText().length() == 0;
    }

    @Override
    public boolean handleBackPressed() {
        // Back first leaves selection mode; a second back clears the query. Only then does the
        // back press go to the caller.
        if (selectionManager.isSelectionMode()) {
            selectionManager.setSelectionMode(false);
            return true;
        } else if (searchInput.getText().length() > 0) {
            searchInput.setText("");
            searchInput.clearFocus();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered first so that any mode change during setup already updates
        // the tabs.
        registerSelectionListener();

        // One shared tinted placeholder is reused for every row that has no cached favicon.
        placeholderIcon = SkinDrawables.getCachedDrawable(requireContext(), DrawableRes.defaultIcon, ResourceIds.defaultIcon);
        DrawableUtils.tint(placeholderIcon, ColorUtils.getColor(view.getContext(), ColorRes.iconTint));
        ViewStyles.setEmptyPlaceholder(emptyText);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recordAdapter = new MultiTypeAdapter(new ArrayList<>());
        ItemBinder<HistoryItem, ?> binding = new ItemCallbacks<HistoryItem>() {
            @Override
            public View onCreateItemView(ViewGroup parent) {
                View item = ItemLayout.factory().create(parent);
                ViewStyles.setSingleLineFading(item.findViewById(ItemLayout.TITLE));
                ViewStyles.setSingleLineFading(item.findViewById(ItemLayout.SUBTITLE));
                TextViewUtils.applyDefaultTypeface(item.findViewById(ItemLayout.TITLE));
                TextViewUtils.applyDefaultTypeface(item.findViewById(ItemLayout.SUBTITLE));
                CheckBox checkBox = item.findViewById(ItemLayout.CHECK_BOX);
                // The row handles clicks itself, so the checkbox only shows the state and never
                // toggles on its own.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);

                return item;
            }

            @Override
            public void onBindItem(ItemViewHolder holder, HistoryItem item, int position) {
                // Checkboxes are shown only in selection mode, and a row is checked only while
                // that mode is active and its position is selected.
                holder.setVisible(ItemLayout.CHECK_BOX, selectionManager.isSelectionMode());
                holder.setChecked(ItemLayout.CHECK_BOX, selectionManager.isSelectionMode() && selectionManager.isSelected(position));

                ImageView icon = holder.findView(ItemLayout.ICON);
                FaviconUtils.setFavicon(icon, BitmapCache.getInstance().getFavicon(requireContext(), item.getUrl()), placeholderIcon);

                // Titles are cut to 256 characters before binding, so very long page titles stay
                // bounded.
                holder.setText(ItemLayout.TITLE, StringUtils.ellipsizeString(item.getTitle(), 256));
                holder.setText(ItemLayout.SUBTITLE, UrlExtractor.INSTANCE.truncateUrl(item.getUrl()));
            }

            @Override
            public void onBindItemPayloads(ItemViewHolder holder, HistoryItem item, int position, List<Object> payloads) {
                // A Boolean payload updates just the checkbox, so toggling a row does not reload
                // its favicon or text; other payload types are ignored here.
                for (Object payload : payloads) {
                    if (payload instanceof Boolean) {
                        holder.setChecked(ItemLayout.CHECK_BOX, (Boolean) payload);
                    }
                }
            }
        };

        recordAdapter.register(HistoryItem.class, binding);
        wrapperAdapter = new WrapperAdapter(recordAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        // In selection mode a tap toggles the row and passes the new state as a Boolean payload.
        // Otherwise it opens the entry through the view model with mode 0.
        binding.setOnItemClickListener((itemView, position, item) -> {
            if (selectionManager.isSelectionMode()) {
                selectionManager.toggle(position);
                recordAdapter.notifyItemChanged(position, selectionManager.isSelected(position));
            } else {
                historyViewModel.openItem(position, 0);
            }
        });

        binding.setOnItemLongClickListener((itemView, position, item) -> {
            if (selectionManager.isSelectionMode()) {
                // A long press during selection mode starts a drag selection from this row instead
                // of showing the menu.
                selectionTouchHelper.beginSelection(true, position);
                return true;
            }

            String[] choices = new String[]{
                    getString(ResourceIds.openOption),
                    getString(ResourceIds.openAlternateOption),
                    getString(ResourceIds.delete),
                    getString(ResourceIds.copyLink),
                    getString(ResourceIds.share)
            };
            DialogBuilder builder = DialogBuilder.create(itemView.getContext())
                    .setSimpleItems(choices, (dialog, clickedView, which, id) -> {
                        // Menu choice 0 opens the entry with mode 2 and choice 1 with mode 1.
                        // Choices 2 to 4 delete, copy or share the URL at the position captured
                        // when the menu opened.
                        if (position == RecyclerView.NO_POSITION) return;
                        if (which == 0 || which == 1) {
                            historyViewModel.openItem(position, which == 1 ? 1 : 2);
                        } else if (which == 2) {
                            deleteItem(position);
                        } else if (which == 3) {
                            UiUtils.copyTextWithResId(requireContext(), historyViewModel.getUrlAt(position), ResourceIds.linkCopied);
                        } else if (which == 4) {
                            IntentUtils.shareText(requireContext(), historyViewModel.getUrlAt(position));
                        }
                    });
            builder.showAtAnchor(itemView);
            return true;
        });

        // skip(1) drops the emission of the text already present at subscription. doOnNext cancels
        // any running load on each keystroke, before the 100 ms debounce, so a stale result cannot
        // land while the user is typing.
        TextChangeObservable.textChanges(searchInput)
                .skip(1L)
                .doOnNext(t -> historyViewModel.cancelLoad())
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(getViewLifecycleOwner()))
                .subscribe(t -> {
                    if (!historyLoaded) return;
                    historyViewModel.search(t.toString());
                    // A new query changes which rows sit at each position, so any selection is
                    // dropped.
                    selectionManager.setSelectionMode(false);
                }, e -> Logger.warn(e));

        actionBar.setOnActionClickListener((actionView, tab) -> {
            int actionId = tab.getId();
            // Each tab id is mapped to its own action: the clear id runs onSelectAll, the sort id
            // calls requestClear, the delete id deletes the selection, and the select id toggles
            // selection mode.
            if (actionId == IdRes.clear) {
                onSelectAll();
            } else if (actionId == IdRes.sort) {
                historyViewModel.requestClear();
            } else if (actionId == IdRes.delete) {
                deleteSelected();
            } else if (actionId == IdRes.select) {
                selectionManager.setSelectionMode(!selectionManager.isSelectionMode());
            } else if (actionId == IdRes.selectAll) {
                int itemCount = recordAdapter.getItemCount();
                if (itemCount != 0) {
                    // Selecting all when everything is already selected clears the selection
                    // instead. For example, 5 items with 5 selected become 0 selected, while 5
                    // items with 3 selected become all 5.
                    if (itemCount == selectionManager.getSelectedCount()) {
                        selectionManager.deselectRange(0, itemCount);
                    } else {
                        selectionManager.selectRange(0, itemCount);
                    }
                    // No payload is passed, so every row goes through a full rebind.
                    recordAdapter.notifyItemRangeChanged(0, itemCount);
                }
            }
        });

        SelectionHost selectionHost = new SelectionHost() {
            @Override
            public boolean isSelected(int position) {
                return selectionManager.isSelected(position);
            }

            @Override
            public void setSelected(int position, boolean selected) {
                // The adapter is notified only when the manager reports that the state actually
                // changed, which avoids repeated rebinds while a drag passes over the same rows.
                if (selectionManager.setSelected(position, selected)) {
                    recordAdapter.notifyItemChanged(position, selected);
                }
            }

            @Override
            public boolean canSelect(int position) {
                return selectionManager.isSelectionMode();
            }
        };
        selectionTouchHelper = new DragSelectTouchListener(requireContext(), selectionHost);
        // The edge width is 48 dp, with the sign flipped for right-to-left layouts.
        selectionTouchHelper.setSideEdge(ViewUtils.dpToPx(requireContext(), LayoutUtils.isRtl(requireContext()) ? 48.0F : -48.0F));
        selectionTouchHelper.setListener(new DragSelectTouchListener.DragSelectListener() {
            @Override
            public void onSelectModeChanged(boolean active) {
                // The view model is marked not editable while a drag selection is active, and
                // editable again when the drag ends.
                historyViewModel.setEditable(!active);
            }

            @Override
            public void onAutoScrollChanged(boolean scrolling) {

            }
        });
        recyclerView.addOnItemTouchListener(selectionTouchHelper);

        historyViewModel.pages.observe(getViewLifecycleOwner(), items -> {
            boolean listEmpty = items.isEmpty();
            // Tab enabled state follows the list only when there is no query, so an empty search
            // result does not disable clearing or selecting.
            if (0 == searchInput.getText().length()) {
                deleteItem.setDisabled(listEmpty);
                selectItem.setDisabled(listEmpty);

                actionBar.updateTabs(deleteItem, selectItem);
            }

            // The search box stays visible while a query exists, even if it returns no items, so
            // the user can still edit it.
            searchLayout.setSearchVisible(searchInput.length() > 0 || !listEmpty);
            searchLayout.setEmpty(listEmpty);

            // Sections are rebuilt from the update times multiplied by 1000. The long literal
            // makes the product a long before grouping.
            groupedList.submit(items, item -> item.getUpdatedAt() * 1000L);
            recordAdapter.setItems(items);
            recordAdapter.notifyDataSetChanged();

            if (selectionManager.isSelectionMode()) {
                int selectedCount = selectionManager.getSelectedCount();
                // If the selected count equals the number of delivered items, the tab offers
                // deselect all; otherwise it offers select all.
                int labelResId = selectedCount == items.size() ? ResourceIds.deselectAll : ResourceIds.selectAll;
                countItem.setText(getString(labelResId));

                actionBar.updateTab(countItem);
            }

            // The cached scroll position is applied only on the first delivery, after rows exist
            // to scroll to, so later reloads keep the user's own position.
            if (!historyLoaded) {
                historyLoaded = true;

                Bundle cache = BundleCache.getInstance().get("HISTORY_CACHE");
                if (cache != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = cache.getInt("position", 0);
                    int offset = cache.getInt("offset", 0);
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
        });

        refreshHelper = new RefreshHelper();
        refreshHelper.setOnLoadMoreListener(() -> {
            // The wrapper adapter's load state is set to 0 before the first page is requested
            // again.
            wrapperAdapter.setLoadState(0);
            historyViewModel.loadFirstPage();
        });
        recyclerView.addOnScrollListener(refreshHelper);
        historyViewModel.loadingFlag.observe(getViewLifecycleOwner(), loading -> {
            // The refresh helper and the wrapper adapter both get state 1 while loading and 2
            // otherwise, so their states stay in step.
            refreshHelper.setState(loading ? 1 : 2);
            wrapperAdapter.setLoadState(loading ? 1 : 2);
        });
        // This runs last, after the observers exist, so the first load it triggers is delivered to
        // them.
        restoreState(view);
    }

    /**
     * Shows countItem and removeItem only in selection mode, and shows sortItem and deleteItem
     * only outside it. The select tab's label switches to finish selection while the mode is on.
     */
    private void updateActionItems(boolean pendingSelectionMode) {
        selectItem.setText(getString(pendingSelectionMode ? ResourceIds.finishSelection : ResourceIds.select));

        countItem.setHidden(!pendingSelectionMode);
        removeItem.setHidden(!pendingSelectionMode);
        sortItem.setHidden(pendingSelectionMode);
        deleteItem.setHidden(pendingSelectionMode);

        actionBar.updateTabs(new TabBar.Tab[]{selectItem, countItem, removeItem, sortItem, deleteItem});
    }

    private void registerSelectionListener() {
        selectionManager.addListener(new SelectionManager.Listener() {
            @Override
            public void onCountChanged(int selectedCount) {
                // Requiring a count above zero keeps an empty list, with 0 of 0 selected, from
                // showing deselect all.
                boolean isAllSelected = selectedCount > 0 && recordAdapter.getItemCount() == selectedCount;
                countItem.setText(getString(isAllSelected ? ResourceIds.deselectAll : ResourceIds.selectAll));

                removeItem.setDisabled(selectedCount <= 0);
                removeItem.setSelected(selectedCount > 0);
                // At zero the plain delete label is shown; otherwise the count is formatted into
                // the label, for example 3 selected gives the delete-count string with 3.
                removeItem.setText(selectedCount == 0 ? getString(ResourceIds.delete) : getString(ResourceIds.deleteCount, selectedCount));

                actionBar.updateTabs(countItem, removeItem);
            }

            @Override
            public void onModeChanged(boolean pendingSelectionMode) {
                // A full rebind shows or hides the checkbox in every visible row.
                recordAdapter.notifyDataSetChanged();

                updateActionItems(pendingSelectionMode);
                if (pendingSelectionMode) {
                    // On entering the mode, the count labels are refreshed right away, because no
                    // count change may follow.
                    onCountChanged(selectionManager.getSelectedCount());
                }
            }
        });
    }

    private void saveScrollState() {
        // Nothing is saved before the view and layout manager exist.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        BundleCache.CacheEntryBuilder builder = BundleCache.builder()
                .setKey("HISTORY_CACHE")
                .setExpiry(180)
                .addString("query", searchInput.getText().toString());

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        // Position and offset come from the first attached child. With no children, only the query
        // is saved, and restoreState then falls back to position 0.
        if (view != null) {
            builder.addInt("scrollY", recyclerView.getScrollY())
                    .addInt("position", layoutManager.getPosition(view))
                    .addInt("offset", view.getTop());
        }
        builder.save();
    }

    public final void onSelectAll() {
        // With a query, every result row is queued for deletion, listed from last to first. For
        // example, 3 items give [2, 1, 0], so each removal notice leaves the earlier positions
        // unchanged.
        if (searchInput.getText().length() > 0) {
            int itemCount = recordAdapter.getItemCount();
            int[] positions = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                positions[i] = itemCount - 1 - i;
            }
            confirmDelete(positions);
        } else {
            historyViewModel.loadUsageStats()
                    .to(LifecycleProvider.from(getViewLifecycleOwner()))
                    .subscribe(stats -> {
                        List<DialogBuilder.ListItem> entries = new ArrayList<>();
                        String[] suffixes = new String[]{
                                getString(ResourceIds.rangeShortest),
                                getString(ResourceIds.rangeShort),
                                getString(ResourceIds.rangeMedium),
                                getString(ResourceIds.rangeLong),
                                getString(ResourceIds.rangeLongest),
                        };
                        // Keeps the count of the last entry added. An entry is added only when its
                        // count is non-zero and differs from the previous added one. For example,
                        // counts [0, 3, 3, 7, 7] add indexes 1 and 3, and reversing lists index 3
                        // first.
                        int lastUsedCount = 0;
                        int size = stats.size();
                        // List only ranges with a non-zero count that differs from the previous one
                        for (int index = 0; index < size; ++index) {
                            int usageCount = stats.get(index).second;
                            int startsWith = stats.get(index).second;
                            if (usageCount != 0 && startsWith != lastUsedCount) {
                                lastUsedCount = stats.get(index).second;
                                String itemText = getString(ResourceIds.rangeWithCount, suffixes[index], lastUsedCount);
                                entries.add(new DialogBuilder.ListItem(index, itemText));
                            }
                        }

                        Collections.reverse(entries);
                        DialogBuilder.create(requireContext())
                                .setTitleRes(ResourceIds.clearHistory)
                                .setListItems(entries, (dialog, clickedView, which, id) -> {
                                    DialogBuilder.create(requireContext())
                                            .setTitleRes(ResourceIds.clearHistory)
                                            .setMessageText(entries.get(which).getText())
                                            .setNegativeButtonRes(android.R.string.ok, (confirmDialog, button) -> {
                                                // which indexes the reversed entries, and getIndex
                                                // maps that back to the stats position whose first
                                                // value is passed as the delete threshold. The OK
                                                // label is attached to the negative button and runs
                                                // the delete.
                                                long threshold = stats.get(entries.get(which).getIndex()).first;
                                                historyViewModel.deleteItemsSince(threshold);
                                            })
                                            .setPositiveButtonRes(android.R.string.cancel, null)
                                            .showAtAnchor(actionBar.findTab(IdRes.clear));
                                }).showAtAnchor(actionBar.findTab(IdRes.clear));
                    }, e -> Logger.error(e));
        }
    }

    public final void confirmDelete(int[] positions) {
        // Null or empty input does nothing.
        if (positions == null || positions.length == 0) {
            return;
        }

        String message;
        if (positions.length == 1) {
            List<HistoryItem> pages = historyViewModel.pages.getValue();
            // A single position past the end of the current pages does nothing, since there is no
            // title to confirm.
            if (pages == null || positions[0] >= pages.size()) return;
            HistoryItem item = pages.get(positions[0]);
            message = getString(ResourceIds.deleteItemConfirm, item.getTitle());
        } else {
            message = getString(ResourceIds.deleteItemsConfirm, positions.length);
        }

        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.delete)
                .setMessageText(message)
                .setNegativeButtonRes(android.R.string.ok, (dialog, id) -> {
                    boolean searching = searchInput.getText().length() > 0;
                    // Rows and sections are removed in array order only when the view model
                    // reports success. Selection mode ends whether or not anything was removed.
                    if (historyViewModel.removeItems(positions, searching)) {
                        for (int position : positions) {
                            recordAdapter.notifyItemRemoved(position);
                            groupedList.remove(position);
                        }
                    }
                    selectionManager.setSelectionMode(false);
                })
                .setPositiveButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void deleteSelected() {
        // Needs selection mode with at least one checked row.
        if (!selectionManager.isSelectionMode() || selectionManager.getSelectedCount() <= 0) {
            return;
        }

        int[] positions = selectionManager.getSelectedPositions(true);
        confirmDelete(positions);
    }

    public final void restoreState(View view) {
        Bundle state = BundleCache.getInstance().get("HISTORY_CACHE");
        if (state == null) {
            // With no cached state, a normal first page is loaded and scroll restore is skipped.
            historyViewModel.loadFirstPage();
            return;
        }

        int scrollY = state.getInt("scrollY", 0);
        recyclerView.setScrollY(scrollY);

        String query = state.getString("query", "");
        if (!query.isEmpty()) {
            searchInput.setText(query);
            historyViewModel.search(query);
        } else {
            // Loads enough rows to reach the saved position, with at least 120. For example,
            // position 200 loads 220, and position 50 or a missing position loads 120.
            historyViewModel.loadPage(Math.max(120, state.getInt("position") + 20));
        }
    }

    public final void deleteItem(int position) {
        // A null result means nothing was removed, so no adapter or section changes are made.
        HistoryItem item = historyViewModel.removeItem(position);
        if (item == null) {
            return;
        }
        // The header is read before removal, because removing the row shifts the positions behind
        // it.
        SectionHeader header = groupedList.getSection(position);
        groupedList.remove(position);
        recordAdapter.notifyItemRemoved(position);
        if (header.isSectionEnd() != false) {
            // When the removed row ended a section, the row before it is rebound with payload 1.
            recordAdapter.notifyItemChanged(position - 1, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the parent fragment, so it is shared with other fragments
        // that request TabsViewModel from the same parent. It must exist before onViewCreated,
        // which uses it throughout.
        historyViewModel = new ViewModelProvider(requireParentFragment(), AppAccessor.getViewModelFactory()).get(TabsViewModel.class);
    }

}

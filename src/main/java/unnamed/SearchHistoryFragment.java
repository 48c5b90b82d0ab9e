/*
 * Shows a browsing-history list that can be searched, multi-selected with checkboxes or drag
 * gestures, and deleted by selection, by search result or by time range. w1 must obtain
 * historyViewModel before onViewCreated runs, because every callback wired there reads it. The
 * view model's historyItems LiveData drives the adapter, the toolbar state and the one-time scroll
 * restore. selectionState's active flag and selected positions control checkbox visibility, the
 * toolbar titles and what back presses do. M1 saves the query and scroll position under
 * HISTORY_CACHE, and restoreHistoryCache reads them back at the end of onViewCreated.
 */
package unnamed;

import app.model.HistoryItem;
import app.bookmarks2.UrlExtractor;
import reactive.TextChangeObservable;

import app.resources.ids.PluralsRes;
import builder.ViewBuilder;

import logging.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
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
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.skin.SkinDrawables;
import app.util.BuildConfig;
import com.valmeno.support.utils.DrawableUtils;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class SearchHistoryFragment extends Fragment implements TabbedPagerFragment.BackPressListener {
    /**
     * Per-position section info built in the history observer from each item's update time. The
     * highlight decoration and deleteItem read it, so it is updated or shrunk whenever adapter
     * positions change.
     */
    public final SelectionTracker selectionTracker = new SelectionTracker();
    /**
     * Holds the selection-mode flag and the set of selected adapter positions. Its listener keeps
     * the toolbar in step with both.
     */
    public final SelectionSet selectionState = new SelectionSet();

    public ActionBar actionToolbar;
    public DragSelectTouchListener swipeHelper;
    public MultiTypeAdapter historyAdapter;
    public WrapperAdapter wrapperAdapter;
    public ActionBar.ActionItem clearAction;
    public ActionBar.ActionItem deleteAction;
    public ActionBar.ActionItem selectAction;
    public ActionBar.ActionItem toggleAction;
    public SearchLayout searchBar;
    public EditText queryInput;
    public FooterLoader footerListener;
    public Drawable placeholderDrawable;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public FolderViewModel historyViewModel;
    /**
     * Stays false until historyItems first emits. Until then, typed queries are ignored and the
     * saved scroll position is not yet applied; it is applied once, on that first emission.
     */
    public boolean historyRestored = false;

    /**
     * Nothing is cached when there is no RecyclerView or layout manager. The cast assumes the
     * LinearLayoutManager set in onViewCreated. The position keys are written only when J(0)
     * returns a view.
     */
    private void saveHistoryCache() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return;

        CacheStore.CacheBuilder builder = CacheStore.edit()
                .key("HISTORY_CACHE")
                .ttl(180)
                .putString("query", queryInput.getText().toString());

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        LinearLayoutManager manager = (LinearLayoutManager) lm;
        View topView = manager.getChildAt(0);
        if (null != topView) {
            builder.putInt("scrollY", recyclerView.getScrollY())
                    .putInt("position", manager.getPosition(topView))
                    .putInt("offset", topView.getTop());
        }
        builder.save();
    }

    /**
     * With no cached bundle, only the first page is requested. A cached non-empty query is
     * searched directly and skips the sized load. Otherwise enough rows are loaded to reach the
     * saved position.
     */
    public final void restoreHistoryCache(View savedView) {
        BaseBundle bundle = CacheStore.getInstance().getBundle("HISTORY_CACHE");
        if (null == bundle) {
            historyViewModel.loadMore();
            return;
        }

        recyclerView.setScrollY(bundle.getInt("scrollY", 0));
        String query = bundle.getString("query", "");
        if (!query.isEmpty()) {
            queryInput.setText(query);
            historyViewModel.search(query);
            return;
        }

        // Twenty rows past the saved top position, never fewer than 120. Saved 150 loads 170;
        // saved 30 gives 50, which is raised to 120.
        int position = bundle.getInt("position") + 20;
        historyViewModel.load(Math.max(120, position));
    }

    /**
     * Navigation is allowed only when there is no selection mode to leave and no query to clear.
     */
    @Override
    public boolean canNavigateBack() {
        return !selectionState.isActive() && queryInput.getText().length() == 0;
    }

    /**
     * Each back press undoes one layer, in a fixed order: first selection mode, then the query
     * text. Returns false when neither applies.
     */
    @Override
    public boolean consumeBackPress() {
        if (selectionState.isActive()) {
            selectionState.setActive(false);
            return true;
        }

        if (queryInput.getText().length() > 0) {
            queryInput.setText("");
            queryInput.clearFocus();
            return true;
        }

        return false;
    }

    /**
     * With a query, this deletes every current search result. Without one, it offers deletion by
     * time range.
     */
    public final void confirmDelete(View targetView) {
        if (queryInput.getText().length() > 0) {
            List<HistoryItem> items = historyViewModel.historyItems.getValue();
            if (null == items || items.isEmpty()) return;

            final int length = items.size();
            final int[] positions = new int[length];
            // Positions run in descending order, so removing one row never shifts the rows still
            // to be removed. For three items this gives [2, 1, 0].
            for (int i = 0; i < length; i++) {
                positions[i] = length - 1 - i;
            }

            final String message = getResources().getQuantityString(PluralsRes.deleteSearchResults, length, length);
            ConfirmDialog.create(targetView.getContext(), message, ResourceIds7.delete, () -> {
                // Deletes only if the list is still the same object and the same size as when the
                // dialog opened. A list reloaded in the meantime is left untouched.
                if (historyViewModel.historyItems.getValue() == items && items.size() == length) {
                    deleteItems(positions);
                }
            }).showAtViewBottom(targetView);
            return;
        }

        ((SingleProxy<List<BookmarkSnapshot<Long, Integer>>>) historyViewModel.loadTimeRanges()
                .as(LifecycleFlowAdapters.bind(getViewLifecycleOwner())))
                .subscribe(entries -> {
                    // Each entry pairs a long in first with an Integer count in second. The
                    // entry's index picks its period label and doubles as the list item id.
                    final List<DialogBuilder.ListItem> choices = new ArrayList<>();
                    final String[] periods = {
                            getString(ResourceIds7.timeRangeFirst),
                            getString(ResourceIds7.timeRangeSecond),
                            getString(ResourceIds7.timeRangeThird),
                            getString(ResourceIds7.timeRangeFourth),
                            getString(ResourceIds7.timeRangeFifth),
                    };
                    // Despite its name, this tracks the count of the last entry kept. Entries with
                    // a zero count, or with the same count as the previous kept entry, are
                    // skipped. Counts [3, 3, 10] produce choices only for entries 0 and 2.
                    int oldTimestamp = 0;
                    for (int i = 0; i < entries.size(); i++) {
                        if (entries.get(i).second == 0 || entries.get(i).second == oldTimestamp)
                            continue;

                        oldTimestamp = entries.get(i).second;
                        String title = getString(ResourceIds7.timeRangeWithCount, periods[i], entries.get(i).second);
                        choices.add(new DialogBuilder.ListItem(i, title));
                    }

                    // Reversed, so the dialog shows the kept entries last-to-first.
                    Collections.reverse(choices);

                    DialogBuilder.create(requireContext())
                            .setList(choices, (dialog, position, id) -> {

                                // position indexes the reversed choices, while id is the original
                                // entry index. That is why entries is read through id, not
                                // position.
                                String deletePeriod = choices.get(position).getLabel();
                                long oldestTimestamp = entries.get((int) id).first;
                                // True when the chosen entry's count equals the last entry's
                                // count. With counts [3, 10, 10], choosing entry 1 gives true.
                                boolean isThisMonth = (entries.get((int) id).second
                                        .equals(entries.get(entries.size() - 1).second));
                                List<DialogBuilder.ListItem> options = Collections.singletonList(
                                        new DialogBuilder.ListItem(0, getString(ResourceIds7.clear), true)
                                );

                                DialogBuilder.create(requireContext())
                                        .setTitle(deletePeriod)
                                        .setMessage(getString(ResourceIds7.deleteTimeRangeMessage, deletePeriod))
                                        .setListAdapter(options,
                                                true, (dialog1, buttonId2, itemId2) -> {
                                                    // Runs only after the second confirmation dialog,
                                                    // passing the chosen entry's first value and the
                                                    // flag.
                                                    historyViewModel.removeSince(oldestTimestamp, isThisMonth);
                                                }, null
                                        )
                                        .showAtViewBottom(actionToolbar.findItemView(
                                                ResourceIds4.actionClear
                                        ));
                            })
                            .showAtViewBottom(actionToolbar.findItemView(
                                    ResourceIds4.actionClear
                            ));
                }, (throwable) -> Logger.error(throwable));
    }

    /**
     * The UI changes only when removeItem returns non-null. The section is read before the tracker
     * removes the position, because removal shifts later positions.
     */
    public final void deleteItem(int position) {
        if (historyViewModel.removeItem(position) != null) {
            final ui.list.SectionHeader si = selectionTracker.getSection(position);
            selectionTracker.remove(position);
            historyAdapter.notifyItemRemoved(position);
            // When the removed row was the first of its section, the row above is rebound with a
            // payload.
            if (si.isFirstItem()) historyAdapter.notifyItemChanged(position - 1, 1);
        }
    }

    /**
     * Positions are removed and notified in the order given. Callers should pass them in
     * descending order so each index is still valid when its turn comes.
     */
    public final void deleteItems(int[] positions) {
        final boolean searchMode = queryInput.getText().length() > 0;
        if (historyViewModel.removeItems(positions, searchMode)) {
            for (int position : positions) {
                historyAdapter.notifyItemRemoved(position);
                selectionTracker.remove(position);
            }
        }

        // Selection mode always ends, even when removeItems reports failure.
        selectionState.setActive(false);
    }

    /**
     * Selection mode shows the select-all and delete buttons and hides selectAction; normal mode
     * does the reverse. The toggle's label switches between cancel and select.
     */
    private void updateActionItems(boolean selectionModeActive) {
        toggleAction.setTitle(getString(selectionModeActive
                ? ResourceIds7.cancel : ResourceIds7.select));

        clearAction.setHidden(!selectionModeActive);
        deleteAction.setHidden(!selectionModeActive);
        selectAction.setHidden(selectionModeActive);

        actionToolbar.updateItems(toggleAction, clearAction, deleteAction, selectAction);
    }

    private void registerSelectionListener() {
        selectionState.setListener(new SelectionSet.Listener() {
            @Override
            public void onCountChanged(final int count) {
                // count > 0 keeps an empty list with nothing selected from showing deselect all.
                // With 5 rows and 5 selected, the title becomes deselectAll.
                boolean selectedAll = count > 0 && historyAdapter.getItemCount() == count;

                /* Update clear action button title */
                int clearActionTitleRes = selectedAll ? ResourceIds7.deselectAll : ResourceIds7.selectAll;
                clearAction.setTitle(getString(clearActionTitleRes));

                /* Update delete action button title & status */
                deleteAction.setDisabled(count <= 0);
                deleteAction.setSelected(count > 0);

                // A positive count goes into the title string, so 3 selected gives the deleteCount
                // text filled with 3.
                int deleteActionTitleRes = count == 0 ? ResourceIds7.delete : ResourceIds7.deleteCount;
                final String deleteActionTitle = count == 0
                        ? getString(deleteActionTitleRes)
                        : getString(deleteActionTitleRes, count);
                deleteAction.setTitle(deleteActionTitle);

                /* Refresh action views */
                actionToolbar.updateItems(clearAction, deleteAction);
            }

            @Override
            public void onActiveChanged(boolean selectionModeActive) {
                // Rebinds every row, because checkbox visibility depends on the active flag.
                historyAdapter.notifyDataSetChanged();
                updateActionItems(selectionModeActive);

                // Pushes the current count into the buttons shown on entering selection mode, so
                // they don't keep stale titles.
                if (selectionModeActive) { // Update active changes to clear/delete action buttons
                    onCountChanged(selectionState.getSize());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final Context context = requireContext();
        // Builds the whole layout in code, sized to fill its parent.
        final SearchLayout sl = (SearchLayout) new ViewBuilder(new SearchLayout(context),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ))
                .getView();

        recyclerView = sl.recyclerView;
        recyclerView.setHasFixedSize(true);
        // The divider and the highlight decoration both take their section data from
        // selectionTracker.
        selectionTracker.setDivider(new DividerDecoration(requireContext()));

        final HighlightDecoration highlighter = new HighlightDecoration(requireContext(), selectionTracker::getSection);
        highlighter.setColor(ColorUtils2.resolveColor(requireContext(), ThemeAttrs.highlightColor));
        recyclerView.addItemDecoration(highlighter);
        recyclerView.addOnItemTouchListener(highlighter);

        emptyView = sl.emptyView;
        queryInput = sl.searchInput;
        // Hidden until the first history emission decides whether there is anything to search.
        sl.setSearchVisible(false);

        // Setup action group & toolbar
        actionToolbar = sl.actionBar;

        // This item carries the actionClear id, so its clicks reach confirmDelete. It stays
        // disabled until the list has items.
        selectAction = new ActionBar.ActionItem(ResourceIds4.actionClear, getString(ResourceIds7.clear));
        selectAction.setHighlighted(true);
        selectAction.setDisabled(true);

        // This item carries the actionSelectAll id, so it toggles select-all and deselect-all.
        clearAction = new ActionBar.ActionItem(ResourceIds4.actionSelectAll, getString(ResourceIds7.selectAll));
        clearAction.setHidden(true); // Will be set as visible when SelectionMode enabled

        deleteAction = new ActionBar.ActionItem(ResourceIds4.actionDelete, getString(ResourceIds7.delete));
        deleteAction.setHighlighted(true);
        deleteAction.setDisabled(true);// Will and should be set when 'current' items selected
        deleteAction.setHidden(true); // Will be set as visible when SelectionMode enabled

        // Switches selection mode on and off; it is the only item placed on the right.
        toggleAction = new ActionBar.ActionItem(ResourceIds4.actionSelectMode, getString(ResourceIds7.select));

        actionToolbar.addRightItem(toggleAction);
        actionToolbar.addLeftItem(selectAction);
        actionToolbar.addLeftItem(clearAction);
        actionToolbar.addLeftItem(deleteAction);

        this.searchBar = sl;

        return sl;
    }

    /**
     * Saves the query and scroll position and hides the keyboard, then defers to super.
     */
    @Override
    public void onPause() {
        saveHistoryCache();
        BuildConfig.hideKeyboard(queryInput);

        super.onPause();
    }

    @Override
    public void onViewCreated(View rootView, Bundle state) {
        super.onViewCreated(rootView, state);
        registerSelectionListener();

        final Drawable d = SkinDrawables.getDrawable(
                requireContext(), ResourceIds10.icFavicon, ResourceIds7.faviconPlaceholder);
        placeholderDrawable = d;

        DrawableUtils.tint(placeholderDrawable, ColorUtils2.resolveColor(
                rootView.getContext(), ThemeAttrs.iconTint));

        ViewStyles.setPlaceholderText(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // The adapter starts empty; each historyItems emission replaces its list.
        ArrayList<HistoryItem> items = new ArrayList<>();
        historyAdapter = new MultiTypeAdapter(items);
        ViewHolderAdapter<HistoryItem> adapterX = new ViewHolderAdapter<HistoryItem>() {
            @Override
            public View createItemView(ViewGroup parent) {
                final View v = ViewFactory.getInstance().create(parent);
                ViewStyles.enableFadingEdge((TextView) v.findViewById(ViewFactory.titleId));
                ViewStyles.enableFadingEdge(
                        (TextView) v.findViewById(ViewFactory.subtitleId));
                TextViewUtils.applyTypefaceStyle(
                        (TextView) v.findViewById(ViewFactory.titleId));
                TextViewUtils.applyTypefaceStyle(
                        (TextView) v.findViewById(ViewFactory.subtitleId));
                // The checkbox takes no clicks or focus, so taps reach the row click listener,
                // which toggles selection.
                CheckBox checkBox = v.findViewById(ViewFactory.checkboxId);
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                return v;
            }

            @Override
            public void bindItem(BaseViewHolder holder, HistoryItem item, int position) {
                // The checkbox is visible only in selection mode, and checked only when the mode
                // is active and this position is selected.
                holder.setVisible(ViewFactory.checkboxId, selectionState.isActive());
                holder.setChecked(ViewFactory.checkboxId,
                        selectionState.isActive() && selectionState.contains(position));

                final ImageView ic = (ImageView) holder.findView(ViewFactory.faviconId);
                final Bitmap favicon = BitmapMemoryCache.getInstance().getBitmap(
                        SearchHistoryFragment.this.requireContext(), item.getUrl());
                FaviconUtils.setFavicon(ic, favicon, placeholderDrawable);

                // Titles are cut to 256 characters before display.
                holder.setText(ViewFactory.titleId,
                        StringUtils.truncate(item.getTitle(), 256));
                holder.setText(ViewFactory.subtitleId,
                        UrlExtractor.INSTANCE.truncateUrl(item.getUrl()));
            }

            // Only Boolean payloads change the checkbox state; other payloads are ignored here.
            @Override
            public void bindPayloads(BaseViewHolder holder, HistoryItem item, int position,
                                     List<Object> payloads) {
                for (Object payload : payloads) {
                    if (payload instanceof Boolean) {
                        holder.setChecked(ViewFactory.checkboxId,
                                (Boolean) payload);
                    }
                }
            }
        };

        historyAdapter.register(HistoryItem.class, adapterX);
        wrapperAdapter = new WrapperAdapter(historyAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        // In selection mode a tap toggles the row and rebinds only its checkbox; otherwise it
        // opens the item with mode 0.
        adapterX.setClickListener((itemView, position, item) -> {
            if (selectionState.isActive()) {
                selectionState.toggle(position);
                historyAdapter.notifyCheckedChanged(position, selectionState.contains(position));
                return;
            }

            historyViewModel.openItem(position, 0);
        });

        adapterX.setLongClickListener((itemView, position, item) -> {
            if (selectionState.isActive()) {
                // In selection mode, a long press starts drag selection from this row instead of
                // showing the menu.
                swipeHelper.startDragSelect(true, position);
                return true;
            }

            final List<DialogBuilder.ListItem> contextMenuItems = Arrays.asList(
                    new DialogBuilder.ListItem(0, getString(ResourceIds7.openInNewTab),
                            ResourceIds10.icOpenInNewTab),
                    new DialogBuilder.ListItem(1, getString(ResourceIds7.openInBackground),
                            ResourceIds10.icOpenInBackground),
                    new DialogBuilder.ListItem(2, getString(ResourceIds7.delete),
                            ResourceIds10.icDelete, true),
                    new DialogBuilder.ListItem(3, getString(ResourceIds7.share),
                            ResourceIds10.icShare),
                    new DialogBuilder.ListItem(4, getString(ResourceIds7.openWith),
                            ResourceIds10.icOpenWith)
            );

            DialogBuilder.create(itemView.getContext())
                    .setList(contextMenuItems, (menuView, which, id) -> {
                        // Does nothing when the row position is -1.
                        if (position == -1) return;

                        if (which == 0 || which == 1) {
                            // Menu entry 1 opens with mode 1 and entry 0 with mode 2. Both differ
                            // from the 0 used by a plain tap.
                            historyViewModel.openItem(position, which == 1 ? 1 : 2);
                            return;
                        }

                        if (which == 2) {
                            deleteItem(position);
                            return;
                        }

                        if (which == 3) {
                            MessageUtils.share(requireContext(),
                                    historyViewModel.getItemUrl(position));
                            return;
                        }

                        if (which == 4) {
                            IntentFactory.openWith(requireContext(), historyViewModel.getItemUrl(position));
                            return;
                        }
                    })
                    .showAtView(itemView);
            return true;
        });

        // Setup Search Input

        ((ObservableProxy<CharSequence>) TextChangeObservable.textChanges(queryInput)
                .skip(1L)
                .doOnNext((input) -> historyViewModel.onQueryInput())
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleFlowAdapters.bind(getViewLifecycleOwner())))
                .subscribe(input -> {
                    // Ignores input until history has first loaded.
                    if (!historyRestored) return;

                    historyViewModel.search(input.toString());
                    // Leaves selection mode, because the selected positions referred to the old
                    // list.
                    selectionState.setActive(false);
                }, Logger::warn);

        actionToolbar.setOnActionClickListener((ac, item) -> {
            int itemId = item.getId();

            if (itemId == ResourceIds4.actionClear) {
                confirmDelete(ac);
                return;
            }

            if (itemId == ResourceIds4.actionDelete) {
                // The confirm dialog passes the selected positions, as an int array, to
                // deleteItems.
                ConfirmDialog.showDeleteSelected(ac, selectionState, ids -> deleteItems((int[]) ids));
                return;
            }

            if (itemId == ResourceIds4.actionSelectMode) {
                selectionState.setActive(!selectionState.isActive());
                return;
            }

            if (itemId == ResourceIds4.actionSelectAll) {
                final int listSize = historyAdapter.getItemCount();
                if (listSize == 0) {
                    return;
                }

                // With 10 rows and 10 selected, all are removed; with 10 rows and 4 selected, all
                // 10 are added.
                if (listSize == selectionState.getSize()) {
                    selectionState.removeRange(0, listSize);
                } else {
                    selectionState.addRange(0, listSize);
                }

                historyAdapter.notifyItemRangeChanged(0, listSize);
            }
        });

        // Adapter for drag selection. setSelected rebinds a row only when its state actually
        // changed, and selection is refused outside selection mode.
        SelectionCallbacks selectionStateInterface = new SelectionCallbacks() {
            @Override
            public boolean isSelected(int position) {
                return selectionState.contains(position);
            }

            @Override
            public void setSelected(int position, boolean isActive) {
                if (selectionState.setSelected(position, isActive)) {
                    historyAdapter.notifyCheckedChanged(position, isActive);
                }
            }

            @Override
            public boolean canSelect(int position) {
                return selectionState.isActive();
            }
        };

        swipeHelper = new DragSelectTouchListener(requireContext(), selectionStateInterface);
        // The edge width is 48 dp, and its sign flips with layout direction.
        swipeHelper.setEdgeWidth(ViewUtils.dpToPx(requireContext(), DeviceUtils.isRtl(requireContext()) ? 48.0f : -48.0f));
        swipeHelper.setSelectionListener(new DragSelectTouchListener.SelectionListener() {
            @Override
            public void onSelectionModeChanged(boolean selectionModeActive) {
                // View-model updates are paused while drag selection is running and resumed when
                // it ends.
                historyViewModel.setUpdatesEnabled(!selectionModeActive);
            }

            @Override
            public void onAutoScrollChanged(boolean autoScrollEnabled) {
            }
        });

        recyclerView.addOnItemTouchListener(swipeHelper);

        // Subscribe to history source change.
        historyViewModel.historyItems.observe(getViewLifecycleOwner(), (items1) -> {
            final boolean hasItems = !items1.isEmpty();

            // Only the unfiltered list enables clear and select-mode. While a search is shown,
            // their state is left as it was.
            if (queryInput.getText().length() == 0) {
                selectAction.setDisabled(!hasItems);
                selectAction.setSelected(hasItems);
                toggleAction.setDisabled(!hasItems);
                actionToolbar.updateItems(selectAction, toggleAction);
            }

            // The search bar stays visible while a query is typed, even when there are no results.
            searchBar.setSearchVisible(queryInput.length() > 0 || hasItems);
            searchBar.setEmpty(!hasItems);

            // Remove selections from diff items
            if (selectionState.getSize() > 0) {
                final List<HistoryItem> previousItems = historyAdapter.getItems();
                for (int position : selectionState.toArray(false)) {

                    if (position >= items1.size() || position >= previousItems.size() ||
                            previousItems.get(position).getId() !=
                                    items1.get(position).getId()) {

                        selectionState.clear();
                        break;
                    }
                }
            }

            // Sections are rebuilt from each item's update time multiplied by 1000, before the
            // adapter is rebound.
            selectionTracker.update(items1, item ->
                    item.getUpdatedAt() * 1000L);

            // Set new list items and refresh
            historyAdapter.setItems(items1);
            historyAdapter.notifyDataSetChanged();

            if (selectionState.isActive()) {
                // Selection counts as complete when the selected count equals the new list size.
                boolean selectedAll = selectionState.getSize() - items1.size() == 0;
                clearAction.setTitle(getString(selectedAll ?
                        ResourceIds7.deselectAll : ResourceIds7.selectAll
                ));

                actionToolbar.updateItem(clearAction);
            }

            if (!historyRestored) {
                historyRestored = true;

                // Applied once, on the first emission, so that rows exist at the saved position.
                // The saved top offset is passed to B2 along with it.
                final BaseBundle bundle = CacheStore.getInstance().getBundle("HISTORY_CACHE");
                if (null != bundle && null != recyclerView && null != recyclerView.getLayoutManager()) {
                    int position = bundle.getInt("position", 0);
                    int topOffset = bundle.getInt("offset", 0);

                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .scrollToPositionWithOffset(position, topOffset);
                }
            }
        });

        footerListener = new FooterLoader();
        // Loading more first sets the footer to state 0, then asks the view model for the next
        // page.
        footerListener.setOnLoadMoreListener(() -> {
            wrapperAdapter.setFooterState(0);
            historyViewModel.loadMore();
        });
        recyclerView.addOnScrollListener(footerListener);

        historyViewModel.loading.observe(getViewLifecycleOwner(), isLoading -> {
            // Both the footer listener and the adapter footer get state 1 while loading and 2 once
            // loading stops.
            footerListener.setState(isLoading ? 1 : 2);
            wrapperAdapter.setFooterState(isLoading ? 1 : 2);
        });

        // Runs last, so the observers above are already registered when the restored load or
        // search delivers results.
        restoreHistoryCache(rootView);
    }

    /**
     * Gets historyViewModel from requireParentFragment() using the application factory. This must happen before
     * onViewCreated, which uses it throughout.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        ViewModelStoreOwner viewModelStore = requireParentFragment();
        ViewModelProvider.Factory vmFactory = AppServices.getViewModelFactory();

        historyViewModel = new ViewModelProvider(viewModelStore, vmFactory)
                .get(FolderViewModel.class);
    }
}

/*
 * Shows stored PassEntry records in a RecyclerView, sorted by name and grouped under header rows,
 * with a debounced search box, a multi-select mode and delete actions. onCreateView builds the
 * SearchLayout and toolbar actions; onViewCreated then uses those fields to wire the repository,
 * the search stream, the row binders, drag selection and the selection listener, so it must run
 * after onCreateView. Every load path (loadAll, search, deleteSelected) goes through sortAndGroup,
 * updateList and updateEmptyState, so adapter items always mix MessageException headers with
 * PassEntry rows. selectionManager stores adapter positions, which are only meaningful for the
 * list currently shown.
 */
package unnamed;

import reactive.TextChangeObservable;

import builder.ViewBuilder;

import logging.Logger;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SearchListFragment extends BaseFormFragment {

    /**
     * Row taps and the copy-password menu entry go through taskRunner, which gets a title, a
     * message and a BaseTask callback rather than acting directly.
     */
    public final ResultCallback3 taskRunner = new BiometricAuthHelper(this);
    /**
     * Holds the selected adapter positions and whether selection mode is active; its listener, set
     * in onViewCreated, keeps the toolbar actions in step.
     */
    public final SelectionSet selectionManager = new SelectionSet();

    public DataManager repository;
    public DragSelectTouchListener swipeSelector;
    public RecyclerView recyclerView;
    public View emptyView;
    public EditText searchEditText;
    public ActionBar actionToolbar;
    public MultiTypeAdapter adapter;
    public ActionBar.ActionItem editAction;
    public ActionBar.ActionItem selectAllAction;
    public ActionBar.ActionItem moveAction;
    public SearchLayout searchLayout;
    /**
     * Last empty state applied by updateEmptyState; it starts false, so a first non-empty result
     * changes nothing and a first empty one switches the layout.
     */
    public boolean isEmptyResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Both -1 values are MATCH_PARENT, so the SearchLayout fills its container.
        SearchLayout view = (SearchLayout) new ViewBuilder(new SearchLayout(requireContext()), new ViewGroup.LayoutParams(-1, -1)).getView();
        // The search box stays hidden until updateEmptyState sees typed text or a non-empty
        // result.
        view.setSearchVisible(false);
        recyclerView = view.recyclerView;
        recyclerView.setHasFixedSize(true);
        emptyView = view.emptyView;
        searchEditText = view.searchEditText;
        actionToolbar = view.actionToolbar;
        // Select-all and move start hidden and are only shown while selection mode is active,
        // through updateActionState.
        selectAllAction = new ActionBar.ActionItem(ResourceIds4.V0, getString(ResourceIds7.resIdDc));
        selectAllAction.setHidden(true);
        moveAction = new ActionBar.ActionItem(ResourceIds4.P0, getString(ResourceIds7.resIdy));
        moveAction.setHighlighted(true);
        // Move stays disabled until the selection count is above zero; pressing it deletes the
        // selected rows.
        moveAction.setDisabled(true);
        moveAction.setHidden(true);
        editAction = new ActionBar.ActionItem(ResourceIds4.Q0, getString(ResourceIds7.resIdF));
        actionToolbar.addRightItem(editAction);
        actionToolbar.addLeftItem(selectAllAction);
        actionToolbar.addLeftItem(moveAction);
        searchLayout = view;
        setRefreshCallback(searchLayout::refresh);
        return view;
    }

    @Override
    public void setupActionBar(TitleBar actionBar) {
        ToolbarTitle.bindTitle(actionBar, getString(ResourceIds7.resIdEa));
        // Passing null opens the editor with no entry id, unlike a row tap, which passes the
        // entry's id.
        actionBar.addMenuItem(new TitleBar.MenuItem2(1, 1, SkinDrawables.getDrawable(requireContext(), ResourceIds10.m, ResourceIds7.resIdpe), getString(ResourceIds7.resIdS)), v -> showPicker(null));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The repository is fetched here, before loadAll at the end of this method needs it.
        repository = AppServices.getSearchManager();
        ((ScopedSubscriber) TextChangeObservable
                .observe(searchEditText)
                .skip(1)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .subscribe(e -> {
                    // Runs after skip(1) drops the first emitted value and a 100 ms debounce;
                    // leaving selection mode afterwards matters because the stored positions refer
                    // to the list being replaced.
                    search(e.toString());
                    selectionManager.setActive(false);
                }, Logger::log);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starting empty means the first non-empty result takes updateList's full-refresh branch
        // instead of a diff.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        // Header rows are the MessageException objects that sortAndGroup inserts before each new
        // name.
        adapter.register(MessageException.class, new HeaderBinder());

        ItemBinder itemViewBinder = new ItemBinder();
        itemViewBinder.setSelectionSet(selectionManager);
        itemViewBinder.setClickListener((v, position, item) -> {
            PassEntry note = (PassEntry) item;
            // In selection mode a tap only toggles that position; otherwise it goes through
            // taskRunner with a RemoveItemCallback, whose onSuccess opens the editor for this
            // entry's id.
            if (selectionManager.isActive()) {
                selectionManager.toggle(position);
                adapter.notifyItemChanged(position);
            } else {
                String noteId = note.getId();
                taskRunner.onResult(
                        getString(ResourceIds7.resIdui),
                        getString(ResourceIds7.resIdJh),
                        new RemoveItemCallback(SearchListFragment.this, requireContext(), noteId));
            }
        });
        itemViewBinder.setLongClickListener((v, position, item) -> {
            PassEntry note = (PassEntry) item;
            if (selectionManager.isActive()) {
                // In selection mode a long press starts drag selection from this row and consumes
                // the event.
                swipeSelector.startDragSelect(true, position);
                return true;
            } else {
                // Outside selection mode a menu offers 0 copy username, 1 copy password through
                // LoadItemCallback, and 2 delete after a confirmation.
                DialogBuilder.create(requireContext())
                        .setList(Arrays.asList(
                                new DialogBuilder.ListItem(0, getString(ResourceIds7.resIdZ2), ResourceIds10.L),
                                new DialogBuilder.ListItem(1, getString(ResourceIds7.resIdY2), ResourceIds10.a1),
                                new DialogBuilder.ListItem(2, getString(ResourceIds7.resIdy), ResourceIds10.O, true)
                        ), (v2, position2, mLeviticus2) -> {
                            if (position2 == 2) {
                                String str2;
                                // An empty username is shown in the confirmation text as a fixed
                                // placeholder string.
                                if (TextUtils.isEmpty(note.getUsername())) {
                                    str2 = getString(ResourceIds7.resIdm9);
                                } else {
                                    str2 = note.getUsername();
                                }
                                String str3 = getString(ResourceIds7.resIdwa, note.getName(), str2);

                                ConfirmDialog.show(v.getContext(), str3, ResourceIds7.resIdy, () -> {
                                    // The list is reloaded only when the repository reports that
                                    // the delete happened.
                                    if (repository.delete(note.getId())) {
                                        loadAll();
                                    }
                                }).showAtView(v);
                            } else if (position2 == 0) {
                                MessageUtils.copyText(requireContext(), note.getUsername(), ResourceIds7.resIdNg);
                            } else if (position2 == 1) {
                                String noteId = note.getId();
                                taskRunner.onResult(
                                        getString(ResourceIds7.resIdY2),
                                        getString(ResourceIds7.resIdGh),
                                        new LoadItemCallback(SearchListFragment.this, requireContext(), noteId)
                                );
                            }
                        }).showAtView(v);
            }
            return false;
        });

        adapter.register(PassEntry.class, itemViewBinder);
        recyclerView.setAdapter(adapter);

        actionToolbar.setOnActionClickListener((view1, item) -> {
            int id = item.getId();
            // P0 is the move action; it asks for confirmation and deletes the selected positions,
            // which arrive as an int array.
            if (id == ResourceIds4.P0) {
                //删除选择凭证
                ConfirmDialog.showSelectionPicker(view1, selectionManager, (batchMode) -> SearchListFragment.this.deleteSelected((int[]) batchMode));
            } else if (id == ResourceIds4.Q0) {
                // Q0 is the edit action; flipping the active flag makes the selection listener
                // rebind rows and show or hide the other actions.
                selectionManager.setActive(!selectionManager.isActive());
            } else if (id == ResourceIds4.V0) {
                // V0 is select-all; only PassEntry positions are collected, so header rows can
                // never be selected.
                List<Integer> entryPositions = new ArrayList<>();
                int count = SearchListFragment.this.adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    if (SearchListFragment.this.adapter.getItems().get(i) instanceof PassEntry) {
                        entryPositions.add(i);
                    }
                }
                if (!entryPositions.isEmpty()) {
                    int[] selectPos = ArrayUtils.toIntArray(entryPositions);
                    // All entries already selected: clear them, otherwise select all
                    if (selectPos.length == SearchListFragment.this.selectionManager.getSize()) {
                        selectionManager.removeAll(selectPos);
                    } else {
                        SearchListFragment.this.selectionManager.addAll(selectPos);
                    }
                    // A full rebind is needed because every row's selection mark may have changed.
                    SearchListFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });

        // Connects the drag selector to selectionManager: getFlag says whether a position can be
        // selected at all, only PassEntry rows while selection mode is on, and setFlag stores the
        // choice.
        FlagStore flagStore = new FlagStore() {
            @Override
            public boolean isFlagSet(int position) {
                return SearchListFragment.this.selectionManager.contains(position);
            }

            @Override
            public void setFlag(int position, boolean flagged) {
                // A row is rebound only when setSelected reports a change, so dragging over
                // already-selected rows does not redraw them.
                if (SearchListFragment.this.selectionManager.setSelected(position, flagged)) {
                    SearchListFragment.this.adapter.notifyItemChanged(position);
                }
            }

            @Override
            public boolean getFlag(int position) {
                return SearchListFragment.this.selectionManager.isActive()
                        && SearchListFragment.this.adapter.getItems()
                        .get(position) instanceof PassEntry;
            }
        };

        swipeSelector = new DragSelectTouchListener(requireContext(), flagStore);
        // The edge width is 48 dp in pixels, positive for right-to-left layouts and negative
        // otherwise.
        swipeSelector.setEdgeWidth(ViewUtils.dpToPx(requireContext(), DeviceUtils.isRtl(requireContext()) ? 48f : -48f));
        swipeSelector.setSelectionListener(new DragSelectTouchListener.SelectionListener() {
            @Override
            public void onSelectionModeChanged(boolean autoMode) {
            }

            @Override
            public void onAutoScrollChanged(boolean disableScroll) {
            }
        });
        recyclerView.addOnItemTouchListener(swipeSelector);

        selectionManager.setListener(new SelectionSet.Listener() {
            @Override
            public void onCountChanged(int selectedCount) {
                // Entries are recounted on every change because headers make adapter size differ
                // from entry count; with 3 headers and 5 entries, selecting all 5 switches
                // select-all to its alternate title and the move title shows 5.
                int totalEntries = 0;
                int count = SearchListFragment.this.adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    if (SearchListFragment.this.adapter.getItems()
                            .get(i) instanceof PassEntry) {
                        totalEntries++;
                    }
                }
                boolean selectAll = selectedCount > 0 && totalEntries == selectedCount;
                selectAllAction.setTitle(getString(selectAll ? ResourceIds7.resIde2 : ResourceIds7.resIdDc));
                moveAction.setDisabled(selectedCount <= 0);
                moveAction.setSelected(selectedCount > 0);
                moveAction.setTitle(selectedCount == 0 ? getString(ResourceIds7.resIdy) : getString(ResourceIds7.resIdz3, selectedCount));
                actionToolbar.updateItems(selectAllAction, moveAction);
            }

            @Override
            public void onActiveChanged(boolean active) {
                // Every row is rebound so each one shows or hides its selection state.
                adapter.notifyDataSetChanged();
                updateActionState(active);
                if (active) {
                    // Counts are refreshed only on activation, since the actions that show them
                    // are hidden when inactive.
                    onCountChanged(selectionManager.getSize());
                }
            }

            public final void updateActionState(boolean active) {
                editAction.setTitle(getString(active ? ResourceIds7.resIdc4 : ResourceIds7.resIdF));
                selectAllAction.setHidden(!active);
                moveAction.setHidden(!active);
                actionToolbar.updateItems(editAction, selectAllAction, moveAction);
            }
        });
        loadAll();
    }

    /**
     * Walks the adapter items: a PassEntry whose position is in indices is deleted, and every
     * other PassEntry is kept to rebuild the list; headers are dropped and regenerated. With items
     * [H(a), e1, e2, H(b), e3] and indices {1, 4}, e1 and e3 are deleted and the list becomes
     * [H(a), e2].
     */
    public final void deleteSelected(int[] indices) {
        List<PassEntry> entries = new ArrayList<>();
        int deleteCount = 0;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            Object object = adapter.getItems().get(i);
            if (object instanceof PassEntry) {
                if (ArrayUtils.contains(indices, i)) {
                    if (repository.delete(((PassEntry) object).getId())) {
                        deleteCount++;
                    } else {
                        entries.add((PassEntry) object);
                    }
                } else {
                    entries.add((PassEntry) object);
                }
            }
        }
        // The list is rebuilt only if at least one delete succeeded; selection mode is left in
        // either case.
        if (deleteCount > 0) {
            updateEmptyState(entries.isEmpty());
            updateList(sortAndGroup(entries));
        }
        selectionManager.setActive(false);
    }

    /**
     * Loads every entry on the io scheduler, applies the result on the main scheduler, and stops
     * delivering once the fragment's lifecycle owner ends; errors go to Logger.
     */
    private void loadAll() {
        ((CombinerConverter) AsyncRunner
                .run(() -> repository.getAll())
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner())))
                .combine(result -> {
                    List<PassEntry> entries = (List<PassEntry>) result;
                    updateList(sortAndGroup(entries));
                    updateEmptyState(entries.isEmpty());
                }, Logger::log);
    }

    private void search(String query) {
        // A cleared search box shows the full list again instead of searching for an empty string.
        if (query == null || query.isEmpty()) {
            loadAll();
        } else {
            CombinerConverter observable =
                    (CombinerConverter) AsyncRunner
                            .run(() -> repository.search(query))
                            .subscribeOn(AppSchedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .takeUntil(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()));
            observable.combine(result -> {
                List<PassEntry> entries = (List<PassEntry>) result;
                updateList(sortAndGroup(entries));
                updateEmptyState(entries.isEmpty());
            }, Logger::log);
        }
    }

    /**
     * The search box stays visible while text is typed even if nothing matches, so the query can
     * still be cleared.
     */
    private void updateEmptyState(boolean isEmpty) {
        searchLayout.setSearchVisible(searchEditText.length() > 0 || !isEmpty);
        // Layout and edit action are touched only when the empty state actually changes.
        if (isEmpty == isEmptyResult) {
            return;
        }
        searchLayout.setEmpty(isEmpty);
        isEmptyResult = isEmpty;
        editAction.setDisabled(isEmpty);
        actionToolbar.updateItems(editAction);
    }

    private void updateList(List<Object> entries) {
        // A switch between empty and non-empty lists is a full refresh; otherwise dispatch a diff
        if (entries.isEmpty() != adapter.getItems().isEmpty()) {
            adapter.setItems(entries);
            adapter.notifyDataSetChanged();
        } else {
            // The diff is computed against the old items before setItems replaces them; reversing
            // the order would diff the new list with itself.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(this.adapter.getItems(), entries));
            adapter.setItems(entries);
            result.dispatchUpdatesTo(this.adapter);
        }
    }

    /**
     * Registers a fragment result listener for the key "result" before starting
     * CredentialEditFragment; a non-null "result" string triggers a reload, and the listener is
     * removed after the first result. str is null from the toolbar menu and an entry id from
     * RemoveItemCallback.
     */
    public final void showPicker(String str) {
        getParentFragmentManager().setFragmentResultListener("result", this, (requestKey, result) -> {
            if (result.getString("result", null) != null) {
                loadAll();
            }
            getParentFragmentManager().clearFragmentResultListener("result");
        });
        FragmentUtils.startFragment(this, CredentialEditFragment.class, CredentialEditFragment.createArguments(str), null);
    }

    // Sorts entries by name and puts a header item before each new name
    private List sortAndGroup(List<PassEntry> entries) {
        // An empty input gives an empty list with no headers, which updateList treats as the empty
        // case.
        if (entries.isEmpty()) {
            return Collections.emptyList();
        }
        PackageNameComparator comparator = new PackageNameComparator();
        // Sorts the caller's list in place; names compare with compareNames from
        // PackageNameComparator.
        Collections.sort(entries, (e1, e2) -> comparator.compareNames(e1.getName(), e2.getName()));
        List<Object> items = new ArrayList<>();
        String lastName = null;
        for (PassEntry entry : entries) {
            // The first entry always gets a header because lastName starts null; entries named b,
            // a, a become [H(a), a, a, H(b), b].
            if (!entry.getName().equals(lastName)) {
                lastName = entry.getName();
                items.add(new MessageException(lastName));
            }
            items.add(entry);
        }
        return items;
    }
}

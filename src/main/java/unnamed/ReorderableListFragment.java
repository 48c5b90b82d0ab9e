/*
 * Shows a header title, a header action and a grid of HistoryItem entries that can be tapped,
 * removed with undo, or reordered by dragging. w1 sets up the repository and the shared items
 * list, onCreateView builds the views, and onViewCreated wires the adapter, listeners and
 * ReorderCallback before loadItems fills the list. Every change to items is paired with an adapter
 * notification and, when it must persist, a repository call.
 */
package unnamed;

import app.model.HistoryItem;
import app.di.AppAccessor;
import app.resources.ids.DimenRes;
import builder.ViewBuilder;

import logging.Logger;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class ReorderableListFragment extends BaseFragment {
    public IconDelegate selectionAdapter;
    public ItemRepository repository;
    public RecyclerView recyclerView;
    public ConversionViewModel viewModel;
    public MultiTypeAdapter adapter;
    public List items;

    /**
     * Static accessors let ReorderCallback reach the live adapter, items list and repository
     * fields.
     */
    public static MultiTypeAdapter getAdapter(ReorderableListFragment fragment) {
        return fragment.adapter;
    }

    public static List getItems(ReorderableListFragment fragment) {
        return fragment.items;
    }

    public static void removeAt(ReorderableListFragment fragment, int i) {
        fragment.removeItemAt(i);
    }

    public static ItemRepository getRepository(ReorderableListFragment fragment) {
        return fragment.repository;
    }

    /**
     * Runs repository.loadAll() on a background scheduler and delivers the result on the main
     * scheduler, bound to the lifecycle owner from getViewLifecycleOwner(). A failed load is logged and becomes an
     * empty list, so the grid still gets its adapter.
     */
    private void loadItems() {
        ((ScopedSubscription) AsyncRunner.fromCallable(() -> repository.loadAll()).onErrorReturn(given0 -> {
            Logger.e((Throwable) given0);
            return Collections.emptyList();
        }).subscribeOn(AppSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).bindTo(LifecycleFlowAdapters.fromLifecycleOwner(getViewLifecycleOwner()))).combine(given0 -> {
            // The same list object is refilled in place, because adapter was built from it and
            // ReorderCallback edits it. The adapter is set on the grid only after data arrives.
            items.clear();
            items.addAll((List) given0);
            recyclerView.setAdapter(adapter);
        }, given0 -> Logger.e((Throwable) given0));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RelativeLayout view = (RelativeLayout) new ViewBuilder(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1)).getView();
        TextView view2 = (TextView) new ViewBuilder(new TextView(requireContext()), new RelativeLayout.LayoutParams(-2, -2)).setId(ViewUtils.generateViewId()).setHeight(ResourceUtils.getDimensionPixels(requireContext(), DimenRes.headerHeight)).setAlignment(9).applyTo(given0 -> {
            TextView textView = (TextView) given0;
            textView.setText(ResourceIds7.headerTitle);
            textView.setGravity(17);
            textView.setTextColor(ThemeDrawables.getTextColor(requireContext()));
            textView.setTextSize(0, ThemeDrawables.getTouchTargetSize(requireContext()));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            ViewStyles.enableEllipsisEnd(textView);
        }).getView();
        // The rule here refers to view2's generated id, so view2 must have its id set before this
        // view is built.
        TextView view3 = (TextView) new ViewBuilder(new TextView(requireContext()), new RelativeLayout.LayoutParams(-2, -2)).addRules(144, view2.getId()).setAlignment(8).setPaddingHorizontalDp(1, 16).applyTo(given0 -> {
            TextView textView = (TextView) given0;
            textView.setOnClickListener(clickedView -> viewModel.setFlag(true));
            textView.setText(ResourceIds7.headerAction);
            textView.setGravity(17);
            textView.setTextColor(ThemeDrawables.getForegroundColor(requireContext()));
            textView.setTextSize(0, ThemeDrawables.getIconSize(requireContext()));
            ViewStyles.enableEllipsisEnd(textView);
        }).getView();
        // selectionAdapter must exist before the grid is made, because createGrid sizes items from
        // getHeightDp().
        selectionAdapter = new IconDelegate(IconCache.getIconDirectory(requireContext()), AppAccessor.getSettings().getIconSettings(), requireContext().getResources());
        recyclerView = (RecyclerView) new ViewBuilder(createGrid(selectionAdapter.getHeightDp()), new RelativeLayout.LayoutParams(-1, -1)).addRules(32, view2.getId()).applyTo(given0 -> {
            RecyclerView recycler = (RecyclerView) given0;
            ViewStyles.disableOverscroll(recycler);
            ViewStyles.setOverscrollMode(recycler);
        }).getView();
        view.addView(view2);
        view.addView(view3);
        view.addView(recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextViewUtils.applyTypefaceRecursively(view);
        adapter = new MultiTypeAdapter(items);
        // Both listeners index into items with the position they receive. A tap shows the entry
        // through the view model, and a click removes it with undo.
        selectionAdapter.setItemListener((itemView, i, item) -> {
            viewModel.showFirst((HistoryItem) items.get(i));
        });
        selectionAdapter.setItemClickListener((view2, i) -> removeItemAt(i));
        adapter.L(HistoryItem.class, selectionAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.x(100L);
        recyclerView.setItemAnimator(animator);
        // A swipe-direction argument of 0 leaves only the drag directions in 51 for
        // ReorderCallback.
        new ItemTouchHelper(new ReorderCallback(this, 51, 0)).attachToRecyclerView(recyclerView);
        // Each HistoryItem published here replaces the list entry that has the same id.
        viewModel.secondLiveData.observe(getViewLifecycleOwner(), given0 -> updateItem((HistoryItem) given0));
        loadItems();
    }

    /**
     * n3 is 9 dp in pixels, and n4 is the width one item needs: two n3 margins plus newItemWidth
     * dp. With density 2 and n3 of 18, an item width of 72 gives n4 = 36 + 144 = 180 px.
     */
    public final RecyclerView createGrid(int newItemWidth) {
        final GridLayoutManager mLayoutManager;
        mLayoutManager = new GridLayoutManager(requireContext(), 1);
        final float density = getResources().getDisplayMetrics().density;
        final int n3 = ViewUtils.dpToPx(requireContext(), 9.0f);
        final int n4 = (int) ((float) n3) * 2 + Math.round(newItemWidth * density);
        final RecyclerView recyclerView = new RecyclerView(requireContext()) {
            @Override
            public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
                final int size = MeasureSpec.getSize(widthMeasureSpec);
                if (size != this.getMeasuredWidth()) {
                    // Fit as many columns as the capped content width allows and center the grid
                    final float n = Math.min(Math.round(size / density), 600) * 0.9f - 24.0f;
                    final int n2 = Math.round(n * density) + n3 * 2;
                    final int max = Math.max(1, (int) ((18.0f + n) / (newItemWidth + 18)));
                    final int max2 = Math.max(0, (size - n2) / 2);
                    this.setPadding(max2, 0, max2, 0);
                    mLayoutManager.setSpanCount(max);
                    this.z0();
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration((new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                int offset;
                int j0 = recyclerView.getChildLayoutPosition(view);
                if (j0 == -1) {
                    return;
                }
                // Spread the free space of each cell evenly across the columns
                final int x2 = mLayoutManager.getSpanCount();
                // max is each cell's spare width beyond n4. The offset grows linearly with j0 %
                // x2. With x2 of 5 and max of 10, the left insets are 0, 3, 5, 8, 10 and the right
                // insets 10, 7, 5, 2, 0.
                int p0 = (mLayoutManager.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) / x2;
                int max = Math.max(0, p0 - n4);
                // A single column gets offset 0, which also avoids dividing by x2 − 1 = 0.
                if (x2 == 1) {
                    offset = 0;
                } else {
                    offset = Math.round(max * (j0 % x2) / (float) (x2 - 1));
                }
                // A layout direction of 1 swaps the left and right insets.
                if (recyclerView.getLayoutDirection() == 1) {
                    offset = max - offset;
                }
                rect.set(offset, 0, max - offset, 0);
            }
        }));
        return recyclerView;
    }

    public int getScrollOffset() {
        int n = 0;
        // This returns 0 without an adapter or when s0() is true. With no children, only getTop()
        // is returned.
        if (this.recyclerView.getAdapter() == null || this.recyclerView.hasPendingAdapterUpdates()) {
            return 0;
        }
        if (this.recyclerView.getChildCount() > 0) {
            // Rows times the height of the first child
            final int x2 = ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount();
            // The division rounds up to whole rows: 11 with x2 of 5 gives 3 rows, and a
            // first-child height of 200 gives 600.
            n = (adapter.getItemCount() + x2 - 1) / x2 * this.recyclerView.getChildAt(0).getHeight();
        }
        return this.recyclerView.getTop() + n;
    }

    public final void removeItemAt(final int i) {
        // A null list or an out-of-range position does nothing.
        if (items == null || i < 0 || i >= items.size()) {
            return;
        }
        final HistoryItem shortcut = (HistoryItem) items.remove(i);
        // The undo copy takes the removed item's fields but not its id, so a later insert can
        // assign a fresh one.
        HistoryItem shortcut2 = new HistoryItem(shortcut.getUrl(), shortcut.getTitle(), shortcut.getFolder(), shortcut.getOrder(), shortcut.getUpdatedAt(), shortcut.getCreatedAt());
        shortcut2.setCreatedAt(shortcut.getCreatedAt());
        shortcut2.setUpdatedAt(shortcut.getUpdatedAt());
        adapter.notifyItemRemoved(i);
        repository.delete(shortcut.getId());
        DarkModeFlags.getInstance().setOptionOne(true);
        final HistoryItem shortcut3 = shortcut2;
        new TipPopup.Builder(requireContext()).attachToDialog(((DialogFragmentHost) requireParentFragment()).getPopupAnchor()).setMessage(getString(ResourceIds7.removedMessage, shortcut.getTitle())).setIconRes(ResourceIds10.removedIcon).setSubtitleResWithClick(ResourceIds7.undoAction, view -> {
            // Undo inserts the copy. Only a positive returned id with isDetached() false puts it back at
            // index i, or at the end if the list is now shorter, under that id; otherwise the removal stands.
            final long d = repository.insert(shortcut3);
            if (d > 0 && !isDetached()) {
                shortcut3.setId((int) d);
                final int at = Math.min(i, items.size());
                items.add(at, shortcut3);
                adapter.notifyItemInserted(at);
            }
        }).build().show();
    }

    public final void updateItem(final HistoryItem record) {
        if (record != null) {
            // The search runs from the end, so the last entry with a matching id is replaced. A
            // null record or no match changes nothing.
            int n = items.size() - 1;
            while (true) {
                if (n < 0) {
                    n = -1;
                    break;
                }
                if (((HistoryItem) items.get(n)).getId() == record.getId()) {
                    break;
                }
                --n;
            }
            if (n >= 0) {
                items.set(n, record);
                adapter.notifyItemChanged(n);
                return;
            }
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        repository = AppServices.getHistoryManager();
        items = new ArrayList();
        if (getParentFragment() != null) {
            viewModel = (ConversionViewModel) new ViewModelProvider(getParentFragment()).get(ConversionViewModel.class);
        }
    }
}

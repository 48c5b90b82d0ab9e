/*
 * Shows the stored pages as a grid of icons that can be opened, deleted with undo, and reordered
 * by dragging. onCreate prepares the item list, the repository and the SheetViewModel from the
 * parent fragment. onCreateView builds a title, an action label and the RecyclerView in code.
 * onViewCreated wires the adapter, the span count, the drag helper and the observer of
 * secondaryItem, then loads the pages off the main thread into the same list the adapter was
 * given. ItemDragCallback reaches this state only through the static accessors, mutating items and
 * notifying the adapter.
 */
package app.ui4;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import builder.ViewBuilder;
import android.util.TypedValue;
import android.view.Gravity;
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

import autodispose2.SingleSubscribeProxy;

import app.di.AppAccessor;
import app.fragment.AccessibleHideFragment;
import app.model.HistoryItem;
import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import app.storage.DarkModeFlags;
import app.store.DataStore;
import app.util.IconCache;
import app.util.ViewStyles;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Single;

import com.drakeet.multitype.MultiTypeAdapter;

import ui.ThemeDrawables;
import ui.TextViewUtils;

/**
 * 网址网格图标列表
 */
public class ItemGridFragment extends AccessibleHideFragment {

    public RelativeLayout rootLayout;
    public ImageAdapter itemBinder;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public MultiTypeAdapter adapter;
    /**
     * Created in onCreate and only cleared and refilled afterwards, so the reference held by the
     * adapter and the drag callback stays the same.
     */
    public List items;
    public SheetViewModel viewModel;
    public DataStore repository;

    public static MultiTypeAdapter getAdapter(ItemGridFragment fragment) {
        return fragment.adapter;
    }

    public static List getItems(ItemGridFragment fragment) {
        return fragment.items;
    }

    public static void onItemSwiped(ItemGridFragment fragment, int position) {
        fragment.removeItem(position);
    }

    public static DataStore getRepository(ItemGridFragment fragment) {
        return fragment.repository;
    }

    private void loadItems() {
        final SingleSubscribeProxy disposable = (SingleSubscribeProxy) Single
                .fromCallable(() -> repository.listPages())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(app.lifecycle.LifecycleProvider.from(getViewLifecycleOwner()));
        disposable.subscribe(result -> {
            // Replacing the contents instead of the list keeps the adapter's list reference valid,
            // and a full refresh is then needed.
            items.clear();
            items.addAll((List) result);
            adapter.notifyDataSetChanged();
        }, error -> logging.Logger.e((Throwable) error));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //------------------------------构建UI------------------------------
        RelativeLayout layout = new ViewBuilder<>(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();
        rootLayout = layout;
        TextView infoView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) // 布局参数
                .setId(ViewUtils.generateId()) // 生成标题栏ID
                .setHeight(ActivityUtils.getDimension(requireContext(), DimenRes.gridTitle))
                .setAlignment(9)
                .apply(titleView -> {
                    titleView.setText(ResourceIds.gridTitle);
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setTextColor(ThemeDrawables.getPrimaryTextColor(requireContext()));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleTextSize(requireContext()));
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    ViewStyles.setRtlTextDirection(titleView);
                })
                .build();
        TextView informationView = new ViewBuilder<>(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)) // 布局参数
                .addRules(144, infoView.getId())
                .setAlignment(8)
                .setPaddingHorizontalDp(TypedValue.COMPLEX_UNIT_DIP, 16)
                .apply(actionView -> {
                    actionView.setOnClickListener(thisView -> {
                        // The action label only raises a flag on the shared view model; whatever
                        // reacts to it lives outside this fragment.
                        viewModel.setFlag(true);
                    });
                    actionView.setText(ResourceIds.gridAction);
                    actionView.setGravity(Gravity.CENTER);
                    actionView.setTextColor(ThemeDrawables.getPrimaryTextColor(requireContext()));
                    actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getCornerRadiusPx(requireContext()));
                    ViewStyles.setRtlTextDirection(actionView);
                })
                .build();
        recyclerView = new ViewBuilder<>(new RecyclerView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .addRules(32, infoView.getId())
                .apply(view -> {
                    ViewStyles.disableOverScrollGlow(view);
                    ViewStyles.applyFastScroll(view);
                })
                .build();
        //------------------------------添加子项------------------------------
        layout.addView(infoView);
        layout.addView(informationView);
        layout.addView(recyclerView);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextViewUtils.applyFontToViews(view);
        adapter = new MultiTypeAdapter(items);
        itemBinder = new ImageAdapter(IconCache.iconDirectory(requireContext()), AppAccessor.getPreferences().getFavoritesDesignInfo(), requireContext().getResources());
        // A tap publishes the tapped item through showItem, while the second listener deletes the
        // item at that position.
        itemBinder.setOnItemClick((view1, position, itemView) -> viewModel.showItem((HistoryItem) items.get(position)));
        itemBinder.setOnItemClickListener((view1, position) -> removeItem(position));
        adapter.register(HistoryItem.class, itemBinder);
        //------------------------------构建控件布局------------------------------
        gridLayoutManager = new GridLayoutManager(requireContext(), 4);
        // 网格数量需要根据宽度来确定
        updateSpanCount(ViewUtils.dpToPx(requireContext(), Resources.getSystem().getConfiguration().screenWidthDp));
        recyclerView.setLayoutManager(gridLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(100);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);

        /* 移动与点击反馈 */
        ItemDragCallback controller = new ItemDragCallback(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0);
        new ItemTouchHelper(controller).attachToRecyclerView(recyclerView);
        // 绑定项目详情的消息
        viewModel.secondaryItem.observe(getViewLifecycleOwner(), value -> updateItem((HistoryItem) value));
        // 加载项目数据
        loadItems();
    }

    public final void removeItem(int position) {
        // 删除项目
        if (items != null && position >= 0 && position < items.size()) {
            // 拿到撤销的数据
            HistoryItem item = (HistoryItem) items.remove(position);
            // 构建副本，用于撤销后重新插入
            HistoryItem copy = new HistoryItem(item.getUrl(), item.getTitle(), item.getFolder(), item.getOrder(), item.getUpdatedAt(), item.getCreatedAt());
            copy.setCreatedAt(item.getCreatedAt());
            copy.setUpdatedAt(item.getUpdatedAt());
            // 更新数据
            adapter.notifyItemRemoved(position);
            // 删除原项目
            repository.deletePage(item.getId());
            // 标记数据已变更
            DarkModeFlags.getInstance().setChanged(true);
            // The undo action asks the repository for the copy's index and reinserts it at its old
            // grid position only if that value is above zero and the fragment is still attached.
            UiUtils.showMessageWithAction(getActivity(), getString(ResourceIds.itemRemoved, item.getTitle()), getString(ResourceIds.undo), view -> {
                long insertPosition = repository.indexOfEntry(copy);
                if (insertPosition > 0 && !isDetached()) {
                    copy.setId((int) insertPosition);
                    items.add(position, copy);
                    adapter.notifyItemInserted(position);
                }
            });
        }
    }

    /**
     * 推送界面改变
     */
    public final void updateItem(HistoryItem value) {
        if (value != null) {
            int position = -1;
            // The search runs by id from the end, so with duplicate ids the last match is
            // replaced; an unknown id changes nothing.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (((HistoryItem) items.get(i)).getId() == value.getId()) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                items.set(position, value);
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * 更新数量
     */
    public final void updateSpanCount(int screenWidth) {
        // Nothing is done before onViewCreated has created the layout manager; itemBinder, read
        // below, is set before the first call.
        if (recyclerView == null || gridLayoutManager == null) {
            return;
        }
        /* 每一格的宽度：图片宽度+左右边距 */
        int minSpanWidth = itemBinder.getItemWidth() + ViewUtils.dpToPx(requireContext(), 18);
        /* 540dp 宽度内最多可显示的数量 */
        int maxScreenCount = ViewUtils.dpToPx(requireContext(), 540) / minSpanWidth;
        boolean alwaysFront = AppAccessor.getPreferences().getPanelOption().isEnabled();
        int normalCount = maxScreenCount;
        // This value is kept only if no count fits, which can happen only on a screen narrower
        // than one column, or than two columns with the option off.
        int assumeCount = Math.max(normalCount / 2, 1);
        // 从多到少找出能放下的数量，未开启时多预留一格
        for (; normalCount > 0; normalCount--) {
            // Counting down from 7 on a 1080 px screen with the option off: 8 × 222 = 1776 and
            // down to 5 × 222 = 1110 are too wide, and 4 × 222 = 888 fits, so 3 columns are used.
            if (screenWidth >= (normalCount + (alwaysFront ? 0 : 1)) * minSpanWidth) {
                assumeCount = normalCount;
                break;
            }
        }
        logging.Logger.d("calc count: %d, pass count: %d", assumeCount, viewModel.getPage());
        // The view model's page value acts as a lower bound on the count, so the grid can be wider
        // than the screen allows.
        int count = Math.max(assumeCount, viewModel.getPage());
        // Leftover width is split as side padding to centre the grid: (1080 − 3 × 222) / 2 = 207
        // px; when the count was raised past the fitting width the result is negative and the
        // padding is reset to 0.
        int paddingSize = (screenWidth - count * minSpanWidth) / 2;
        if (paddingSize > 0) {
            this.recyclerView.setPadding(paddingSize, 0, paddingSize, 0);
        } else {
            this.recyclerView.setPadding(0, 0, 0, 0);
        }
        gridLayoutManager.setSpanCount(count);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int oldOrientation = requireContext().getResources().getConfiguration().orientation;
        int newOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
        if (viewModel == null || recyclerView == null || gridLayoutManager == null) {
            return;
        }
        // The stored minimum is reset first so the new width alone decides the count and the grid
        // does not keep the old orientation's columns.
        viewModel.setPage(0);
        updateSpanCount(ViewUtils.dpToPx(requireContext(), newConfig.screenWidthDp));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = AppAccessor.getRepository();
        items = new ArrayList<>();
        if (getParentFragment() != null) {
            viewModel = new ViewModelProvider(getParentFragment()).get(SheetViewModel.class);
        }
    }
}

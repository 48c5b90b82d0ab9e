/*
 * Horizontal strip with two modes: a list of Pass entries shown by username, or, once one is
 * opened, that pass's username and masked password as two String rows. setPassList and
 * setPassDetail update the state, buildItems turns it into row objects, and submitList pushes them
 * into a MultiTypeAdapter that routes Pass rows to an inline binder and String rows to
 * MaskedStringDelegate. A button pinned to the end switches between an action icon and a close
 * icon. Its clicks and long presses, and row clicks, are reported to the PassListCallback when one
 * is set. Row width is capped at 120dp or 200dp, depending on the row count.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pass.Pass;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.ObjectUtils;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class PassListView extends FrameLayout {

    /**
     * Non-null while a pass is opened; it switches buildItems and the end button into detail mode.
     */
    public Pass passDetail;
    /**
     * Raw List of the current passes. It is kept while a detail is open, so closing the detail
     * shows the same passes again.
     */
    public final List passList = new ArrayList<>();
    /**
     * May stay null; each use in this view and in BackClickListener checks it first.
     */
    public PassListCallback callback;
    // 列表项的最大宽度（像素）
    public int cachedWidth = -1;
    public ImageView backView;
    public MultiTypeAdapter adapter;

    public PassListView(Context context) {
        this(context, null);
    }

    public PassListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * These static accessors are how BackClickListener, MaskedStringDelegate and the diff callback
     * read this view's state.
     */
    public static int getCachedWidth(PassListView view) {
        return view.cachedWidth;
    }

    public static MultiTypeAdapter getAdapter(PassListView view) {
        return view.adapter;
    }

    public static PassListCallback getCallback(PassListView view) {
        return view.callback;
    }

    public static Pass getPassDetail(PassListView view) {
        return view.passDetail;
    }

    /**
     * Detail mode yields exactly [username, password], so the password is always at position 1,
     * which MaskedStringDelegate masks and the copy listener flags. List mode yields a copy, so
     * later changes to passList do not alter the adapter's list.
     */
    public final List buildItems() {
        if (passDetail != null) {
            List items = new ArrayList<>();
            items.add(passDetail.getUsername());
            items.add(passDetail.getPassword());

            return items;
        }
        return new ArrayList<>(passList);
    }

    public final void initView() {
        // Sets cachedWidth to the 200dp cap for an empty list before any row is bound, replacing
        // the starting value of -1.
        updateColumnWidth(0);
        // The list is 72dp tall; with clipToPadding off, rows scroll through its 12dp padding
        // instead of being cut at it.
        RecyclerView listView = new ViewBuilder<>(
                new RecyclerView(getContext()),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 72)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12)
                .apply(view -> {
                    view.setClipToPadding(false);
                    view.setItemAnimator(new DefaultItemAnimator());

                    view.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                    view.addItemDecoration(new SpacingItemDecoration(ViewUtils.dpToPx(getContext(), 6),
                            ViewUtils.dpToPx(getContext(), 4)));
                    ViewStyles.disableOverScrollGlow(view);
                })
                .build();

        this.addView(listView);

        // The end button is a 48dp square. Because a FrameLayout stacks its children, it is drawn
        // over the list's end edge.
        backView = new ViewBuilder<>(new ImageView(getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWidth(TypedValue.COMPLEX_UNIT_DIP, 48)
                .setGravity(Gravity.END)
                .setHeight(TypedValue.COMPLEX_UNIT_DIP, 48)
                .setMargin(TypedValue.COMPLEX_UNIT_DIP, 5)
                .setMarginTop(TypedValue.COMPLEX_UNIT_DIP, 4)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 13)
                .setBackgroundRes(DrawableRes.selectableBackground)
                .apply(imageView -> {
                    ViewUtils.tintImages(ThemeDrawables.getHintColor(getContext()), imageView);
                    imageView.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.passAction,
                            ResourceIds.passActionIconKey));
                    imageView.setContentDescription(getContext().getString(ResourceIds.passActionDescription));
                    imageView.setOnClickListener(new BackClickListener(this));

                    // A long press always consumes the event, whether or not a callback is set.
                    imageView.setOnLongClickListener(v -> {
                        if (callback != null) callback.onLongPressed();
                        return true;
                    });
                })
                .build();
        this.addView(backView);
        // Starts empty; items arrive through submitList.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        // 绑定Pass类型
        ItemBinder passBinder = new ItemBinder() {

            public void bindPass(ItemViewHolder holder, Pass item) {
                bindClickable(holder, item);
                TextView textView = (TextView) holder.itemView;
                textView.setText(item.getUsername());
                textView.setMaxWidth(cachedWidth);
                TextViewUtils.applyDefaultTypeface(textView);
            }

            @Override
            public void bind(RecyclerView.ViewHolder holder, Object item) {
                bindPass((ItemViewHolder) holder, (Pass) item);
            }

            @Override
            public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
                TextView tv = new ViewBuilder<>(new TextView(context),
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT))
                        .setBackgroundRes(DrawableRes.selectableBackground)
                        .setPadding(TypedValue.COMPLEX_UNIT_DIP, 8)
                        .apply((view) -> {
                            ViewStyles.setSingleLineFading(view);
                            TextViewUtils.setTextSizePx(view, ThemeDrawables.getTitleSize(view.getContext()));
                            view.setGravity(Gravity.CENTER);
                            view.setLines(1);
                            view.setMaxLines(1);
                            view.setTypeface(Typeface.DEFAULT);
                            view.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
                        }).build();
                return new ItemViewHolder(tv);
            }
        };
        // Clicking a pass only reports it to the callback; this view opens a detail only when
        // setPassDetail is called.
        passBinder.setOnItemClickListener(((v, position, item) -> {
            if (callback != null) callback.onPassSelected((Pass) item);
        }));
        ItemBinder maskBinder = new MaskedStringDelegate(this);
        maskBinder.setOnItemClickListener(((v, position, item) -> {
            // Copies the row's plain text, not the asterisks, and passes true only for the
            // password row at position 1.
            UiUtils.copyText(getContext(), (String) item, position == 1,
                    getContext().getString(ResourceIds.copyMessage));
        }));
        // Rows are dispatched by class, so buildItems must produce only Pass or String objects.
        adapter.register(Pass.class, passBinder);
        adapter.register(String.class, maskBinder);
        listView.setAdapter(adapter);
    }

    public final void submitList(List items) {
        // 宽度变化时直接刷新整个列表
        if (updateColumnWidth(items.size())) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {// 计算差异并局部刷新
            // These methods read the old list from the adapter, which still holds it because
            // setItems runs only after calculateDiff.
            DiffUtil.Callback callback = new DiffUtil.Callback() {
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return items.get(newItemPosition)
                            .equals(PassListView.getAdapter(PassListView.this).getItems().get(oldItemPosition));
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    Object oldItem = PassListView.getAdapter(PassListView.this).getItems().get(oldItemPosition);
                    Object newItem = items.get(newItemPosition);
                    // A Pass never matches a String, so a switch between modes shows up as
                    // removals plus insertions.
                    if (oldItem.getClass() != newItem.getClass()) return false;
                    if (oldItem instanceof Pass) {
                        return ObjectUtils.equalsSafe(((Pass) oldItem).getId(), ((Pass) newItem).getId());
                    } else if (oldItem instanceof String) {//明文密码和用户名比较
                        // Any two strings count as the same item, so a changed username or
                        // password becomes a content change in the same row.
                        return true;
                    }
                    return false;
                }

                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public int getOldListSize() {
                    return PassListView.getAdapter(PassListView.this).getItemCount();
                }
            };
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
            // The new items must be set before dispatching, so that the adapter reports the new
            // count when the updates arrive.
            adapter.setItems(items);
            diffResult.dispatchUpdatesTo(adapter);
        }

    }

    /**
     * Returns whether the cap changed. The cap is 120dp with 3 or more rows and 200dp otherwise.
     * For example, 5 passes followed by 2 moves it to 200dp and returns true, while 2 followed by
     * 1 keeps 200dp and returns false.
     */
    public final boolean updateColumnWidth(int itemCount) {
        int futureWidth = itemCount >= 3 ? ViewUtils.dpToPx(getContext(), 120)
                : ViewUtils.dpToPx(getContext(), 200);
        if (futureWidth != cachedWidth) {
            cachedWidth = futureWidth;
            return true;
        }
        return false;
    }

    public void setCallback(PassListCallback callback) {
        this.callback = callback;
    }

    /**
     * A non-null pass swaps the end button to a close icon, and null restores the action icon. In
     * both cases the rows are rebuilt and submitted.
     */
    public void setPassDetail(Pass pass) {
        // 新旧详情都为空时无需更新
        if (pass == null && passDetail == null) return;
        this.passDetail = pass;
        if (pass != null) {
            backView.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.close,
                    ResourceIds.closeIconKey));
            backView.setContentDescription(getContext().getString(ResourceIds.closeDetailDescription));
        } else {
            backView.setImageDrawable(SkinDrawables.getDrawable(getContext(), DrawableRes.passAction,
                    ResourceIds.passActionIconKey));
            backView.setContentDescription(getContext().getString(ResourceIds.passActionDescription));
        }
        submitList(buildItems());
    }

    /**
     * Replaces the stored passes; null or empty data leaves the list empty.
     */
    public void setPassList(List<Pass> data) {
        passList.clear();
        if (data != null && !data.isEmpty()) passList.addAll(data);
        // An open detail is closed first, and that already submits the new pass list through
        // setPassDetail; the extra notifyDataSetChanged then rebinds every row.
        if (passDetail != null) {
            setPassDetail(null);
            adapter.notifyDataSetChanged();
        } else {
            submitList(buildItems());
        }
    }

    /**
     * Receives row selections, clear requests from the end button, and the end button's long
     * press.
     */
    public interface PassListCallback {
        void onPassSelected(Pass pass);

        void onClearRequested();

        void onLongPressed();
    }
}

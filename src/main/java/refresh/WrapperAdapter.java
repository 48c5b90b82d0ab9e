package refresh;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows a list adapter's rows, then, while more rows are being loaded or may follow (load state 0
 * or 1, as in RefreshHelper), one footer row with a progress circle. Row positions are the
 * wrapped adapter's, so its change notifications pass through unchanged.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int FOOTER_TYPE = Integer.MAX_VALUE;

    public final RecyclerView.Adapter adapter;
    public int loadState = 2;

    public WrapperAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    public boolean hasFooter() {
        return loadState != 2;
    }

    public void setLoadState(int state) {
        boolean hadFooter = hasFooter();
        loadState = state;
        if (hadFooter && !hasFooter()) {
            notifyItemRemoved(adapter.getItemCount());
        } else if (!hadFooter && hasFooter()) {
            notifyItemInserted(adapter.getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < adapter.getItemCount() ? adapter.getItemViewType(position) : FOOTER_TYPE;
    }

    @Override
    public long getItemId(int position) {
        return position < adapter.getItemCount() ? adapter.getItemId(position) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != FOOTER_TYPE) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        FrameLayout footer = new FrameLayout(parent.getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);
        footer.setPadding(padding, padding, padding, padding);
        int size = Math.round(24 * density);
        footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (position < adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != FOOTER_TYPE) {
            adapter.onViewRecycled(holder);
        }
    }
}

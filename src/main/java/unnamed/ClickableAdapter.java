/*
 * Base binder that gives each bound row click and long-click handlers and forwards events, with
 * the row's current position and its bound item, to listeners that can be replaced at any time.
 * The handlers read the listener fields when the event fires, so a newly set listener also applies
 * to rows that are already bound.
 */
package unnamed;

import binder.AdapterConfig;

import app.adapter.ItemBinder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ClickableAdapter extends ItemBinder {

    public AdapterConfig clickListener;

    public OnViewActionListener longClickListener;

    public ClickableAdapter() {
        this(null);
    }

    public ClickableAdapter(AdapterConfig clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickListener(AdapterConfig clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnViewActionListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void bindListeners(BaseViewHolder holder, Object item) {
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The position is read at click time instead of bind time, so moved rows report
                // where they are now; a holder that reports NO_POSITION has its click dropped.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                AdapterConfig listener = clickListener;
                if (listener != null) {
                    listener.onItemClick(view, position, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                OnViewActionListener listener = longClickListener;
                // The long click is consumed only if a listener exists and returns true; otherwise
                // false leaves the event unconsumed.
                return listener != null && listener.onAction(view, position, item);
            }
        });
    }
}

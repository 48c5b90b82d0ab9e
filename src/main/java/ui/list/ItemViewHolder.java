/*
 * Wraps one list row's root view and finds its children by id through a per-holder cache built on
 * first use, so rebinding the row skips repeated findViewById searches. Every setter resolves its
 * target through findView, changes one property and returns the holder, so binds can be chained.
 */
package ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
ViewHolder that caches looked-up child views
 */
public class ItemViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * Maps a view id to the child found under itemView; it stays null until the first findView
	 * call and then lives as long as the holder.
	 */
	public SparseArray viewCache = null;

	public ItemViewHolder(View itemView)
	{
		super(itemView);
	}

	public Context getContext()
	{
		return itemView.getContext();
	}

	public <T extends View> T findView(int viewId)
	{
		if (viewCache == null)
		{
			viewCache = new SparseArray();
		}

		// A cache miss, which also happens when an earlier lookup found nothing, falls back to
		// findViewById and stores the result, null included, so a missing id is searched again on
		// every call.
		View v = (View) viewCache.get(viewId);
		if (v == null)
		{
			v = itemView.findViewById(viewId);
			viewCache.put(viewId, v);
		}
		// The cast is unchecked here; a mismatched type fails with ClassCastException where the
		// caller assigns the result.
		return (T) v;
	}

	public ItemViewHolder setAlpha(int viewId, float alpha)
	{
		View targetView = findView(viewId);
		targetView.setAlpha(alpha);
		return this;
	}

	public ItemViewHolder setBackgroundColor(int viewId, int color)
	{
		View targetView = findView(viewId);
		targetView.setBackgroundColor(color);
		return this;
	}

	public ItemViewHolder setBackgroundResource(int viewId, int backgroundRes)
	{
		View targetView = findView(viewId);
		targetView.setBackgroundResource(backgroundRes);
		return this;
	}

	public ItemViewHolder setBackgroundDrawable(int viewId, Drawable drawable)
	{
		View targetView = findView(viewId);
		targetView.setBackground(drawable);
		return this;
	}

	public ItemViewHolder setChecked(int viewId, boolean checked)
	{
		Checkable targetView = (Checkable) findView(viewId);
		targetView.setChecked(checked);
		return this;
	}

	public ItemViewHolder setContentDescription(int viewId, CharSequence contentDescription)
	{
		View targetView = findView(viewId);
		targetView.setContentDescription(contentDescription);	
		return this;
	}

	public ItemViewHolder setImageDrawable(int viewId, Drawable drawable)
	{
		ImageView targetView = findView(viewId);
		targetView.setImageDrawable(drawable);
		return this;
	}

	public ItemViewHolder setImageResource(int viewId, int resId)
	{
		ImageView targetView = findView(viewId);
		targetView.setImageResource(resId);
		return this;
	}

	public ItemViewHolder setText(int viewId, CharSequence text)
	{
		TextView targetView = findView(viewId);
		targetView.setText(text);
		return this;
	}

	public ItemViewHolder setVisible(int viewId, boolean visible)
	{
		View targetView = findView(viewId);
		// GONE rather than INVISIBLE, so a hidden view takes no layout space.
		targetView.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}

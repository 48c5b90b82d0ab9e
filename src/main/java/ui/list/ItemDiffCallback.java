/*
 * Supplies DiffUtil with the sizes of two lists and treats an old and a new item as the same when
 * both, cast to String, are equal; matched items are always reported as having unchanged contents.
 */
package ui.list;

import java.util.List;

import androidx.recyclerview.widget.DiffUtil;

public class ItemDiffCallback  extends DiffUtil.Callback
{
	public final List oldItems, newItems;

	public ItemDiffCallback(List oldItems, List newItems)
	{
		this.oldItems = oldItems;
		this.newItems = newItems;
	}

	@Override
	public int getOldListSize()
	{
		return oldItems.size();
	}

	@Override
	public int getNewListSize()
	{
		return newItems.size();
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
	{
		return ((String)oldItems.get(oldItemPosition)).equals((String) newItems.get(newItemPosition));
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
	{
		return true;
	}

	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition)
	{
		return new Object();
	}
}

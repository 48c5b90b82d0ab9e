/*
 * Tells a list diff when two settings rows are the same entry and when their content matches.
 * FontSizeItem, ColorItem and ArticleItem each get their own rules, and other types fall back to
 * ItemDiffCallback. Items whose runtime classes differ never match in either check.
 */
package app.settings2;

import java.util.List;

import app.list.ItemDiffCallback;

import app.util.ObjectUtils;

public class DiffCallback extends ItemDiffCallback
{
    public DiffCallback(final List oldList, final List newList) {
        super(oldList, newList);
    }
    
    @Override
    public boolean areItemsTheSame(final int oldPosition, final int newPosition) {
        final Object oldItem = this.oldItems.get(oldPosition);
        final Object newItem = this.newItems.get(newPosition);
        // Comparing exact classes first guarantees that the casts of the new item below hold.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof FontSizeItem) {
            return ((FontSizeItem)oldItem).getProgress() == ((FontSizeItem)newItem).getProgress();
        }
        if (oldItem instanceof ColorItem) {
            return ((ColorItem)oldItem).getColorIndex() == ((ColorItem)newItem).getColorIndex();
        }
        // Article identity uses ArticleItem.equals, while areContentsTheSame compares only the
        // URLs.
        return oldItem instanceof ArticleItem ? ((ArticleItem)newItem).equals((ArticleItem)oldItem) : super.areItemsTheSame(oldPosition, newPosition);
    }
    
    @Override
    public boolean areContentsTheSame(final int oldPosition, final int newPosition) {
        final Object oldValue = this.oldItems.get(oldPosition);
        final Object newValue = this.newItems.get(newPosition);
        if (oldValue.getClass() != newValue.getClass()) {
            return false;
        }
        if (oldValue instanceof ArticleItem) {
            // Only the URL decides content equality, so a changed title alone does not count as a
            // content change here.
            return ObjectUtils.equalsSafe(((ArticleItem)oldValue).getUrl(), ((ArticleItem)newValue).getUrl());
        }
        if (oldValue instanceof FontSizeItem) {
            // For font size and colour rows, identity and content use the same value, so a changed
            // value reads as a different item.
            return ((FontSizeItem)oldValue).getProgress() == ((FontSizeItem)newValue).getProgress();
        }
        if (oldValue instanceof ColorItem) {
            return ((ColorItem)oldValue).getColorIndex() == ((ColorItem)newValue).getColorIndex();
        }
        return super.areContentsTheSame(oldPosition, newPosition);
    }
}

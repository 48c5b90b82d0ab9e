/*
 * Tells DiffUtil how an old list and a new list of bookmark rows differ. Two rows are the same
 * entry when they have the same class, the same kind (folder or item) and the same id. Their
 * contents are unchanged when title and position match and, for items, the URL matches too.
 * Elements of any other type fall back to equals for both checks.
 */
package app.bookmark2;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.util.ObjectUtils;

public class BookmarkDiffCallback extends DiffUtil.Callback
{

    public final List oldList;

    public final List newList;

    public BookmarkDiffCallback(List oldList, List newList)
    {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int i, int j)
    {
        Object newItem = newList.get(j);
        Object oldItem = oldList.get(i);
        if (oldItem.getClass() != newItem.getClass())
            return false;
        if ((oldItem instanceof BookmarkData))
        {
            // The URL is compared only for items, because folders skip it through the hasFolder
            // test. Position also counts, since the adapter displays it as a folder's item count,
            // so a changed count triggers a rebind.
            if (((BookmarkData) (oldItem)).hasFolder() == ((BookmarkData) (newItem)).hasFolder() && (((BookmarkData) (oldItem)).hasFolder() || ObjectUtils.equalsSafe(((BookmarkData) (oldItem)).getBookmarkItem().getUrl(), ((BookmarkData) (newItem)).getBookmarkItem().getUrl())) && ObjectUtils.equalsSafe(((BookmarkData) (oldItem)).getTitle(), ((BookmarkData) (newItem)).getTitle()))
                return ((BookmarkData) (oldItem)).getPosition() == ((BookmarkData) (newItem)).getPosition();
        } else
        {
            return oldItem.equals(newItem);
        }
        // Reached only when a BookmarkData pair differs in kind, URL or title.
        return false;
    }

    @Override
    public boolean areItemsTheSame(int i, int j)
    {
        Object newItem = newList.get(j);
        Object oldItem = oldList.get(i);
        if (oldItem.getClass() != newItem.getClass())
            return false;
        if ((oldItem instanceof BookmarkData))
        {
            // Matching ids alone are not enough: a folder and an item that share an id count as
            // different entries.
            return ((BookmarkData) (oldItem)).hasFolder() == ((BookmarkData) (newItem)).hasFolder() && ObjectUtils.equalsSafe(((BookmarkData) (oldItem)).getId(), ((BookmarkData) (newItem)).getId());
        } else
        {
            return oldItem.equals(newItem);
        }
    }

    @Override
    public int getNewListSize()
    {
        return newList.size();
    }

    @Override
    public int getOldListSize()
    {
        return oldList.size();
    }
}

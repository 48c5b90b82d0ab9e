package app.bookmark2;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.util.ObjectUtils;

/**
 * Compares oldList at index i with newList at index j. Elements of different classes never match;
 * non-bookmark elements fall back to equals.
 */
public class BookmarkDiffCallback extends DiffUtil.Callback
{

    public final List oldList;

    public final List newList;

    public BookmarkDiffCallback(List list, List list1)
    {
        oldList = list;
        newList = list1;
    }

    @Override
    public boolean areContentsTheSame(int i, int j)
    {
        List list = oldList;
        Object obj = newList.get(j);
        Object obj1 = list.get(i);
        if (obj1.getClass() != obj.getClass())
            return false;
        if ((obj1 instanceof BookmarkData))
        {
            obj1 = (BookmarkData)obj1;
            obj = (BookmarkData)obj;
            // Matches only if both are folders or both are items, with the same title and the same
            // position. URLs are compared for items only.
            if (((BookmarkData) (obj1)).hasFolder() == ((BookmarkData) (obj)).hasFolder() && (((BookmarkData) (obj1)).hasFolder() || ObjectUtils.equalsSafe(((BookmarkData) (obj1)).getBookmarkItem().getUrl(), ((BookmarkData) (obj)).getBookmarkItem().getUrl())) && ObjectUtils.equalsSafe(((BookmarkData) (obj1)).getTitle(), ((BookmarkData) (obj)).getTitle()))
                return ((BookmarkData) (obj1)).getPosition() == ((BookmarkData) (obj)).getPosition();
        } else
        {
            return obj1.equals(obj);
        }
        return false;
    }

    @Override
    public boolean areItemsTheSame(int i, int j)
    {
        List list = oldList;
        Object obj = newList.get(j);
        Object obj1 = list.get(i);
        if (obj1.getClass() != obj.getClass())
            return false;
        if ((obj1 instanceof BookmarkData))
        {
            // Matches on kind and id alone, ignoring title, URL and position.
            return ((BookmarkData) (obj1)).hasFolder() == ((BookmarkData) (obj)).hasFolder() && ObjectUtils.equalsSafe(((BookmarkData) (obj1)).getId(), ((BookmarkData) (obj)).getId());
        } else
        {
            return obj1.equals(obj);
        }
    }

    @Override
    public int getNewListSize()
    {
        // d gives the new list's size, e the old list's.
        return newList.size();
    }

    @Override
    public int getOldListSize()
    {
        return oldList.size();
    }
}

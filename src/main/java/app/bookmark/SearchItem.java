/*
 * A FolderNode with an added active flag that picks the expanded or collapsed icon; equals and
 * hashCode include the flag, so two nodes that differ only in it are unequal.
 */
package app.bookmark;

import app.bookmark.edit.FolderNode;
import app.bookmark3.BookmarkFolder;

public final class SearchItem extends FolderNode {
	public final boolean active;
	
	public SearchItem(BookmarkFolder folder, int depth, boolean selected, boolean active) {
		super(folder, depth, selected);
		this.active = active;
	}
	
	public boolean isActive() {
		return active;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		return active == ((SearchItem) o).active;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (active ? 1 : 0);
		return result;
	}
}

/*
 * Pairs a list of items with the index of the page they belong to. The list may be null, and
 * isEmpty treats a null list and an empty list the same.
 */
package unnamed;

import java.util.List;

public class PagedItems {

	public List items;
	public int pageIndex;

	public PagedItems(List items, int pageIndex) {
		this.items = items;
		this.pageIndex = pageIndex;
	}

	public PagedItems() {
		this(null, 0);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public List getItems() {
		return items;
	}

	public boolean isEmpty() {
		// Null-safe, so a default-constructed instance reports empty instead of throwing.
		return items == null || items.isEmpty();
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}

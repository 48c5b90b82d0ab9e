/*
 * Holds one bookmark entry: id, url, title, the id of its containing folder, sort order, and
 * creation and update times, as read and written through the repository and store. Equality and
 * hashing both cover all seven fields, so equal items always share a hash code.
 */
package app.bookmark3;

import com.valmeno.support.utils.StringUtils;

import app.util.ObjectUtils;

public class BookmarkItem {

	public String id;
	public String url;
	public String title;
	/**
	 * Empty string by default, the same id the repository treats as the root scope, so an item
	 * built without arguments is filed under the root scope id.
	 */
	public String folderId = "";
	public int order;
	public long createdAt;
	public long updatedAt;

	public BookmarkItem() {
	}

	public BookmarkItem(String id, String url, String title, String folderId, int order, long createdAt, long updatedAt) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.folderId = folderId;
		this.order = order;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getId() {
		return id;
	}

	public int getOrder() {
		return order;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BookmarkItem that = (BookmarkItem) o;
		// Two items that differ in any one field, including a timestamp, compare unequal.
		return order == that.order && createdAt == that.createdAt && updatedAt == that.updatedAt
				&& ObjectUtils.equalsSafe(id, that.id)
				&& ObjectUtils.equalsSafe(url, that.url)
				&& ObjectUtils.equalsSafe(title, that.title)
				&& ObjectUtils.equalsSafe(folderId, that.folderId);
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashAll(id, url, title, folderId,  order, createdAt, updatedAt);
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTitle(String title) {
		// Titles set here pass through StringUtils.normalizeWhitespace; the constructor and the
		// public field store them as given.
		this.title = StringUtils.normalizeWhitespace(title);
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "BookmarkItem{" +
				"id='" + id + '\'' +
				", url='" + url + '\'' +
				", title='" + title + '\'' +
				", folderId='" + folderId + '\'' +
				", order=" + order +
				", createdAt=" + createdAt +
				", updatedAt=" + updatedAt +
				'}';
	}

	

}

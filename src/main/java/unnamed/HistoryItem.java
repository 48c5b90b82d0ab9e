/*
 * Mutable record of one stored page entry: id, url, title, folder, order, and creation and update
 * times. The shorter constructors and both factories all lead to the seven-argument constructor,
 * which leaves unset fields at id 0, order -1, null strings and zero times. The url and title
 * getters turn null into an empty string, but toString, equals and hashCode use the raw fields. So
 * an item with a null title and one with an empty title read the same yet are not equal.
 */
package unnamed;

public class HistoryItem {
    public int id;
    public String url, title, folder;
    public int order;
    public long createdAt, updatedAt;

    /**
     * The arguments come as updatedAt then createdAt, the reverse of the field order, so callers
     * must pass the update time first.
     */
    public HistoryItem(int id, String url, String title, String folder, int order, long updatedAt, long createdAt) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.folder = folder;
        this.order = order;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public HistoryItem() {
        this(null, null);
    }

    public HistoryItem(String url, String title) {
        this(url, title, null);
    }

    public HistoryItem(String url, String title, String folder) {
        this(url, title, folder, -1, 0, 0);
    }

    /**
     * Always gives id 0.
     */
    public HistoryItem(String url, String title, String folder, int order, long updatedAt, long createdAt) {
        this(0, url, title, folder, order, updatedAt, createdAt);
    }
    /**
     * Starts from the no-argument constructor, so folder stays null, order stays -1 and both times
     * stay 0.
     */
    public static HistoryItem createBasic(int id, String url, String title) {
        HistoryItem user = new HistoryItem();

        user.setId(id);
        user.setUrl(url);
        user.setTitle(title);

        return user;
    }

    /**
     * Only updatedAt receives time; createdAt stays 0.
     */
    public static HistoryItem createTimed(int id, String url, String title, long time) {
        HistoryItem user = new HistoryItem();

        user.setId(id);
        user.setUrl(url);
        user.setTitle(title);
        user.setUpdatedAt(time);

        return user;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getFolder() {
        return folder;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        if(title == null)
            return "";

        return title;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUrl() {
        if(url == null)
            return "";

        return url;
    }

    /**
     * Reads the raw field, so a null url and an empty one both count as empty, which matches what
     * getUrl returns.
     */
    public boolean isUrlEmpty() {
        return url == null || url.isEmpty();
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HistoryItem{id=" + this.id + ", url='" + this.url + "', title='" + this.title + "', folder='" + this.folder + "', order=" + this.order + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + '}';
    }


    /**
     * Requires exactly the same class, so a subclass instance never equals a HistoryItem.
     * Primitive fields are compared first and strings null-safely, with folder last; the folder
     * comparison decides the result.
     */
    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj != null && getClass() == obj.getClass()) {
            HistoryItem that = (HistoryItem) obj;
			if (this.id != that.id) {
                return false;
            }
			if (this.order != that.order) {
                return false;
            }
			if (this.createdAt != that.createdAt) {
                return false;
            }
			if (this.updatedAt != that.updatedAt) {
                return false;
            }
			if (this.url != null) {
                if (!this.url.equals(that.url)) {
                    return false;
                }
            } else if (that.url != null) {
                return false;
            }
			if (this.title != null) {
                if (!this.title.equals(that.title)) {
                    return false;
                }
            } else if (that.title != null) {
                return false;
            }

			if (this.folder != null) {
                return this.folder.equals(that.folder);
            }
			if (that.folder == null) {
                return true;
            }
		}

		return false;
	}
    @Override
    public int hashCode() {
        int result = this.id;
        result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.folder != null ? this.folder.hashCode() : 0);
        result = 31 * result + this.order;
        result = 31 * result + (int) (this.createdAt ^ (this.createdAt >>> 32));
        result = 31 * result + (int) (this.updatedAt ^ (this.updatedAt >>> 32));
        return result;
    }
}

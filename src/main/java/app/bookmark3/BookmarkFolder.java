/*
 * Holds one bookmark folder record: id, title, parent folder id, sort order, and creation and
 * update times. Its factories stamp both times with the current time in seconds. The repository
 * caches folders by id and links children to parents by comparing parentFolderId with a folder's
 * id, treating the empty string id as the root scope. Equality and hashing cover all six fields,
 * so two records that differ only in a timestamp are unequal.
 */
package app.bookmark3;

import com.valmeno.support.utils.StringUtils;

import java.util.UUID;

import app.util.ObjectUtils;

public class BookmarkFolder {
    /**
     * Shared sentinel with an empty id, null title, empty parent, and zero order and times.
     * empty() returns this same instance, which the repository passes to BookmarkHtmlConverter
     * when remapping folders.
     */
    public static final BookmarkFolder EMPTY = new BookmarkFolder("", null, "", 0, 0L, 0L);

    public String id;
    public String title;
    /**
     * Defaults to the empty string, so a folder built with the no-argument constructor sits at the
     * root scope unless a parent is set.
     */
    public String parentFolderId = "";
    public int order;
    public long createdAt;
    public long updatedAt;

    public BookmarkFolder() {
    }

    public static boolean isEmptyId(String id){
        // Only the exact empty string counts; null gives false.
        return "".equals(id);
    }
    
    public BookmarkFolder(String id, String title, String parentId, int order, long createdAt,long updatedAt) {
        this.id = id;
        this.title = title;
        this.parentFolderId = parentId;
        this.order = order;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public static BookmarkFolder createWithTitle(String title) {
        return createWithId(UUID.randomUUID().toString(),title);
    }

    public static BookmarkFolder createWithId(String id, String title) {
        return create(id,title,"");
    }

    public static BookmarkFolder create(String id, String title, String parentId) {
        // Whole seconds since the epoch: for example 5,999 ms divides to 5, and both createdAt and
        // updatedAt get that value, with order 0.
        long nowTs = System.currentTimeMillis() / 1000L;
        return new BookmarkFolder(id, title, parentId, 0, nowTs,nowTs);
    }

    public static BookmarkFolder copyOf(BookmarkFolder folder) {
        // A null source yields null instead of throwing; otherwise the six fields are copied into
        // a new instance.
        if(folder == null)return null;
        return new BookmarkFolder(folder.getId(), folder.getTitle(), folder.getParentFolderId(), folder.getOrder(), folder.getCreatedAt(),folder.getUpdatedAt());
    }

	public static BookmarkFolder empty() {
		return EMPTY;
	}

    public long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public String getTitle() {
        return title;
    }
    
    public long getUpdatedAt(){
        return updatedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookmarkFolder that = (BookmarkFolder) o;
        return order == that.order && createdAt == that.createdAt && updatedAt == that.updatedAt
                && ObjectUtils.equalsSafe(id, that.id)
                && ObjectUtils.equalsSafe(title, that.title)
                && ObjectUtils.equalsSafe(parentFolderId, that.parentFolderId);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(id, title, parentFolderId, order, createdAt,updatedAt);
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setTitle(String title) {
        // Unlike the constructor and the public field, this setter stores the title after
        // StringUtils.normalizeWhitespace, so the stored text can differ from what was passed in.
        this.title = StringUtils.normalizeWhitespace(title);
    }

    public void setUpdatedAt(long updatedAt){
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "BookmarkFolder{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", parentFolderId='" + parentFolderId + '\'' +
                ", order=" + order +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }

}

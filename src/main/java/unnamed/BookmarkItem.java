/*
 * A mutable bookmark record holding an id, URL, title, folder id, sort order and two long
 * timestamps. Equality, hashing and the string form all use the same seven fields.
 */
package unnamed;

import java.util.Objects;

public class BookmarkItem {
   public String id;
   public String url;
   public String title;
   public String folderId;
   public int order;
   public long createdAt;
   public long updatedAt;

   public BookmarkItem(String id, String url, String title, String folderId, int order, long createdAt, long updatedAt) {
      this.id = id;
      this.url = url;
      this.title = title;
      this.folderId = folderId;
      this.order = order;
      this.createdAt = createdAt;
      this.updatedAt = updatedAt;
   }

   /**
    * folderId starts as an empty string rather than null. The other strings stay null and the
    * numbers stay zero.
    */
   public BookmarkItem() {
      this.folderId = "";
   }

   public String getId() {
      return this.id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getUrl() {
      return this.url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getTitle() {
      return this.title;
   }

   /**
    * Titles set here pass through StringUtils.normalizeTitle, but the full constructor stores its
    * title unchanged, so the two routes can produce different titles from the same input.
    */
   public void setTitle(String title) {
      this.title = StringUtils.normalizeTitle(title);
   }

   public String getFolderId() {
      return this.folderId;
   }

   public void setFolderId(String folderId) {
      this.folderId = folderId;
   }

   public int getOrder() {
      return this.order;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public long getCreatedAt() {
      return this.createdAt;
   }

   public void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
   }

   public long getUpdatedAt() {
      return this.updatedAt;
   }

   public void setUpdatedAt(long updatedAt) {
      this.updatedAt = updatedAt;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         BookmarkItem that = (BookmarkItem)o;
         return this.order == that.order && this.createdAt == that.createdAt && this.updatedAt == that.updatedAt && Objects.equals(this.id, that.id) && Objects.equals(this.url, that.url) && Objects.equals(this.title, that.title) && Objects.equals(this.folderId, that.folderId);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.id, this.url, this.title, this.folderId, this.order, this.createdAt, this.updatedAt);
   }

   @Override
   public String toString() {
      return "BookmarkItem{id='" + this.id + "', url='" + this.url + "', title='" + this.title + "', folderId='" + this.folderId + "', order=" + this.order + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + "}";
   }
}

/*
 * Holds one history or saved-link entry: an id, URL, title, folder, ordering position and two
 * timestamps. Every constructor funnels into the seven-argument one. Fields left unset default to
 * id 0, a null folder, order -1 and both timestamps 0, and the static factories start from these
 * defaults. getUrl and getTitle present nulls as "", while equals, hashCode and toString use the
 * raw fields.
 */
package app.model;

public class HistoryItem {

  private int id;
  private String url;
  private String title;
  private String folder;
  private int order;

  private long createdAt;
  private long updatedAt;

  public HistoryItem() {
    // Null URL and title; the chain below supplies order -1 and zero timestamps.
    this(null, null);
  }

  public static HistoryItem create(int itemId, String itemUrl, String itemTitle) {
    HistoryItem instance = new HistoryItem();
    instance.setId(itemId);
    instance.setUrl(itemUrl);
    instance.setTitle(itemTitle);
    return instance;
  }

  /**
   * Sets only updatedAt; createdAt stays 0.
   */
  public static HistoryItem createTimed(int itemId, String itemUrl, String itemTitle, long itemAt) {
    HistoryItem instance = new HistoryItem();
    instance.setId(itemId);
    instance.setUrl(itemUrl);
    instance.setTitle(itemTitle);
    instance.setUpdatedAt(itemAt);
    return instance;
  }

  public HistoryItem(String itemUrl, String itemTitle) {
    this(itemUrl, itemTitle, null);
  }

  public HistoryItem(String itemUrl, String itemTitle, String dirName) {
    this(itemUrl, itemTitle, dirName, -1, 0, 0);
  }

  public HistoryItem(
      String itemUrl,
      String itemTitle,
      String dirName,
      int position,
      long itemUpdatedAt,
      long itemCreatedAt) {
    // The parameter order is updatedAt, then createdAt, the reverse of the field order.
    this(0, itemUrl, itemTitle, dirName, position, itemUpdatedAt, itemCreatedAt);
  }

  public HistoryItem(
      int itemId,
      String itemUrl,
      String itemTitle,
      String dirName,
      int position,
      long itemUpdatedAt,
      long itemCreatedAt) {
    this.id = itemId;
    this.url = itemUrl;
    this.title = itemTitle;
    this.folder = dirName;
    this.order = position;
    // Assigned by name, so the two timestamp parameters must be passed in updated-then-created
    // order.
    this.createdAt = itemCreatedAt;
    this.updatedAt = itemUpdatedAt;
  }

  public long getCreatedAt() {
    return this.createdAt;
  }

  public String getFolder() {
    return this.folder;
  }

  public int getId() {
    return id;
  }

  public int getOrder() {
    return this.order;
  }

  public String getTitle() {
    // Callers never receive a null title.
    return title == null ? "" : title;
  }

  public long getUpdatedAt() {
    return this.updatedAt;
  }

  public void setCreatedAt(long itemAt) {
    this.createdAt = itemAt;
  }

  public void setFolder(String dirName) {
    this.folder = dirName;
  }

  public void setId(int value) {
    this.id = value;
  }

  public void setOrder(int position) {
    this.order = position;
  }

  public void setTitle(String value) {
    this.title = value;
  }

  public void setUpdatedAt(long itemAt) {
    this.updatedAt = itemAt;
  }

  public String getUrl() {
    return url == null ? "" : url;
  }

  public void setUrl(String value) {
    this.url = value;
  }

  /**
   * Reads the raw field, so both null and "" count as empty, consistent with getUrl returning ""
   * for null.
   */
  public boolean isUrlEmpty() {
    return url == null || url.isEmpty();
  }

  @Override
  public String toString() {
    return "HistoryItem{id="
        + id
        + ", url='"
        + url
        + '\''
        + ", title='"
        + title
        + '\''
        + ", folder='"
        + folder
        + '\''
        + ", order="
        + order
        + ", createdAt="
        + createdAt
        + ", updatedAt="
        + updatedAt
        + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    HistoryItem that = (HistoryItem) o;

    if (id != that.id) return false;
    if (order != that.order) return false;
    if (createdAt != that.createdAt) return false;
    if (updatedAt != that.updatedAt) return false;
    // Null-safe comparison: two nulls match, but null and "" differ even though the getters show
    // both as "".
    if (url != null ? !url.equals(that.url) : that.url != null) return false;
    if (title != null ? !title.equals(that.title) : that.title != null) return false;
    return folder != null ? folder.equals(that.folder) : that.folder == null;
  }

  @Override
  public int hashCode() {
    // Combines the same seven fields that equals compares, so equal items hash alike.
    int result = id;
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (folder != null ? folder.hashCode() : 0);
    result = 31 * result + order;
    // Folds each long into an int by XOR of its high and low 32 bits, the same scheme as
    // Long.hashCode.
    result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
    result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
    return result;
  }
}

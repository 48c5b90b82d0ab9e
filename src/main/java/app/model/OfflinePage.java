/*
 * Describes a locally saved page by its file Uri, with a name, MIME type and timestamps. The
 * constructors set only the Uri, name, MIME type and lastModified. addedAt and size start at 0
 * until their setters run.
 */
package app.model;

import android.net.Uri;

public class OfflinePage {

  private Uri fileUri;
  private String name;
  private String mimeType;
  private long lastModified;
  private long addedAt;
  private long size;

  public OfflinePage(Uri itemFileUri) {
    // Name and MIME type stay null, and lastModified is 0.
    this(itemFileUri, null, null, 0L);
  }

  public OfflinePage(Uri itemFileUri, String itemName, String itemMimeType, long itemAt) {
    this.fileUri = itemFileUri;
    this.name = itemName;
    this.mimeType = itemMimeType;
    this.lastModified = itemAt;
  }

  public boolean isPdf() {
    // Exact, case-sensitive match; a null MIME type gives false.
    return "application/pdf".equals(mimeType);
  }

  public Uri getFileUri() {
    return fileUri;
  }

  public long getLastModified() {
    return lastModified;
  }

  public void setLastModified(long itemAt) {
    this.lastModified = itemAt;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String value) {
    this.mimeType = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public long getAddedAt() {
    return addedAt;
  }

  public void setAddedAt(long itemAt) {
    this.addedAt = itemAt;
  }

  public String getFileUriString() {
    // Requires a non-null fileUri, because toString is called on it directly.
    return this.fileUri.toString();
  }

  @Override
  public String toString() {
    return "OfflinePage{fileUri="
        + fileUri
        + ", name='"
        + name
        + '\''
        + ", mimeType='"
        + mimeType
        + '\''
        + ", lastModified="
        + lastModified
        + '}';
  }
}

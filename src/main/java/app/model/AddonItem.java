/*
 * Describes an add-on entry: two ids, display text, a URL field that may hold several
 * comma-separated addresses, a code body and a bit flag. fromJson fills an item only when both url
 * and code are present and non-null. Otherwise it returns a blank item, which isIncomplete reports
 * as incomplete. Every call to setUrl rebuilds the derived urlList, so the two fields stay in
 * step.
 */
package app.model;

import com.valmeno.support.utils.StringUtils;

import org.json.JSONObject;

public class AddonItem {

  /**
   * Starts at 0 and is set from JSON when present; id is not touched by fromJson.
   */
  private int oid = 0;
  private int id;

  private String name;
  private String author;
  private String url;
  private String info;
  private String code;
  private String[] urlList;

  private int flag;

  public AddonItem() {
    this.flag = 0;
    this.urlList = new String[0];
  }

  public static AddonItem fromJson(JSONObject json) {

    final AddonItem item = new AddonItem();
    if (json != null) {
      // isNull is true for a missing key or a JSON null. If either required key fails, no field at
      // all is copied.
      if (!(json.isNull("url") || json.isNull("code"))) {
        item.setUrl(json.optString("url"));
        item.setCode(json.optString("code"));
        // Optional keys are written only when present, so absent ones keep their defaults: oid 0,
        // flag 0 and null text.
        if (!json.isNull("oid")) {
          item.setOid(json.optInt("oid"));
        }
        if (!json.isNull("name")) {
          item.setName(json.optString("name"));
        }
        if (!json.isNull("author")) {
          item.setAuthor(json.optString("author"));
        }
        if (!json.isNull("info")) {
          item.setInfo(json.optString("info"));
        }
        if (!json.isNull("flag")) {
          item.setFlag(json.optInt("flag", 0));
        }
      }
    }

    return item;
  }

  /**
   * Tests only the lowest bit: flag 3 gives true, flag 2 gives false.
   */
  public boolean isFlagged() {
    return (flag & 1) == 1;
  }

  public boolean isComplete() {
    return !isIncomplete();
  }

  /**
   * A url or code that is present but empty also counts as incomplete.
   */
  public boolean isIncomplete() {
    return url == null
        || url.isEmpty()
        || code == null
        || code.isEmpty();
  }

  public int getOid() {
    return this.oid;
  }

  public void setOid(int value) {
    this.oid = value;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int value) {
    this.id = value;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getAuthor() {
    return this.author;
  }

  public void setAuthor(String value) {
    this.author = value;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String value) {
    this.url = value;
    // A null or empty value yields an empty array rather than null, keeping urlList non-null.
    setUrlList((value == null || value.isEmpty()) ? new String[0]
            : StringUtils.splitTrim(value, ',').toArray(new String[0]));
  }

  public String getInfo() {
    return this.info;
  }

  public void setInfo(String value) {
    this.info = value;
  }

  public String getCode() {
    return this.code;
  }

  public void setCode(String value) {
    this.code = value;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public String[] getUrlList() {
    return urlList;
  }

  private void setUrlList(String[] urls) {
    this.urlList = urls;
  }

  public void setFlag(int value) {
    this.flag = value;
  }

  @Override
  public String toString() {
    return "AddonItem{id="
        + id
        + ", oid="
        + oid
        + ", name='"
        + name
        + '\''
        + ", author='"
        + author
        + '\''
        + ", url='"
        + url
        + '\''
        + ", info='"
        + info
        + '\''
        + ", code='"
        + code
        + '\''
        + ", flag="
        + flag
        + '}';
  }
}

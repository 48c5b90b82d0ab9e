/*
 * Wraps a URL with its parsed host span and a set of option bits: bit 1 marks the URL and bit 2
 * flags it as special. Bits are only ever ORed in, never cleared.
 */
package app.model;

import app.bookmarks2.UrlHelper;

import java.util.Locale;

public class UrlInfo {
  private String url;
  private long parsedAt;
  private int options;
  private int[] hostRange;

  public UrlInfo(String itemUrl, boolean marked, boolean special) {
    parsedAt = 0L;
    options = 0;
    hostRange = null;
    setUrl(itemUrl);
    setMarked(marked);
    if (special) {
      options |= 2;
    }
  }

  public long getParsedAt() {
    return parsedAt;
  }

  /**
   * An absent, short, reversed or negative range gives ""; otherwise the host text is returned
   * lowercased under Locale.ROOT.
   */
  public String getHost() {
    return hostRange == null
            || hostRange.length < 2
            || hostRange[1] < hostRange[0]
            || hostRange[0] < 0 ? "" : url.substring(hostRange[0], hostRange[1])
                    .toLowerCase(Locale.ROOT);
  }

  public String getUrl() {
    return url;
  }

  public boolean isMarked() {
    return (options & 1) == 1;
  }

  public boolean isSpecial() {
    return (options & 2) == 2;
  }

  private void setMarked(boolean value) {
    options |= (value ? 1 : 0);
  }

  public void setUrl(String itemUrl) {
    url = itemUrl;
    hostRange = UrlHelper.INSTANCE.findHostRange(itemUrl);
    parsedAt = System.currentTimeMillis();
    // A host with a generic top-level domain also sets the special bit. parsedAt records when this
    // parse ran.
    options |= (UrlHelper.INSTANCE.isGenericTld(getHost()) ? 2 : 0);
  }
}

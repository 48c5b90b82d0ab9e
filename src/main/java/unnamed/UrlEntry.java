/*
 * Holds a URL with its host span, creation time and a flag mask. setUrl finds the host range,
 * stamps the current time and sets bit 0x2 for a known short-code host. The constructor then adds
 * bit 0x1 for trusted and 0x2 for secure. Bits are only ever set, never cleared.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import java.util.Locale;

public class UrlEntry {

    public String url;
    public int flags = 0x0; // bitmask: 0x1 - trusted; 0x2 - shortcode[+secure]
    public int[] range = null;
    public long timestamp = 0L;

    public UrlEntry(String anUrl, boolean trusted, boolean secure) {
        this.setUrl(anUrl);
        this.setTrusted(trusted);
        if (secure) {
            flags |= 0x2;
        }
    }

    public long getTimestamp() { return timestamp; }

    public String getHost() {
        // Gives an empty string when the range is missing, has fewer than two entries or is
        // reversed. Otherwise it returns the host substring in lower case using the root locale.
        return range != null && range.length >= 2
                && range[1] >= range[0] && range[0] >= 0
                ? url.substring(range[0], range[1]).toLowerCase(Locale.ROOT)
                : "";
    }

    public String getUrl() { return url; }

    public boolean isTrusted() { return (flags & 0x1) == 0x1; }

    public boolean isSecure() { return (flags & 0x2) == 0x2; }

    public final void setTrusted(boolean trusted) {
        // Passing false leaves an existing trusted bit set.
        flags |= trusted ? 0x1 : 0x0;
    }

    public void setUrl(String anUrl) {
        this.url = anUrl;
        this.range = UrlHelper.INSTANCE.findHostRange(anUrl);
        this.timestamp = System.currentTimeMillis();
        // getHost reads range, so the range must be computed before this check.
        this.flags |= UrlHelper.INSTANCE.isGenericTld(getHost()) ? 0x2 : 0x0;
    }

}

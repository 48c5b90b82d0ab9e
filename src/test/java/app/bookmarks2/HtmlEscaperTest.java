package app.bookmarks2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlEscaperTest {

    // Text put into generated pages is escaped, and entities read back decode once each.
    @Test
    public void escapedTextDecodesBackOnce() {
        String text = "<a href=\"x\">'Tom & Jerry'</a>";
        String escaped = HtmlEscaper.INSTANCE.escapeHtml(text);
        assertEquals("&lt;a href=&quot;x&quot;&gt;&#039;Tom &amp; Jerry&#039;&lt;/a&gt;", escaped);
        assertEquals(text, HtmlEscaper.INSTANCE.unescapeHtml(escaped));
        assertEquals("&lt; \uD83D\uDE00 &bogus;", HtmlEscaper.INSTANCE.unescapeHtml("&amp;lt; &#x1F600; &bogus;"));
    }
}

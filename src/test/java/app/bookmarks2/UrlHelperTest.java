package app.bookmarks2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlHelperTest {

    // What the address bar loads: a URL as typed (host in punycode; http for a host without a
    // dot), or the search template filled with the encoded words when the text is no URL.
    @Test
    public void typedTextBecomesUrlOrSearch() {
        String search = "https://s.example/search?q=%s";
        assertEquals("https://example.com/x", UrlHelper.INSTANCE.sanitizeUrl("  https://example.com/x ", search));
        assertEquals("https://xn--bcher-kva.example/", UrlHelper.INSTANCE.sanitizeUrl("https://bücher.example/", search));
        assertEquals("https://s.example/search?q=hello%20world", UrlHelper.INSTANCE.sanitizeUrl("hello world", search));
        assertEquals("http://localhost:8080/x", UrlHelper.INSTANCE.sanitizeUrl("localhost:8080/x", search));
    }

    // A character outside the BMP is one code point in punycode, not two surrogates.
    @Test
    public void emojiHostIsEncodedByCodePoint() {
        assertEquals("https://xn--e28h.example/", UrlHelper.INSTANCE.sanitizeUrl("https://\uD83D\uDE00.example/", "https://s.example/search?q=%s"));
    }

    // Site settings key on the registrable domain: two labels under a common TLD, three
    // otherwise and under github.io; the port is not part of it.
    @Test
    public void registrableDomainKeepsTheSiteLabels() {
        assertEquals("example.com", UrlHelper.INSTANCE.getRegistrableDomain("https://a.b.example.com:8080/x"));
        assertEquals("bbc.co.uk", UrlHelper.INSTANCE.getRegistrableDomain("https://www.bbc.co.uk/news"));
        assertEquals("user.github.io", UrlHelper.INSTANCE.getRegistrableDomain("https://x.user.github.io/"));
        assertEquals("hello world", UrlHelper.INSTANCE.getQueryParam("https://s.example/?a=1&q=hello%20world#f", "q=", true));
        assertEquals("https://fastly.jsdelivr.net/gh/user/repo@main/a.js",
                UrlHelper.INSTANCE.toJsdelivrUrl("https://raw.githubusercontent.com/user/repo/main/a.js"));
    }

    // The host ends where the path, query or fragment starts, even with no path after it.
    @Test
    public void hostEndsBeforeQueryOrFragment() {
        assertEquals("example.com", UrlHelper.INSTANCE.getHostname("https://example.com?q=a.b"));
        assertEquals("example.com:8080", UrlHelper.INSTANCE.getAuthority("https://example.com:8080#top"));
        assertEquals("example.com", UrlHelper.INSTANCE.getRegistrableDomain("https://www.example.com?q=1"));
    }
}

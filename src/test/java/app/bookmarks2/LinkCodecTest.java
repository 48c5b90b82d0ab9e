package app.bookmarks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinkCodecTest {

    // Favorites and history backups write one line per link and read each back; a line of the
    // other kind or a broken line is skipped, and backup file names stay inside their folder.
    @Test
    public void backupLinesReadBackByKind() {
        String favorite = LinkCodec.INSTANCE.encodeOrderedLink("https://a.example/?q=\"1\"", "A\nB", 3);
        OrderedLink ordered = LinkCodec.INSTANCE.parseOrderedLink(favorite);
        assertEquals("https://a.example/?q=\"1\"", ordered.getUrl());
        assertEquals("A\nB", ordered.getTitle());
        assertEquals(3, ordered.getOrder());

        TimedLink timed = LinkCodec.INSTANCE.parseTimedLink(LinkCodec.INSTANCE.encodeTimedLink("https://b.example/", "B", 1700000000123L));
        assertEquals(1700000000123L, timed.getUpdatedAt());

        assertNull(LinkCodec.INSTANCE.parseTimedLink(favorite));
        assertNull(LinkCodec.INSTANCE.parseOrderedLink("{\"favorite\":"));
        assertTrue(LinkCodec.INSTANCE.isSafeName("history.txt"));
        assertFalse(LinkCodec.INSTANCE.isSafeName("../history.txt"));
    }
}

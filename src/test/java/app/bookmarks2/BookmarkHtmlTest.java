package app.bookmarks2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valmeno.wormhole.AndroidBookmarkHtml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BookmarkHtmlTest {

    // Bookmarks exported as a Netscape bookmark file import again: folders with their bookmarks,
    // titles and addresses as they were, dates kept.
    @Test
    public void exportedBookmarksImportAgain() throws Exception {
        List<ItemRecord> items = Arrays.asList(
                new ItemRecord("r1", "", "Root link", "https://r.example/", 2, 50L, 60L),
                new ItemRecord("b1", "f1", "Say \"hi\" & 'bye'", "https://example.com/?a=1&b=\"2\"", 1, 300L, 300L),
                new ItemRecord("f1", "", "Work <Play>", null, 1, 100L, 200L));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(3, AndroidBookmarkHtml.INSTANCE.write(out, items));

        List<ItemRecord> read = AndroidBookmarkHtml.INSTANCE.parse(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, read.size());
        ItemRecord folder = read.get(0);
        assertEquals("Work <Play>", folder.getTitle());
        assertNull(folder.getSummary());
        assertEquals("", folder.getParent());
        assertEquals(100L, folder.getCreatedAt());
        assertEquals(200L, folder.getUpdatedAt());
        ItemRecord inFolder = read.get(1);
        assertEquals(folder.getIdentifier(), inFolder.getParent());
        assertEquals("Say \"hi\" & 'bye'", inFolder.getTitle());
        assertEquals("https://example.com/?a=1&b=\"2\"", inFolder.getSummary());
        assertEquals(300L, inFolder.getUpdatedAt());
        assertEquals("https://r.example/", read.get(2).getSummary());
        assertEquals("", read.get(2).getParent());
    }
}

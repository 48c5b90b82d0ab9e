package mark.via.settings.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchItemTest {

    // The settings search finds a Chinese title by its pinyin and by the initials of its pinyin;
    // a keyword matches by its words only.
    @Test
    public void chineseTitleMatchesByPinyinAndInitials() {
        SearchItem item = new SearchItem("general.14", "下载目录", new String[0], Object.class, null, 14,
                "download directory");
        assertTrue(item.matches(SearchItem.normalize("xiazai")));
        assertTrue(item.matches(SearchItem.normalize("XZML")));
        assertTrue(item.matches("目录"));
        assertTrue(item.matches("directory"));
        assertFalse(item.matches("dd"));
        assertFalse(item.matches("upload"));
    }
}

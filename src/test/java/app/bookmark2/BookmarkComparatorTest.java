package app.bookmark2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;

public class BookmarkComparatorTest {

    // The bookmark list keeps the ".." row first and folders before bookmarks in every sort mode;
    // mode 2 orders by title (a Chinese title by its pinyin), mode 1 reverses the stored order.
    @Test
    public void parentRowAndFoldersLeadInEverySortMode() {
        BookmarkData parent = new BookmarkData(new BookmarkFolder("p", "..", "", 9, 0L, 0L));
        parent.setImmutable(true);
        BookmarkData folder = new BookmarkData(new BookmarkFolder("f", "Zeta", "", 5, 0L, 0L));
        BookmarkData first = new BookmarkData(new BookmarkItem("a", "https://a.example/", "\u5317\u4eac", "", 1, 0L, 0L));
        BookmarkData second = new BookmarkData(new BookmarkItem("b", "https://b.example/", "Alpha", "", 2, 0L, 0L));
        BookmarkData third = new BookmarkData(new BookmarkItem("c", "https://c.example/", "Delta", "", 3, 0L, 0L));

        assertEquals(Arrays.asList(parent, folder, first, second, third), sorted(0, third, folder, second, parent, first));
        assertEquals(Arrays.asList(parent, folder, third, second, first), sorted(1, first, parent, second, third, folder));
        // "Bei Jing" sorts between Alpha and Delta.
        assertEquals(Arrays.asList(parent, folder, second, first, third), sorted(2, third, first, folder, second, parent));
    }

    private static List<BookmarkData> sorted(int mode, BookmarkData... rows) {
        List<BookmarkData> list = new ArrayList<>(Arrays.asList(rows));
        Collections.sort(list, BookmarkComparator.forSortMode(mode));
        return list;
    }
}

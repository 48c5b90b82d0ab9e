/*
 * Backs up and restores bookmarks and folders under the key "bookmark". backup takes a snapshot of
 * both lists, serializes it and wraps it in the legacy format. restore reverses these steps and
 * imports the snapshot.
 */
package unnamed;

import com.valmeno.wormhole.LegacyBackupFormat;

import java.io.IOException;
import java.util.List;

public class BookmarkProvider implements BackupProvider {
  public final FileRepository bookmarks;

  public BookmarkProvider(FileRepository bookmarks) {
    this.bookmarks = bookmarks;
  }

  @Override
  public String getKey() {
    return "bookmark";
  }

  @Override
  public String backup() {
    BookmarkSnapshot bookmarkSnapshot = BookmarkSnapshot.of(bookmarks.getBookmarks(), bookmarks.getFolders());
    String serialized = StreamCopier.serialize(bookmarkSnapshot);
    return LegacyBackupFormat.Companion.formatBookmarks(serialized);
  }

  @Override
  public boolean restore(String content) throws IOException {
    if (content == null) {
      return false;
    }
    List<String> items = LegacyBackupFormat.Companion.parseBookmarks(content);
    if (items == null) {
      return false;
    }
    BookmarkSnapshot bookmarkSnapshot = StreamCopier.deserialize(items);
    // Reports success only when at least one entry was imported, so an empty but valid backup
    // returns false.
    return bookmarks.importSnapshot(bookmarkSnapshot) > 0;
  }
}

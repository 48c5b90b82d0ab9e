/*
 * Pairs a bookmark folder with a nesting level and a mutable selection flag, with value equality
 * over all three fields.
 */
package unnamed;

import java.util.Objects;

import app.bookmark3.BookmarkFolder;

public class BookmarkFolderWrapper {
   public final BookmarkFolder folder;
   public final int level;
   /**
    * The only mutable field; because equals and hashCode include it, toggling selection changes
    * the hash of an instance already stored in a hash set or map.
    */
   public boolean selected;

   public BookmarkFolderWrapper(BookmarkFolder folder, int level, boolean selected) {
      this.folder = folder;
      this.level = level;
      this.selected = selected;
   }

   public BookmarkFolder getFolder() {
      return this.folder;
   }

   public int getLevel() {
      return this.level;
   }

   public boolean isSelected() {
      return this.selected;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   @Override
   public boolean equals(Object obj) {
      boolean result;
      if (this == obj) {
         result = true;
      } else {
         if (obj != null) {
            compare: {
               // Compares exact classes, so a subclass instance never equals a plain wrapper even
               // when its fields match.
               if (this.getClass() == obj.getClass()) {
                  BookmarkFolderWrapper other = (BookmarkFolderWrapper) obj;
                  if (this.level == other.level && this.selected == other.selected && Objects.equals(this.folder, other.folder)) {
                     result = true;
                     break compare;
                  }
               }

               result = false;
            }

            return result;
         }

         result = false;
      }

      return result;
   }

   @Override
   public int hashCode() {
      // Uses the same three fields as equals, so equal objects always have equal hashes.
      return Objects.hash(this.folder, this.level, this.selected);
   }

   @Override
   public String toString() {
      return "BookmarkFolderWrapper{folder=" + this.folder + ", level=" + this.level + ", selected=" + this.selected + "}";
   }
}

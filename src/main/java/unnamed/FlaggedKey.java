/*
 * Key that adds a reversed flag to the fields BookmarkFolderWrapper compares, and the flag takes
 * part in both equals and hashCode.
 */
package unnamed;

public final class FlaggedKey extends BookmarkFolderWrapper {

    public final boolean reversed;

    public FlaggedKey(BookmarkEditEvent conferenceEntry, int limit, boolean ascending, boolean reversed) {
        super(conferenceEntry, limit, ascending);

        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }

        // The cast assumes super.equals returns true only for another FlaggedKey; any other type
        // would throw here.
        FlaggedKey otherKey = (FlaggedKey) other;
        return reversed == otherKey.reversed;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();

        // Two keys whose base hashes are equal get hashes one apart when only reversed differs.
        int result = 31 * hash + (reversed ? 1 : 0);
        return result;
    }
}

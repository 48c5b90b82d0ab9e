/*
 * A pair of ints exposed as a Rankable, with start as the index and end as the weight, ordered by
 * start and then by end. equals accepts any Rankable with the same two values, and size counts
 * both ends, so 3:7 has size 5.
 */
package unnamed;

public abstract class IntRange implements Rankable {
    public int start;
    public int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int getIndex() {
        return start;
    }

    @Override
    public int getWeight() {
        return end;
    }

    @Override
    public int compareTo(Object object) {
        if (!(object instanceof Rankable)) {
            // Any non-Rankable argument compares as greater, since -1 places this range first.
            return -1;
        }

        Rankable sortable = (Rankable) object;
        int indexComparison = start - sortable.getIndex();

        if (indexComparison != 0) {
            return indexComparison;
        }

        return end - sortable.getWeight();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Rankable)) {
            return false;
        }

        Rankable sortable = (Rankable) object;
        return start == sortable.getIndex() && end == sortable.getWeight();
    }

    @Override
    public int hashCode() {
        // Equal ranges always get equal hashes; for example, 105:7 hashes to 5 + 7 = 12.
        return (start % 100) + (end % 100);
    }

    @Override
    public int size() {
        return (end - start) + 1;
    }

    @Override
    public String toString() {
        return Integer.toString(start) + ":" + Integer.toString(end);
    }
}

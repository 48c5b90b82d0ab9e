/*
 * Immutable value of two SymbolChar entries and a ColorRange, any of which may be null, with value
 * equality over all three.
 */
package unnamed;

import java.util.Objects;

public final class ResultTriple {
    public final SymbolChar first;
    public final SymbolChar second;
    public final ColorRange third;

    public ResultTriple(SymbolChar first, SymbolChar second, ColorRange colorResult) {
        this.first = first;
        this.second = second;
        this.third = colorResult;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResultTriple)) {
            return false;
        }
        ResultTriple pair = (ResultTriple) o;
        // Compares each part with Objects.equals, so two triples with nulls in the same places are
        // equal.
        return Objects.equals(this.first, pair.first) && Objects.equals(this.second, pair.second) && Objects.equals(this.third, pair.third);
    }

    @Override
    public int hashCode() {
        // XOR keeps equal triples hashing alike, but lets triples with first and second swapped
        // collide.
        return Objects.hashCode(this.first) ^ Objects.hashCode(this.second) ^ Objects.hashCode(this.third);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[ ");
        sb.append(this.first);
        sb.append(" , ");
        sb.append(this.second);
        sb.append(" : ");
        // The ColorRange is shown by getId() rather than by its own toString, while first and
        // second use theirs.
        sb.append(this.third == null ? "null" : Integer.valueOf(this.third.getId()));
        sb.append(" ]");
        return sb.toString();
    }

    public ColorRange getThird() {
        return this.third;
    }

    public SymbolChar getFirst() {
        return this.first;
    }

    public SymbolChar getSecond() {
        return this.second;
    }

    public boolean isSecondNull() {
        return this.second == null;
    }
}

package unnamed;

/**
 * Comparable type exposing an index, a weight and a size.
 */
public interface Rankable extends Comparable {
    int getIndex();

    int getWeight();

    int size();
}

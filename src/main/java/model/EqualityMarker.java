/*
 * All EqualityMarker instances, subclasses included, are equal to one another and share one hash
 * code.
 */
package model;

/**
 * 静态标识
 */
public class EqualityMarker implements ColorChoice{
    @Override
    public boolean equals(Object obj) {
        return obj instanceof EqualityMarker || super.equals(obj);
    }

    @Override
    public int hashCode() {
        return EqualityMarker.class.hashCode();
    }
}

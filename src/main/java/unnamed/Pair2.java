/*
 * An immutable pair of two nullable values that has value equality (of and create make one). Two pairs are equal when both
 * components are equal or both are null, and the hash code is built from the same two components
 * so it stays consistent with equals.
 */
package unnamed;

public final class Pair2<F, S> {
    public final F first;
    public final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns a new Pair object containing the given first and second objects.
     * @param first the first object in the pair
     * @param second the second object in the pair
     * @return a new Pair object
     */
    public static <F, S> Pair2<F, S> of(F first, S second) {
        return new Pair2<>(first, second);
    }

    public static <F, S> Pair2<F, S> create(F first, S second) {
        return new Pair2<>(first, second);
    }

    /**
     * Returns the first object in the pair.
     * @return the first object in the pair
     */
    public F getFirst() {
        return this.first;
    }

    /**
     * Returns the second object in the pair.
     * @return the second object in the pair
     */
    public S getSecond() {
        return this.second;
    }

    /**
     * Compares this Pair object to the specified object for equality.
     * @param obj the object to compare to
     * @return true if the objects are the same, false otherwise
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison rather than instanceof, so only another Pair2 can ever be equal
        // to this one.
        if (Pair2.class != obj.getClass()) {
            return false;
        }
        Pair2<?, ?> pair = (Pair2<?, ?>) obj;
        Object first = this.first;
        // Null-safe comparison: a null component only matches a null component, and a non-null
        // component uses its own equals.
        if (first == null) {
            if (pair.first != null) {
                return false;
            }
        } else if (!first.equals(pair.first)) {
            return false;
        }
        Object second = this.second;
        if (second == null) {
            if (pair.second != null) {
                return false;
            }
        } else if (!second.equals(pair.second)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code for this Pair object.
     * @return a hash code for this Pair object
     */
    @Override // java.lang.Object
    public int hashCode() {
        Object first = this.first;
        // The hash is (h(first) + 31) * 31 + h(second), with null counting as 0. For example,
        // hashes 1 and 2 give (1 + 31) * 31 + 2 = 994, and two nulls give 961.
        int hashCode = ((first == null ? 0 : first.hashCode()) + 31) * 31;
        Object second = this.second;
        return hashCode + (second != null ? second.hashCode() : 0);
    }

    /**
     * Returns a string representation of this Pair object.
     * @return a string representation of this Pair object
     */
    @Override // java.lang.Object
    public String toString() {
        // For example, the pair ("a", null) prints as "first = a , second = null".
        return "first = " + this.first + " , second = " + this.second;
    }
}

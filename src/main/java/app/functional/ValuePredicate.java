/*
 * Single-method boolean test applied to one untyped value.
 */
package app.functional;

public interface ValuePredicate {
    boolean test(Object value);
}

/*
 * Single-method test over a collected result and the next value, returning a boolean.
 */
package app.functional;

public interface BinaryPredicate {

    boolean matches(Object collectedResult, Object nextValue);

}

/*
 * Functional interface that maps any object to a primitive long, so the result is never boxed.
 */
package unnamed;

public interface ObjectToLongFunction {
    long applyAsLong(Object value);
}

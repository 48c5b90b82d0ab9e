/*
 * Single-method test that decides whether an object passes; it can be written as a lambda.
 */
package unnamed;

public interface ItemPredicate2 {
    boolean test(Object item);
}

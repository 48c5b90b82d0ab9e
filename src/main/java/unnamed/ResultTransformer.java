/*
 * Turns a RawResult into an arbitrary object through one method.
 */
package unnamed;

public interface ResultTransformer {
    Object transform(RawResult rawResult);
}

/*
 * Single-method hook turning a CompletableTask into an arbitrary result object.
 */
package unnamed;

public interface Transformer {
    Object apply(CompletableTask task);
}

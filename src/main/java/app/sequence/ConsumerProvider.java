/*
 * A KeyIterable that can also hand out another KeyIterable for an integer index.
 */
package app.sequence;

public interface ConsumerProvider extends KeyIterable {

    KeyIterable consumerAt(int i);
}

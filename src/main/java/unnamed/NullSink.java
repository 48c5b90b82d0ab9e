/*
 * An EventSink that ignores its owner and adds no behaviour of its own.
 */
package unnamed;

public final class NullSink implements EventSink {
    public NullSink(SinkOwner owner) {
    }
}

/*
 * Sink decorator that forwards writes, flushes, close and timeout to a wrapped sink, so subclasses
 * override only what they change.
 */
package unnamed;

public abstract class ForwardingSink implements Sink {
    public final Sink delegate;

    /**
     * A null delegate is rejected here, so later calls never reach a null delegate.
     */
    public ForwardingSink(Sink delegate) {
        if (delegate == null) {
            Exceptions.throwIllegalArgument("delegate == null");
            throw null;
        }

        this.delegate = delegate;
    }

    @Override
    public void write(okio.Buffer source, long byteCount) {
        this.delegate.write(source, byteCount);
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    @Override
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public String toString() {
        // Wraps the delegate's text in the subclass name, for example MySink(inner).
        return this.getClass().getSimpleName() + "(" + this.delegate.toString() + ")";
    }
}

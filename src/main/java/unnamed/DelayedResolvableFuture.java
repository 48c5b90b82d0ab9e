/*
 * Bridges a ScheduledFuture made by a Factory to this resolvable future. The Completer handed to
 * the factory routes set and fail to set and setException, while afterDone (a cancel, passing
 * on whether it interrupted), getDelay and ordering all go to the delegate.
 */
package unnamed;

import androidx.concurrent.futures.AbstractResolvableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedResolvableFuture extends AbstractResolvableFuture
        implements ScheduledFuture {

    public interface Completer {

        void set(Object value);

        void fail(Throwable throwable);
    }

    public interface Factory {

        ScheduledFuture create(Completer completer);
    }

    public final ScheduledFuture delegate;

    public DelayedResolvableFuture(final Factory factory) {
        // create runs before delegate is assigned. A completer call made inside create still
        // reaches set or setException, but afterDone and getDelay need create to have returned.
        this.delegate = factory.create(new Completer() {
            @Override
            public void set(Object value) {
                DelayedResolvableFuture.this.set(value);
            }

            @Override
            public void fail(Throwable throwable) {
                DelayedResolvableFuture.this.setException(throwable);
            }
        });
    }

    @Override
    public int compareTo(Object other) {
        // other must be a Delayed, or the cast throws ClassCastException.
        return compareDelay((Delayed) other);
    }

    @Override
    protected void afterDone() {
        this.delegate.cancel(wasInterrupted());
    }

    @Override
    public long getDelay(TimeUnit timeUnit) {
        return this.delegate.getDelay(timeUnit);
    }

    public int compareDelay(Delayed delayed) {
        return this.delegate.compareTo(delayed);
    }
}

/*
 * Operator that applies mapper to each value from source on its way to the subscriber and rejects
 * null results. subscribeActual wraps the downstream observer in a MapSubscriber, which maps
 * either in onNext or, in fused mode, in poll.
 */
package unnamed;

import java.util.Objects;

public final class MapOperator extends BaseOperator {

    public final MapFunction mapper;

    public MapOperator(SourceObservable source, MapFunction mapper) {
        super(source);

        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(ValueObserver s) {
        this.source.subscribe(new MapSubscriber(s, this.mapper));
    }

    public static final class MapSubscriber extends BaseSubscriber {

        public final MapFunction mapper;

        public MapSubscriber(ValueObserver actual, MapFunction mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(Object t) {
            // Values that arrive after termination are dropped.
            if (this.done) {
                return;
            }

            // In fused mode the value waits in queue; a null signal tells downstream to pull it,
            // and poll maps it at that point.
            if (this.sourceMode != 0) {
                this.downstream.onNext(null);
                return;
            }

            Object temp;

            try {
                temp = mapper.apply(t);
                // A null result becomes a NullPointerException and, like any other mapper failure,
                // goes to fail instead of downstream.
                Objects.requireNonNull(temp, "The mapper function returned a null value.");
            } catch (Throwable ex) {
                fail(ex);
                return;
            }

            this.downstream.onNext(temp);
        }

        @Override
        public Object poll() {
            Object item = this.queue.poll();

            if (item != null) {
                // Here mapper failures and null results are thrown to the caller of poll rather
                // than passed to fail.
                Object mapped = this.mapper.apply(item);
                Objects.requireNonNull(mapped, "The mapper function returned a null value.");
                return mapped;
            } else {
                return null;
            }
        }

        @Override
        public int requestFusion(int mode) {
            return this.requestUpstreamFusion(mode);
        }
    }
}

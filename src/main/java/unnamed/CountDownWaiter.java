/*
 * Lets a thread block until a listener callback arrives. The latch starts at one, and success,
 * failure and cancellation each release it, so await returns once any of them has fired.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CountDownWaiter implements CompletionListener {
    public final CountDownLatch latch = new CountDownLatch(1);

    public CountDownWaiter(ListenerToken token) {}

    public final void await() throws InterruptedException {
        this.latch.await();
    }

    public final boolean awaitTimeout(long j, TimeUnit timeUnit) throws InterruptedException {
        // Returns false if the time runs out before a callback arrives.
        return this.latch.await(j, timeUnit);
    }

    @Override
    public final void onFailure(Exception exc) {
        this.latch.countDown();
    }

    @Override
    public final void onSuccess(Object obj) {
        this.latch.countDown();
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }
}

/*
 * Thread that starts itself on construction and waits up to timeout milliseconds on a latch. If
 * the wait runs out or is interrupted, it calls onTimeout on the listener.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TimeoutWatchdog extends Thread {
	/**
	 * Held weakly so the watchdog does not keep the listener alive. A collected listener means no
	 * callback, and triggered stays false.
	 */
	public final WeakReference<TimeoutListener> container;
	public final long timeout;
	public final CountDownLatch countDownLatch;
	public volatile boolean triggered;

	public TimeoutWatchdog(TimeoutListener service, long timeout) {
		super();
		this.container = new WeakReference<TimeoutListener>(service);
		this.timeout = timeout;
		this.countDownLatch = new CountDownLatch(1);
		this.triggered = false;
		this.start();
	}

	public final void notifyTimeout() {
		TimeoutListener service = this.container.get();
		if(service != null) {
			service.onTimeout();
			this.triggered = true;
		}
	}

	@Override
	public final void run() {
		try {
			if(!this.countDownLatch.await(this.timeout, TimeUnit.MILLISECONDS)) {
				this.notifyTimeout();
			}
		}
		catch(InterruptedException e) {
			this.notifyTimeout();
		}
	}
}

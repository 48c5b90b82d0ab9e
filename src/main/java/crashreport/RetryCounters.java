/*
 * Keeps two atomic tallies that can be updated from any thread; only the miss count can be reset
 * to zero, while hits only grow.
 */
package crashreport;

import java.util.concurrent.atomic.AtomicInteger;

public final class RetryCounters {
  public final AtomicInteger missCount = new AtomicInteger();
  public final AtomicInteger hitCount = new AtomicInteger();

  public void recordMiss() {
    this.missCount.getAndIncrement();
  }

  public void recordHit() {
    this.hitCount.getAndIncrement();
  }

  public void resetMisses() {
    this.missCount.set(0);
  }
}

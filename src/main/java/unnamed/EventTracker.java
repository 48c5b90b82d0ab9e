/*
 * Reports whether event tracking is available, running and enabled.
 */
package unnamed;

public interface EventTracker {
  boolean isAvailable();

  boolean isRunning();

  boolean isTrackingEnabled();
}

/*
 * Links crash reporting to analytics once the deferred connector becomes available. Until then the
 * listener is a NoOpListener, and listeners registered through getListenerRegistrar are queued as
 * well as passed to it. When the connector arrives, the queue is replayed into a
 * ListenerBroadcaster, and the listener and publisher fields are swapped under the bridge's lock,
 * so no registration slips between the replay and the swap.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {
  public final DeferredConnector deferredConnector;

  public volatile AnalyticsListener listener;
  public final List pendingListeners;
  public volatile EventPublisher eventPublisher;

  public AnalyticsBridge(DeferredConnector deferredConnector) {
    this(deferredConnector, new NoOpListener(), new SystemClockSource());
  }

  public AnalyticsBridge(
      DeferredConnector deferredConnector,
      AnalyticsListener listener,
      EventPublisher eventPublisher) {
    this.deferredConnector = deferredConnector;
    this.listener = listener;
    this.pendingListeners = new ArrayList<>();
    this.eventPublisher = eventPublisher;

    subscribeToAnalytics();
  }

  /**
   * Tries the "clx" origin first and falls back to "crash" only if that result is null. It logs a
   * warning when only the fallback succeeds and returns null when both fail.
   */
  public static AnalyticsConnector.a registerCrashlyticsListener(
      AnalyticsConnector analyticsConnector, AnalyticsEventForwarder forwarder) {
    AnalyticsConnector.a registration =
        analyticsConnector.a("clx", forwarder);

    if (registration == null) {
      Logger4.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      registration = analyticsConnector.a("crash", forwarder);

      if (registration != null) {
        Logger4.getLogger()
            .warn(
                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
      }
    }

    return registration;
  }

  public EventPublisher getAnalyticsHandler() {
    // The lambda reads the volatile eventPublisher at each call, so a handler taken early follows
    // the later switch to the TimedListener.
    return (tag, payload) -> eventPublisher.logEvent(tag, payload);
  }

  public AnalyticsListener getListenerRegistrar() {
    return event -> {
      synchronized (this) {
        // Queues only while the placeholder is active. The event is still passed on to the current
        // listener in both cases.
        if (listener instanceof NoOpListener) {
          pendingListeners.add(event);
        }
        listener.register(event);
      }
    };
  }

  public final void subscribeToAnalytics() {
    deferredConnector.whenAvailable(
        provider -> {
          Logger4.getLogger().debug("AnalyticsConnector now available.");
          AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();

          AnalyticsEventListener analyticsListener = new AnalyticsEventListener(analyticsConnector);
          AnalyticsEventForwarder eventForwarder = new AnalyticsEventForwarder();
          AnalyticsConnector.a registration =
              registerCrashlyticsListener(analyticsConnector, eventForwarder);

          if (registration != null) {
            Logger4.getLogger().debug("Registered Firebase Analytics listener.");
            ListenerBroadcaster listenerBroadcaster = new ListenerBroadcaster();
            // Events published from here on go through the TimedListener, built with a 500 ms
            // setting.
            TimedListener timedListener = new TimedListener(
                analyticsListener, 500, TimeUnit.MILLISECONDS);

            synchronized (AnalyticsBridge.this) {
              for (AnalyticsEvent pending : (List<AnalyticsEvent>) pendingListeners) {
                listenerBroadcaster.register(pending);
              }
              eventForwarder.setAnalyticsListener(listenerBroadcaster);
              eventForwarder.setCrashlyticsListener(timedListener);
              listener = listenerBroadcaster;
              eventPublisher = timedListener;
            }
          } else {
            Logger4.getLogger()
                .warn(
                    "Could not register Firebase Analytics listener; a listener is already registered.");
          }
        });
  }
}

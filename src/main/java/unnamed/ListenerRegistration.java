/*
 * Pairs an analytics listener with a measurement client, and on construction registers a
 * MeasurementEventListener built from this object with that client, so creating one starts event
 * delivery.
 */
package unnamed;

public final class ListenerRegistration {
  public final MeasurementSdk client;
  public final AnalyticsConnection.Listener listener;
  public final MeasurementEventListener eventListener;

  public ListenerRegistration(MeasurementSdk client, AnalyticsConnection.Listener listener) {
    this.listener = listener;
    this.client = client;
    this.eventListener = new MeasurementEventListener(this);
    client.registerEventListener(eventListener);
  }

  public static AnalyticsConnection.Listener getListener(ListenerRegistration registration) {
    return registration.listener;
  }
}

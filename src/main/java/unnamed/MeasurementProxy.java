/*
 * A MeasurementBase that forwards every call to the AppContext it wraps. Naming, property and
 * event calls go to the EventManager cached at construction. Exposure timing goes to the exposure
 * tracker, stamped with the app clock's elapsed time, and ids come from the app's random
 * generator. The base receives null and the app is checked for null before use.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class MeasurementProxy extends MeasurementBase {

  public final AppContext app;
  public final EventManager eventService;

  /**
   * The EventManager is read once here. logEvent fetches it again from the app instead of using
   * this field.
   */
  public MeasurementProxy(AppContext app) {
    super(null);
    Preconditions2.checkNotNull(app);
    this.app = app;
    this.eventService = app.getEventManager();
  }

  @Override
  public final long generateEventId() {
    return this.app.getUtils().nextRandomLong();
  }

  @Override
  public final String getCurrentName() {
    return this.eventService.getCurrentName();
  }

  @Override
  public final String getCurrentClass() {
    return this.eventService.getCurrentClass();
  }

  @Override
  public final String getAppId() {
    return this.eventService.getAppId();
  }

  /**
   * This returns the same value as getCurrentName.
   */
  @Override
  public final String getActiveName() {
    return this.eventService.getCurrentName();
  }

  @Override
  public final void setProperty(Bundle bundle) {
    this.eventService.setProperty(bundle);
  }

  @Override
  public final void endExposure(String screenName) {
    // begin and end share the clock, so the exposure duration is the difference of two elapsedTime
    // readings.
    this.app.getExposureTracker().end(screenName, this.app.getClock().elapsedTime());
  }

  @Override
  public final void beginExposure(String screenName) {
    this.app.getExposureTracker().begin(screenName, this.app.getClock().elapsedTime());
  }

  @Override
  public final void clearProperty(String origin, String name, Bundle params) {
    eventService.clearProperty(origin, name, params);
  }

  @Override
  public final void logEvent(String origin, String name, Bundle params) {
    this.app.getEventManager().logEvent(origin, name, params);
  }

  @Override
  public final Map getProperties(String origin, String name, boolean params) {
    return eventService.getProperties(origin, name, params);
  }

  /**
   * The origin is checked and then a fixed limit of 25 is returned whatever the origin.
   */
  @Override
  public final int getMaxProperties(String origin) {
    eventService.checkOrigin(origin);
    return 25;
  }

  @Override
  public final List getPropertyList(String origin, String name) {
    return eventService.getPropertyList(origin, name);
  }
}

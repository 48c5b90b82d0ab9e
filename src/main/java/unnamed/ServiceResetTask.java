/*
 * Runnable that clears the service held by the owner's MeasurementImpl and then reports the
 * disconnect to it.
 */
package unnamed;

public final class ServiceResetTask implements Runnable {
  public final ServiceHolder owner;

  public ServiceResetTask(ServiceHolder owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // The service is cleared first, so the disconnect handling sees no service.
    MeasurementImpl.setService(owner.measurement, null);
    MeasurementImpl.onServiceDisconnected(owner.measurement);
  }
}

/*
 * Service task carrying a property bundle. When executed, it fetches the connected service from
 * the connector, fails fast if that is null, and calls setConditionalUserProperty with the bundle
 * and the inherited startTime.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public final class SetConditionalPropertyTask extends ServiceTask {
    public final ServiceConnector measurement;
    public final Bundle propertyBundle;

    public SetConditionalPropertyTask(ServiceConnector measurement, Bundle propertyBundle) {
        super(measurement, true);
        this.measurement = measurement;
        this.propertyBundle = propertyBundle;
    }

    @Override
    public final void execute() throws RemoteException {
        ((ScreenTrackerService) Preconditions2.checkNotNull(
                ServiceConnector.getService(this.measurement)))
                .setConditionalUserProperty(this.propertyBundle, this.startTime);
    }
}

/*
 * Acts as a binder proxy for StringProvider over the given IBinder, passing RemoteProxyBase a
 * fixed interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class StringProviderProxy extends RemoteProxyBase implements StringProvider {
    public StringProviderProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IStringProvider");
    }
}

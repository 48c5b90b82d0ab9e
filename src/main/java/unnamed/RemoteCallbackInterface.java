/*
 * Binder interface for a Custom Tabs engagement-signals callback. The stub's asInterface turns an
 * IBinder into this interface. It returns the local object when the binder lives in the same
 * process and otherwise wraps the binder in a proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface RemoteCallbackInterface extends IInterface {

    /**
     * The '$' characters are swapped for '.' at class initialization, so the descriptor used in
     * lookups is the dotted interface name.
     */
    public static final String DESCRIPTOR =
      "android$support$customtabs$IEngagementSignalsCallback"
        .replace('$', '.');

    abstract public static class RemoteCallbackStub extends Binder
        implements RemoteCallbackInterface {

        /**
         * A null binder gives null. A same-process binder returns its own implementation, with no
         * IPC wrapping. Any other binder gets a new proxy on every call.
         */
        public static RemoteCallbackInterface asInterface(IBinder binder) {
            if (binder != null) {

                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                if ((localInterface == null) || (!(localInterface instanceof RemoteCallbackInterface))) {
                    return new RemoteCallbackProxy(binder);
                }

                return ((RemoteCallbackInterface) localInterface);
            }

            return null;
        }

        /**
         * The proxy only holds the remote binder and hands it back from asBinder.
         */
        public static class RemoteCallbackProxy implements RemoteCallbackInterface {

            public IBinder remote;

            public RemoteCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}

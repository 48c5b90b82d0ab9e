/*
 * Binder interface for a custom tabs callback with a descriptor string and a Stub. asInterface
 * returns null for a null binder, returns the local object when the binder lives in the same
 * process, and otherwise wraps the binder in Proxy2. Proxy2 defines no calls of its own beyond
 * asBinder, which returns the wrapped binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface CustomTabsCallbackBinder extends IInterface {
    /**
     * Built with replace, so the descriptor string uses dots between its parts.
     */
    public static final String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    public static abstract class Stub extends Binder implements CustomTabsCallbackBinder {
        public static CustomTabsCallbackBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof CustomTabsCallbackBinder) {
                return (CustomTabsCallbackBinder)localInterface;
            }

            return new Proxy2(binder);
        }

        public static class Proxy2 implements CustomTabsCallbackBinder {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}

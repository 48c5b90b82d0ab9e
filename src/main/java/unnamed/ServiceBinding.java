/*
 * Tracks one bound Android service for several client connections and forwards the system's
 * connect and disconnect callbacks to each registered listener. bind sets the state to connecting
 * and asks the manager's connector to bind. It relaxes StrictMode's unsafe-intent check while
 * doing so on API level 31 (S) and above. A successful bind posts handler message 1, keyed
 * by the request, after the manager's bind delay. Either callback, or unbind, removes that
 * message, so it is delivered only if none of them runs first. The listener map, binder, component
 * name and state are shared between the binding thread and the callbacks, which update them under
 * the manager's lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

// state: 1 = connected, 2 = disconnected, 3 = connecting
public final class ServiceBinding implements ServiceConnection, BindingListener {
    /**
     * Source of the context, connector, handler, lock and bind delay, all read through
     * ServiceManagerHolder's static accessors.
     */
    public final ServiceManagerHolder manager;
    public final ServiceRequest request;
    /**
     * Maps each client connection to the listener that receives the forwarded callbacks; adding
     * the same key again replaces its listener.
     */
    public final Map connections;
    public ComponentName componentName;
    public IBinder binder;
    public int state;
    /**
     * Holds the result of the last bindService call and is cleared only by unbind; the service
     * callbacks never change it.
     */
    public boolean connected;

    public ServiceBinding(ServiceManagerHolder manager, ServiceRequest request) {
        this.manager = manager;
        this.request = request;
        connections = new HashMap();
        // A new binding is disconnected (2) until bind is called.
        state = 2;
    }

    public final int getState() {
        return state;
    }

    public final ComponentName getComponentName() {
        return componentName;
    }

    public final IBinder getBinder() {
        return binder;
    }

    public final void addConnection(ServiceConnection connection, ServiceConnection listener, String callerTag) {
        connections.put(connection, listener);
    }

    public final void bind(String callerTag, Executor executor) {
        // Connecting (3) lasts until a callback sets 1 or 2, or the bind fails.
        state = 3;
        // The old policy is captured first so the finally block restores it even when bindService
        // throws.
        StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(oldPolicy);
            StrictMode.VmPolicy newPolicy = builder.permitUnsafeIntentLaunch().build();
            StrictMode.setVmPolicy(newPolicy);
        }
        try {
            connected = ServiceManagerHolder
                    .getConnector(manager)
                    .bindService(
                            ServiceManagerHolder.getContext(manager),
                            callerTag,
                            request.getIntent(ServiceManagerHolder.getContext(manager)),
                            this,
                            request.getFlags(),
                            executor
                    );
            // The delayed message acts as a pending marker that both callbacks and unbind remove.
            if (connected) {
                Message message = ServiceManagerHolder.getHandler(manager).obtainMessage(1, request);
                ServiceManagerHolder.getHandler(manager).sendMessageDelayed(message, ServiceManagerHolder.getBindDelay(manager));
            } else {
                // On failure the state drops back to 2 and the connection is still unbound. An
                // IllegalArgumentException from that release is swallowed so a failed bind never
                // throws from here.
                state = 2;
                try {
                    ServiceManagerHolder
                            .getConnector(manager)
                            .unbindService(
                                    ServiceManagerHolder.getContext(manager),
                                    this
                            );
                } catch (IllegalArgumentException e) {
                }
            }
        } finally {
            StrictMode.setVmPolicy(oldPolicy);
        }
    }

    /**
     * Only drops the listener; the service stays bound even when the map becomes empty, so callers
     * check hasNoConnections and call unbind themselves.
     */
    public final void removeConnection(ServiceConnection connection, String callerTag) {
        connections.remove(connection);
    }

    public final void unbind(String callerTag) {
        // The pending message is removed before unbinding so it cannot arrive for a binding that
        // was already released.
        ServiceManagerHolder
                .getHandler(manager)
                .removeMessages(1, request);
        ServiceManagerHolder
                .getConnector(manager)
                .unbindService(
                        ServiceManagerHolder.getContext(manager),
                        this
                );
        connected = false;
        state = 2;
    }

    public final boolean hasConnection(ServiceConnection connection) {
        return connections.containsKey(connection);
    }

    public final boolean hasNoConnections() {
        return connections.isEmpty();
    }

    public final boolean isConnected() {
        return connected;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Listeners are called while this lock is held, so they run serialized with other code
        // that takes the manager's lock.
        synchronized (ServiceManagerHolder.getLock(manager)) {
            ServiceManagerHolder
                    .getHandler(manager)
                    .removeMessages(1, request);
            // Binder and component are stored before the loop, so a listener calling getBinder
            // sees the new binder. getState still returns the previous state until the loop
            // finishes.
            this.binder = binder;
            this.componentName = componentName;
            Collection collection = connections
                    .values();
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                ServiceConnection serviceConnection = (ServiceConnection) iterator.next();
                serviceConnection.onServiceConnected(componentName, binder);
            }
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (ServiceManagerHolder.getLock(manager)) {
            ServiceManagerHolder
                    .getHandler(manager)
                    .removeMessages(1, request);
            // The binder is cleared, but the component name is still updated so getComponentName
            // reports the lost service.
            binder = null;
            this.componentName = componentName;
            Collection collection = connections
                    .values();
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                ServiceConnection serviceConnection = (ServiceConnection) iterator.next();
                serviceConnection.onServiceDisconnected(componentName);
            }
            // Only the state goes to 2 here; isConnected keeps returning true until unbind is
            // called.
            state = 2;
        }
    }
}

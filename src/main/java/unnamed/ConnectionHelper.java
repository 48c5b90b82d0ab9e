/*
 * Keeps one process-wide ConnectionHelper for binding to and unbinding from services, created
 * lazily by getHandler. All shared statics are guarded by lock. The looper for the instance is
 * chosen when it is created: a lazily started HandlerThread when useHandlerThread is set,
 * otherwise the main looper. Subclasses supply bindServiceOn and unbindService; the six-argument
 * unbindService packs its arguments into a ConnectionRequest and delegates.
 */
package unnamed;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Base class for service connections.
 */
public abstract class ConnectionHelper {
    public static int clientVersion = 4225;

    public static final Object lock = new Object();
    public static HandlerThread handlerThread;
    /**
     * Read only when the shared instance is first created; changing it later has no effect on an
     * instance that already exists.
     */
    public static boolean useHandlerThread;
    public static ConnectionHelperImpl handler;

    /**
     * Returns the client version.
     */
    public static int getClientVersion() {
        return clientVersion;
    }

    /**
     * Convenience overload of {@link #unbindService(ConnectionRequest, ServiceConnection, String)}.
     *
     * @param packageName The package name for the service.
     * @param action The action for the intent used to connect to the service.
     * @param connection The connection interface to use.
     */
    public final void unbindService(
            String packageName,
            String action,
            int flags,
            ServiceConnection connection,
            String target,
            boolean deprecated) {
        unbindService(new ConnectionRequest(packageName, action, flags, deprecated), connection, target);
    }

    /**
     * Returns the shared instance, creating it on first use. It runs on the handler thread
     * when {@link #useHandlerThread} is set, otherwise on the main looper.
     */
    public static ConnectionHelper getHandler(Context context) {
        synchronized (lock) {
            if (handler == null) {
                handler =
                        new ConnectionHelperImpl(
                                context.getApplicationContext(),
                                useHandlerThread ? getHandlerThread().getLooper() : context.getMainLooper());
            }
            return handler;
        }
    }

    public static HandlerThread getHandlerThread() {
        synchronized (lock) {
            if (handlerThread == null) {
                // The second argument is the thread priority. The thread is started once here and
                // reused by every later call.
                handlerThread = new HandlerThread("GoogleApiHandler", 9);
                handlerThread.start();
                return handlerThread;
            }
            return handlerThread;
        }
    }

    /**
     * Connects to the service.
     *
     * @param request Identifies the service for the connection.
     * @param connection The connection for the service.
     * @param target Target parameter.
     * @param executor Executor for the connection.
     * @return Result of the operation as a {@code boolean}.
     */
    public abstract boolean bindServiceOn(
            ConnectionRequest request, ServiceConnection connection, String target, Executor executor);

    /**
     * Disconnects from the service.
     *
     * @param request Identifies the service for the connection.
     * @param connection The connection for the service.
     * @param target Target parameter.
     */
    public abstract void unbindService(ConnectionRequest request, ServiceConnection connection, String target);
}

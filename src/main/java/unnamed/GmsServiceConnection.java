/*
 * Binds a BaseGmsClient to its broker service. On connect, the binder is turned into a
 * ServiceBroker and handed to the client through BaseGmsClient.N while the monitor returned by
 * BaseGmsClient.J is held, and then client.R runs with this connection's id. On disconnect, null
 * is handed over under the same monitor, and a message carrying the connection id is posted to the
 * client's handler l.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    public final BaseGmsClient client;
    public final int connectionId;

    public GmsServiceConnection(BaseGmsClient baseGmsClient, int i) {
        this.client = baseGmsClient;
        this.connectionId = i;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBroker serviceBroker;
        // A null binder instead calls BaseGmsClient.Q with 16 and installs no broker.
        if (iBinder == null) {
            BaseGmsClient.Q(this.client, 16);
            return;
        }
        synchronized (BaseGmsClient.J(this.client)) {
            BaseGmsClient baseGmsClient = this.client;
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // A binder in this process can return its local interface directly; otherwise calls go
            // through a ServiceBrokerProxy over the binder.
            if (queryLocalInterface != null && (queryLocalInterface instanceof ServiceBroker)) {
                serviceBroker = (ServiceBroker) queryLocalInterface;
            } else {
                serviceBroker = new ServiceBrokerProxy(iBinder);
            }
            BaseGmsClient.N(baseGmsClient, serviceBroker);
        }
        // Runs after the lock is released.
        this.client.R(0, null, this.connectionId);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (BaseGmsClient.J(this.client)) {
            BaseGmsClient.N(this.client, null);
        }
        Handler handler = this.client.l;
        handler.sendMessage(handler.obtainMessage(6, this.connectionId, 1));
    }
}

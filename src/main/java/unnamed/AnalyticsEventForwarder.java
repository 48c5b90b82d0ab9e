/*
 * Receives analytics connector messages and forwards each named event to one of two receivers.
 * Events whose params hold "_o" equal to "clx" go to the Crashlytics receiver, and all others go
 * to the analytics receiver.
 */
package unnamed;

import android.os.Bundle;

import java.util.Locale;

public class AnalyticsEventForwarder implements AnalyticsConnector.Listener {
    public EventReceiver crashlyticsListener;
    public EventReceiver analyticsListener;

    public static void dispatchEvent(EventReceiver receiver, String str, Bundle bundle) {
        // If the chosen receiver is unset, the event is silently dropped.
        if (receiver == null) {
            return;
        }
        receiver.onEvent(str, bundle);
    }

    @Override
    public void onMessage(int id, Bundle bundle) {
        Logger4.getInstance().debug(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", Integer.valueOf(id), bundle));
        // Messages without a bundle or without a "name" string are dropped after logging. A
        // missing "params" bundle becomes an empty one, so handleEvent never gets null.
        if (bundle == null) {
            return;
        }
        String string = bundle.getString("name");
        if (string == null) {
            return;
        }
        Bundle bundle2 = bundle.getBundle("params");
        handleEvent(string, bundle2 == null ? new Bundle() : bundle2);
    }

    public final void handleEvent(String str, Bundle bundle) {
        EventReceiver receiver;
        // Calling equals on the literal means a missing "_o" key simply routes the event to the
        // analytics receiver.
        if ("clx".equals(bundle.getString("_o"))) {
            receiver = this.crashlyticsListener;
        } else {
            receiver = this.analyticsListener;
        }
        dispatchEvent(receiver, str, bundle);
    }

    public void setAnalyticsListener(EventReceiver receiver) {
        this.analyticsListener = receiver;
    }

    public void setCrashlyticsListener(EventReceiver receiver) {
        this.crashlyticsListener = receiver;
    }
}

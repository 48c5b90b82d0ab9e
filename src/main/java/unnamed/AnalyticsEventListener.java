/*
 * Forwards each published event to the k4 field by calling its b method with "clx", the event name
 * and the params bundle.
 */
package unnamed;

import android.os.Bundle;

public class AnalyticsEventListener implements EventPublisher {

    public final k4 analytics;

    public AnalyticsEventListener(k4 analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        analytics.b("clx", name, params);
    }

}

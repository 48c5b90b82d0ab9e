/*
 * Supplies the same fixed RetryPolicy whatever JSON payload it receives; only the expiry time
 * depends on the input.
 */
package unnamed;

import org.json.JSONObject;

public class DefaultRetryPolicyProvider implements RetryConfigProvider {

    public static RetryPolicy createDefaultConfig(TimeSource timeSource) {
        final RetryPolicy.Backoff backoff =
                new RetryPolicy.Backoff(8, 4);
        final RetryPolicy.Flags flags =
                new RetryPolicy.Flags(true, false, false);
        final long having = 1000 * 60 * 60L;
        // The expiry is one hour after the current time: 1000 * 60 * 60 is 3,600,000 ms, so a
        // nowMillis of 0 gives 3,600,000.
        final long doesHavePolicy = timeSource.nowMillis() + having;
        return new RetryPolicy(doesHavePolicy, backoff, flags, 0, 3600, 10.0, 1.2, 60);
    }

    @Override
    public RetryPolicy create(TimeSource timeSource, JSONObject payload) {
        return createDefaultConfig(timeSource);
    }
}

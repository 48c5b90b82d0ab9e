/*
 * Activity result contract that launches exactly the Intent it is given and returns the result
 * code and data as an ActivityResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

/**
 * Contract that launches the given intent unchanged and returns the raw result.
 */
public final class IntentPassthroughContract extends ResultContract {

    /**
     * Companion object.
     */
    public static final class Companion {

        /**
         * The marker only selects this overload, which delegates to the no-argument constructor.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    /**
     * Companion instance.
     */
    public static final IntentPassthroughContract.Companion DEFAULT = new IntentPassthroughContract.Companion(null);

    // region ResultContract overrides.

    @Override
    public Intent createIntent(Context context, Object input) {
        // input must be an Intent; anything else fails the cast.
        return parseIntent(context, (Intent) input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Passes the intent through unchanged.
     *
     * @param context callerContext
     * @param intent  the input intent
     * @return the intent to use for the activity
     */
    public Intent parseIntent(Context context, Intent intent) {
        // The context is not consulted, and the same Intent object is returned.
        return intent;
    }

    // endregion ResultContract overrides.
}

/*
 * Contract for a component that reports whether it handles a given intent.
 */
package app.fragment;

import android.content.Intent;

public interface IntentHandler {

    boolean handlesIntent(Intent intent);

}

/*
 * Invisible hop that forwards each incoming or new intent to CustomTab or Shell and then finishes
 * itself. Only an intent that carries the Custom Tabs session extra goes to CustomTab, and only
 * while the Custom Tabs feature is enabled; every other intent goes to Shell.
 */
package mark.via;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.di.AppAccessor;

/**
 * Activity that routes intents to CustomTab or Shell.
 */
public class Trampoline extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent incomingIntent = getIntent();
        routeIntent(incomingIntent);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        routeIntent(newIntent);
    }

    /**
     * Decides whether to route to CustomTab (Custom Tabs) or Shell (main browser UI).
     */
    public final void routeIntent(Intent incomingIntent) {
        boolean isCustomTabsIntent = incomingIntent != null
                && incomingIntent.hasExtra("android.support.customtabs.extra.SESSION");

        if (isCustomTabsIntent && AppAccessor.getPreferences().getFeatures().isCustomTabsEnabled()) {
            startCustomTabActivity(incomingIntent);
        } else {
            startShellActivity(incomingIntent);
        }
    }

    public final void startShellActivity(Intent sourceIntent) {
        Intent shellIntent = new Intent(sourceIntent);
        // The copy keeps the caller's data, extras and other flags but drops
        // FLAG_ACTIVITY_CLEAR_TASK, so opening Shell does not clear the task it lands in.
        shellIntent.setFlags(shellIntent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shellIntent.setClass(this, Shell.class);
        startActivity(shellIntent);
        finish();
    }

    public final void startCustomTabActivity(Intent sourceIntent) {
        Intent customTabIntent = new Intent(sourceIntent);
        // Unlike the Shell path, this copy keeps every flag of the source intent.
        customTabIntent.setClass(this, CustomTab.class);
        startActivity(customTabIntent);
        finish();
    }
}

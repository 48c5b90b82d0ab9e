/*
 * Resolves string keys through GservicesStore using one process-wide instance. getInstance builds
 * it once under the class lock. Without the READ_GSERVICES permission it gets the no-context form,
 * whose lookups always return null; with it, the instance keeps the context and registers a
 * content observer on GservicesStore.CONTENT_URI. reset unregisters that observer and drops the
 * instance, so the next getInstance call starts over.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.util.Log;

public final class GservicesValueProvider implements KeyResolver
{
    public static GservicesValueProvider instance;
    public final Context context;
    public final ContentObserver observer;

    public GservicesValueProvider()
    {
        context = null;
        observer = null;
    }

    public GservicesValueProvider(final Context context)
    {
        this.context = context;
        observer = new GservicesObserver(this, null);
        // The true argument makes the observer also fire for URIs beneath CONTENT_URI.
        context.getContentResolver().registerContentObserver(GservicesStore.CONTENT_URI, true, observer);
    }

    public static GservicesValueProvider getInstance(final Context context)
    {
        GservicesValueProvider resolver;
        synchronized (GservicesValueProvider.class)
        {
            if (instance == null)
            {
                if (PermissionCheck.checkSelfPermission(context, "com.google.android.providers.gsf.permission.READ_GSERVICES") != PackageManager.PERMISSION_GRANTED)
                {
                    resolver = new GservicesValueProvider();
                }
                else
                {
                    resolver = new GservicesValueProvider(context);
                }
                // The result is cached either way, so a permission granted later takes effect only
                // after reset.
                GservicesValueProvider.instance = resolver;
            }
            else
            {
                resolver = GservicesValueProvider.instance;
            }
        }
        return resolver;
    }

    public static synchronized void reset()
    {
        synchronized (GservicesValueProvider.class)
        {
            GservicesValueProvider resolver = GservicesValueProvider.instance;
            if (resolver != null && resolver.context != null && resolver.observer != null)
            {
                resolver.context.getContentResolver().unregisterContentObserver(resolver.observer);
            }
            GservicesValueProvider.instance = null;
        }
    }

    @Override
    public final String resolve(String key)
    {
        // No lookup is made while there is no context or UserState.isUserLocked reports the user
        // locked.
        if (context == null || UserState.isUserLocked(context))
        {
            return null;
        }
        // Only IllegalStateException, SecurityException and NullPointerException are logged and
        // turned into null; other exceptions reach the caller.
        try
        {
            return (String) BinderCallHelper.callClearingIdentity(
                () -> GservicesStore.getString(GservicesValueProvider.this.context.getContentResolver(), key, null));
        }
        catch (IllegalStateException | SecurityException | NullPointerException e)
        {
            Log.e("GservicesLoader", "Unable to read GServices for: ".concat(String.valueOf(key)), e);
            return null;
        }
    }
}

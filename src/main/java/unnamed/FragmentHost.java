/*
 * Bundles the activity, context, handler and window-animation value that fragments run against,
 * and owns a FragmentManager created as an oa1 when the host is built. Subclasses supply the host
 * object, the layout inflater, options-menu invalidation and dump output. The base class handles
 * starting an activity from a fragment, but only when no result is requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class FragmentHost extends androidx.fragment.app.FragmentContainer
{
    public final Activity activity;
    public final Context context;
    public final FragmentManager fragmentManager;
    public final Handler handler;
    public final int windowAnimations;

    public FragmentHost(final Activity activity, final Context context, final Handler handler, final int windowAnimations) {
        this.fragmentManager = new oa1();
        this.activity = activity;
        this.context = context;
        this.handler = handler;
        this.windowAnimations = windowAnimations;
    }

    /**
     * Passes the same store as both activity and context, and new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one; window animations are 0.
     */
    public FragmentHost(final WebSettingsStore preferenceStore) {
        this(preferenceStore, preferenceStore, new Handler(), 0);
    }

    public abstract void dump(final String prefix, final FileDescriptor fd, final PrintWriter writer, final String[] args);

    public final Activity getActivity() {
        return this.activity;
    }

    public final Context getContext() {
        return this.context;
    }

    public final FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public abstract Object onGetHost();

    public abstract LayoutInflater onGetLayoutInflater();

    /**
     * Does nothing by default; subclasses that route permission results override it.
     */
    public void onRequestPermissionsResult(final Fragment fragment, final String[] permissions, final int requestCode) {
    }

    public abstract void onSupportInvalidateOptionsMenu();

    public void onStartActivityFromFragment(final Fragment fragment, final Intent intent, final int requestCode, final Bundle bundle) {
        // A request code of -1 means no result is expected, so the intent starts directly with the
        // bundle as options; any other code ends in Exceptions.fail.
        if (requestCode == -1) {
            ServiceStarter.startActivity(this.context, intent, bundle);
            return;
        }
        Exceptions.fail("Starting activity with a requestCode requires a FragmentActivity host");
    }
}

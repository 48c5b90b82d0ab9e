/*
 * Base for hosts that report readiness, look up views by id, and create fragments by class name.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentFactory {
    public abstract boolean isFragmentReady();
    public abstract View findViewById(int viewId);
    public Fragment instantiateFragment(Context context, String className, Bundle bundle) {
        // Fragment.instantiate builds the class by reflection through its public no-argument
        // constructor and sets bundle as its arguments.
        return Fragment.instantiate(context, className, bundle);
    }
}

/*
 * Static helpers for fragment transitions. The class holds a platform TransitionImpl, plus a
 * support one when androidx.transition's FragmentTransitionSupport can be loaded and built by
 * reflection; otherwise supportImpl is null. The remaining helpers null-check their arguments and
 * then act on fragments, view lists or IndexedMaps.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;

public final class FragmentTransitionHelper {
    public static final TransitionImpl frameworkImpl;
    public static final FragmentTransitionHelper INSTANCE = new FragmentTransitionHelper();
    public static final TransitionImpl supportImpl;

    public FragmentTransitionHelper() {
    }

    public static final void runTransition(Fragment fragment, Fragment fragment2, boolean reverse, IndexedMap map, boolean start) {
        // The getClass calls throw NullPointerException for any null argument before anything else
        // runs.
        fragment.getClass();
        fragment2.getClass();
        map.getClass();
        // When reverse is true, B0 is called on fragment2; otherwise it is called on fragment.
        if (reverse) {
            fragment2.getEnterTransitionCallback();
        } else {
            fragment.getEnterTransitionCallback();
        }
    }

    public final TransitionImpl createSupportImpl() {
        try {
            Object instance = Class.forName("androidx.transition.FragmentTransitionSupport").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            return (TransitionImpl) instance;
        } catch (Exception e) {
            // Any failure, such as a missing class, no no-argument constructor or the wrong type,
            // yields null.
            return null;
        }
    }

    public static final void setViewsVisibility(List<? extends View> list, int visibility) {
        list.getClass();
        Iterator<? extends View> it = list.iterator();
        while (it.hasNext()) {
            it.next().setVisibility(visibility);
        }
    }

    public static final void removeUnmatched(IndexedMap map, IndexedMap otherMap) {
        map.getClass();
        otherMap.getClass();
        // Walks from the end so that removeAt does not shift indices still to be visited. Keys are
        // cast to String for the lookup in otherMap.
        for (int index = map.size() - 1; -1 < index; index--) {
            if (!otherMap.containsKey((String) map.keyAt(index))) {
                map.removeAt(index);
            }
        }
    }

    static {
        frameworkImpl = new PlatformTransitionImpl();
        // Static initializers run in textual order, so INSTANCE is already set when this line
        // calls it.
        supportImpl = INSTANCE.createSupportImpl();
    }
}

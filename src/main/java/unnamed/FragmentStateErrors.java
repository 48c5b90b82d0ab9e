/*
 * Always throws an IllegalStateException reading prefix, then the fragment's toString, then that
 * it is already attached to a FragmentManager.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentStateErrors {

    public static void throwAlreadyAttached(String prefix, Fragment fragment) {
        IllegalStateException illegalStateException = new IllegalStateException(prefix + fragment.toString() + " is already attached to a" +
            " FragmentManager.");
        throw illegalStateException;
    }
}

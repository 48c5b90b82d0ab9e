/*
 * Always throws Fragment.InstantiationException wrapping e, so it never returns normally. fragment
 * and prefix are appended to the message with no separator.
 */
package unnamed;

import androidx.annotation.DoNotInline;
import androidx.fragment.app.Fragment;

public final class FragmentInstantiationHelper {
    @DoNotInline
    public static void throwInstantiationException(Object fragment, Object prefix, Exception e) {
        throw new Fragment.InstantiationException("Unable to instantiate fragment " + fragment + prefix, e);
    }
}

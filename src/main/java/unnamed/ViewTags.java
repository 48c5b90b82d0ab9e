/*
 * Stores the given object on a view under the tag key dh2.a.
 */
package unnamed;

import android.view.View;

public abstract class ViewTags {
    public static final void setLifecycleOwnerTag(View view, vp2 lifecycleOwner) {
        view.setTag(dh2.a, lifecycleOwner);
    }
}

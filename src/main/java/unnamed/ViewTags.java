/*
 * Stores the given object on a view under the tag key view_tree_lifecycle_owner.
 */
package unnamed;

import android.view.View;

public abstract class ViewTags {
    public static final void setLifecycleOwnerTag(View view, androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        view.setTag(androidx.lifecycle.runtime.R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }
}

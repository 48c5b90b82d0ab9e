/*
 * Attaches a ViewTag to a view under a resource-id key, leaving the view's plain tag free.
 */
package unnamed;

import android.view.View;

public abstract class ViewTagUtil {
    public static final void attachTag(View view, ViewTag viewTag) {
        view.setTag(ResourceIds5.listLayout, viewTag);
    }
}

/*
 * Holds a resource id in a non-final static field initialised from R.
 */
package unnamed;

import app.resources.ids.R;

public abstract class ResourceIds2 {
    public static int resourceId = R.id.brightness_mirror_container;
}

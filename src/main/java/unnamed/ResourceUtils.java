package unnamed;

import com.valmeno.support.utils.ActivityUtils;

/**
 * The name the screens of this package use for ActivityUtils: resources and theme attributes read
 * through a context.
 */
public abstract class ResourceUtils extends ActivityUtils {
}

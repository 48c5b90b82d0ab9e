/*
 * Exposes an ActivityResultRegistry to code that registers for activity results.
 */
package unnamed;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityResultProvider {
    ActivityResultRegistry getActivityResultRegistry();
}

/*
 * Starts a new WindowInsets.Builder from the values of existing insets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class InsetsBuilders {
    public static WindowInsets.Builder createBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}

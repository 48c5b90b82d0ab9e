/*
 * Receives an action on a view, with its list position and item, and returns a boolean.
 */
package unnamed;

import android.view.View;

public interface OnViewActionListener {
    boolean onAction(View view, int position, Object item);
}

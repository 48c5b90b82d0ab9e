/*
 * Base of the screens in this package that build their views themselves: the project's plain
 * screen base, so that they are hidden from accessibility while paused and are re-attached when
 * the theme is applied anew (Hideable).
 */
package unnamed;

import app.fragment.AccessibleHideFragment;

public class BaseFragment extends AccessibleHideFragment {
}

/*
 * Static wrappers over ViewGroup's nested-scroll and transition-group methods, gathered in
 * Api21Impl. The top-level isTransitionGroup forwards to it.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class ViewGroupCompat {

    public abstract static class Api21Impl {

        /**
         * Call into {@link ViewGroup#getNestedScrollAxes()}.
         */
        public static int getNestedScrollAxes(ViewGroup viewGroup) {
            return viewGroup.getNestedScrollAxes();
        }

        /**
         * Call into {@link ViewGroup#isTransitionGroup()}.
         */
        public static boolean isTransitionGroup(ViewGroup viewGroup) {
            return viewGroup.isTransitionGroup();
        }

        /**
         * Call into {@link ViewGroup#setTransitionGroup(boolean)}.
         */
        public static void setTransitionGroup(ViewGroup viewGroup, boolean isTransitionGroup) {
            viewGroup.setTransitionGroup(isTransitionGroup);
        }
    }

    /**
     * There is no SDK check here, so callers must already be on API 21 or later, where
     * ViewGroup.isTransitionGroup exists.
     */
    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        return Api21Impl.isTransitionGroup(viewGroup);
    }
}

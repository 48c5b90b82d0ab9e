/*
 * Turns a horizontal drag into a swipe action, with a drag distance of 84dp so that progress
 * reaches ±1 at that length. While dragging, a preview popup opens once progress reaches 0.2 for
 * an action that has a direction. On release, a drag past ±1 reports the action through onSelect.
 */
package unnamed;

import com.valmeno.support.utils.ViewUtils;

public final class SwipeActionView extends DraggableFrameLayout {
    public final HostCallbacks pager;
    public final LayoutSettings navigator;
    public ItemPreviewPopup swipeController;
    public boolean armed;

    public SwipeActionView(HostCallbacks pager, LayoutSettings navigator, IndexCallback onSelect) {
        super(pager.getContext());
        this.pager = pager;
        this.navigator = navigator;
        setDragDistance(ViewUtils.dpToPx(getContext(), 84.0f));
        SwipeActionView self = this;
        setDragListener((progress, release) -> {
            boolean left = progress > 0;
            int targetEdge = targetIndex(left);
            int direction = edgeDirection(targetEdge);
            if (release) {
                boolean committed = Math.abs(progress) > 1;
                if (committed) {
                    onSelect.accept(targetEdge);
                }
                // A committed action with no direction closes the popup; otherwise an armed popup
                // is shown at the current index.
                if (committed && direction == 0) {
                    self.cancelSwipe();
                } else if (self.armed) {
                    self.swipeController.show(self, pager.getItems(), pager.getCurrentIndex());
                }
                self.armed = false;
                return;
            }
            // An unarmed drag ignores small movements and actions without a direction; once armed,
            // every move updates the popup.
            if (!self.armed && (direction == 0 || !(Math.abs(progress) >= 0.2f))) {
                return;
            }
            ItemPreviewPopup ctrl = self.swipeController;
            if (ctrl == null) {
                ctrl = new ItemPreviewPopup(self);
                self.swipeController = ctrl;
            }
            if (ctrl.slideTo(self, pager.getItems(), pager.getCurrentIndex(), direction, progress)) {
                self.performHapticFeedback(3);
            }
            self.armed = self.swipeController.isShowing();
        });
    }

    public static int edgeDirection(int edge) {
        if (edge == 10) return -1;
        if (edge == 11) return 1;
        return 0;
    }

    /**
     * getSelectedIndex is used as the item count. The answer only picks the drag's resistance in
     * DraggableFrameLayout (1.6 when true) and never refuses a drag: it is false with fewer than two
     * items, and otherwise true only at index 0 for a -1 action or at the last index for a +1 action.
     */
    @Override
    public boolean canDragTo(boolean forward) {
        int count = pager.getSelectedIndex();
        if (count <= 1) return false;
        int direction = edgeDirection(targetIndex(forward));
        return (direction < 0 && pager.getCurrentIndex() == 0) || (direction > 0 && pager.getCurrentIndex() == count - 1);
    }

    public final int targetIndex(boolean forward) {
        return forward ? navigator.getForwardSwipeAction() : navigator.getBackwardSwipeAction();
    }

    public void cancelSwipe() {
        armed = false;
        if (swipeController != null) {
            swipeController.dismiss();
            swipeController = null;
        }
    }
}

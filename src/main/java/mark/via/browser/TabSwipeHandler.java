/*
 * Drag layout that turns horizontal drags into tab actions. The sign of the offset selects a
 * configured swipe action. Actions 10 and 11 map to directions -1 and +1 and drive a preview popup
 * during the drag. On release, onTabSelected receives the action when the offset magnitude exceeds
 * 1.
 */
package mark.via.browser;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DragLayout;

import mark.via.common.widget.PagePreviewPopup;

import app.storage.WebViewSettings;

public final class TabSwipeHandler extends DragLayout {
    public final BrowserCallbacks browser;
    public final WebViewSettings tabs;
    public PagePreviewPopup overlay;

    public TabSwipeHandler(BrowserCallbacks browser, WebViewSettings tabs, androidx.core.util.Consumer onTabSelected) {
        super(browser.getContext());
        this.browser = browser;
        this.tabs = tabs;
        // The full drag distance is 84 dp, converted to pixels.
        setDragDistance(ViewUtils.dpToPx(getContext(), 84.0F));
        setDragListener((offset, released) -> {
            int selectedTab = targetTab(offset > 0.0F);
            int direction = directionOf(selectedTab);
            if (released) {
                if (Math.abs(offset) > 1.0F) {
                    onTabSelected.accept(selectedTab);
                }
                // The popup commits its selection only when the action has a direction or the drag
                // barely moved; otherwise it is closed.
                if (overlay != null && overlay.isShowing() && (direction != 0 || Math.abs(offset) <= 1.0F)) {
                    overlay.selectItem(this, browser.getTabs(), browser.getFlags());
                } else {
                    dismissOverlay();
                }
                return;
            }

            // A still or non-directional drag creates no popup. A popup already showing keeps
            // being updated, for example when the finger returns to 0.
            if ((offset == 0.0F || direction == 0) && (overlay == null || !overlay.isShowing())) {
                return;
            }

            if (overlay == null) {
                overlay = new PagePreviewPopup(getContext());
            }
            if (overlay.updatePopup(this, browser.getTabs(), browser.getFlags(), direction, offset)) {
                performHapticFeedback(3);
            }
        });
    }

    @Override
    public boolean canScroll(boolean positive) {
        int itemCount = browser.getCount();
        if (itemCount <= 1) {
            return false;
        }
        int direction = directionOf(targetTab(positive));
        // True only with at least two items: direction -1 with getFlags() at 0, or direction +1
        // with getFlags() at itemCount - 1.
        return direction < 0 && browser.getFlags() == 0
                || direction > 0 && browser.getFlags() == itemCount - 1;
    }

    public final int targetTab(boolean positive) {
        return positive ? tabs.getPositiveSwipeAction() : tabs.getNegativeSwipeAction();
    }

    /**
     * Any other action gives 0, which shows no preview.
     */
    public static int directionOf(int selectedTab) {
        if (selectedTab == 10) {
            return -1;
        }
        if (selectedTab == 11) {
            return 1;
        }
        return 0;
    }

    public void dismissOverlay() {
        if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
    }
}

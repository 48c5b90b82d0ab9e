package mark.via.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ids.StyleIds;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorViewTest {

    @Test
    public void wrapContentWidthFollowsCountSetAfterLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(StyleIds.LIGHT);
        PageIndicatorView view = new PageIndicatorView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        view.setIndicatorItemCount(3);
        ShadowLooper.idleMainLooper();

        // Three dots of diameter 2 * dotRadius with two gaps of dotSpacing between them.
        assertEquals(view.dotRadius * 2 * 3 + view.dotSpacing * 2, view.getWidth());
    }
}

package app.filters.ui;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.di.AppAccessor;

@RunWith(RobolectricTestRunner.class)
public class ContentBlockFragmentTest {

    // The content block page (its stores injected by the app's graph): the subscription filter
    // row stores the opposite of what it showed.
    @Test
    public void subscriptionFilterRowTogglesTheStoredSetting() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, ContentBlockFragment.class, null, "content_block");
        shadowOf(Looper.getMainLooper()).idle();
        ContentBlockFragment fragment = (ContentBlockFragment) FragmentUtils.getCurrentFragment(activity);
        boolean before = AppAccessor.getPreferences().isBlockingEnabled();

        RecyclerView list = fragment.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertNotEquals(before, AppAccessor.getPreferences().isBlockingEnabled());
    }
}

package app.ui;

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
public class SettingsFragmentTest {

    // The appearance page under the app's own Application: tapping the title option row (the last
    // of the preview and five setting rows) stores the opposite of what it showed.
    @Test
    public void titleOptionRowTogglesTheStoredSetting() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, SettingsFragment.class, null, "appearance");
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) FragmentUtils.getCurrentFragment(activity);
        boolean before = AppAccessor.getPreferences().isTitleEnabled();

        RecyclerView list = fragment.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotEquals(before, AppAccessor.getPreferences().isTitleEnabled());
    }
}

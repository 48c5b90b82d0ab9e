package app.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackActionModeCallbackTest {

    public static class SwipeScreen extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            EdgeSwipeLayout layout = new EdgeSwipeLayout(inflater.getContext());
            layout.setId(ViewUtils.containerId);
            layout.attachContent(new FrameLayout(inflater.getContext()));
            return layout;
        }
    }

    // The device has no network: a back swipe still starts the slide.
    @Test
    public void backSwipeStartsWithoutNetwork() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SwipeScreen screen = new SwipeScreen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        screen.requireView().layout(0, 0, 320, 480);
        BackActionModeCallback callback = new BackActionModeCallback(screen) {
            @Override
            public boolean shouldCloseOnBack() {
                return true;
            }

            @Override
            public void onBackAction() {
            }
        };

        callback.handleOnBackStarted(new BackEventCompat(0f, 100f, 0f, BackEventCompat.EDGE_LEFT));

        assertTrue(callback.actionModeActive);
    }
}

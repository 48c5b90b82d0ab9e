package app.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleProviderTest {

    // A screen's background work stops when the screen leaves the state it was started in.
    @Test
    public void subscriptionEndsWithTheOwnersLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PublishSubject<String> source = PublishSubject.create();
        source.to(LifecycleProvider.<String>from(controller.get())).subscribe();

        assertTrue(source.hasObservers());
        // Subscribed while resumed, so the work ends when the screen pauses.
        controller.pause();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(source.hasObservers());
    }
}

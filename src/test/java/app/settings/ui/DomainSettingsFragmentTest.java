package app.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.di.AppAccessor;
import app.galvobex.GalvoBex;
import app.resources.ids.IdRes;

import com.valmeno.support.utils.FragmentUtils;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DomainSettingsFragmentTest {

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void choiceOnThePageIsStoredForTheDomainWhenThePageCloses() {
        // The rows are built on the io scheduler; here they are built at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, DomainSettingsFragment.class,
                DomainSettingsFragment.createArguments("example.com"), "domain");
        shadowOf(Looper.getMainLooper()).idle();
        DomainSettingsFragment page = (DomainSettingsFragment) FragmentUtils.getCurrentFragment(activity);
        RecyclerView list = page.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);

        // Rows: domain switch, header, text size, user agent, autoplay, load images.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        // Choices: the global value, yes, no.
        choices.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the page saves the edit.
        controller.destroy();

        GalvoBex stored = AppAccessor.getProfileRepository().get("example.com", true);
        assertNotNull(stored);
        assertEquals(true, stored.hasLoadImages());
        assertFalse(stored.getLoadImages(true));
    }
}

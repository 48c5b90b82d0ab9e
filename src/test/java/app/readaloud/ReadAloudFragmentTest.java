package app.readaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.valmeno.support.utils.FragmentUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.di.AppAccessor;
import app.resources.ids.IdRes;
import mark.via.browser.BrowserFragment;
import mark.via.service.ReadAloudService;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudFragmentTest {

    // v://readaloud on the browser screen opens the read-aloud dialog over the queued page: it lists
    // the sentences; play, pause, next and the speed bar go through ReadAloudService to the
    // TextToSpeech engine.
    @Test
    public void controlsTheQueuedReadingThroughTheService() {
        Application app = ApplicationProvider.getApplicationContext();
        ReadAloudQueue.instance = null;
        ReadAloudQueue queue = ReadAloudQueue.getInstance(app);
        ShadowTextToSpeech engine = shadowOf(queue.getStorage().tts);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        queue.put(new ReadAloudTask("t1", "https://example.org/", "Example", Arrays.asList("One.", "Two.", "Three."), 0));
        ReadAloudService service = Robolectric.buildService(ReadAloudService.class).create().get();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle arguments = new Bundle();
        arguments.putString(BrowserFragment.KEY_URL, "https://example.org/");
        FragmentUtils.showFragment(activity, BrowserFragment.class, arguments, "browser");
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment browser = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("browser");
        assertTrue(browser.handlesIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("v://readaloud"))));
        shadowOf(Looper.getMainLooper()).idle();
        ReadAloudFragment screen = (ReadAloudFragment) browser.getChildFragmentManager().getFragments().get(browser.getChildFragmentManager().getFragments().size() - 1);
        View view = screen.requireView();

        RecyclerView list = view.findViewById(IdRes.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("One.", ((TextView) list.getChildAt(0)).getText().toString());

        view.findViewById(IdRes.play_pause).performClick();
        run(service);
        assertEquals("One.", engine.getLastSpokenText());
        view.findViewById(IdRes.play_pause).performClick();
        run(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isStopped());
        assertFalse(queue.findById("t1").isPlaying());
        assertEquals("Play", view.findViewById(IdRes.play_pause).getContentDescription());

        view.findViewById(IdRes.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        run(service);
        assertEquals("Two.", engine.getLastSpokenText());

        SeekBar speed = view.findViewById(IdRes.speed_seekbar);
        speed.setProgress(7);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(2.0f, AppAccessor.getPreferences().getReadAloudSpeed(), 0f);
        assertEquals(2.0f, queue.getStorage().speechRate, 0f);
        assertEquals("2.00x", ((TextView) view.findViewById(IdRes.speed_value)).getText().toString());
    }

    // Pause, then closing the dialog: the service stops (its listener goes with it) and the
    // changes already posted find no listener; the app keeps running, the reading stays paused.
    @Test
    public void pauseThenCloseKeepsTheAppRunning() {
        Application app = ApplicationProvider.getApplicationContext();
        ReadAloudQueue.instance = null;
        ReadAloudQueue queue = ReadAloudQueue.getInstance(app);
        shadowOf(queue.getStorage().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        queue.put(new ReadAloudTask("t1", "https://example.org/", "Example", Arrays.asList("One.", "Two."), 0));
        ServiceController<ReadAloudService> service = Robolectric.buildService(ReadAloudService.class).create();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReadAloudFragment screen = ReadAloudFragment.newInstance();
        screen.show(activity.getSupportFragmentManager(), "readaloud");
        shadowOf(Looper.getMainLooper()).idle();
        View playPause = screen.requireView().findViewById(IdRes.play_pause);

        playPause.performClick();
        run(service.get());
        playPause.performClick();
        run(service.get());
        screen.dismissNow();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(queue.findById("t1").isPlaying());
    }

    // The command the screen sent, handed to the service as the system would.
    private static void run(ReadAloudService service) {
        Intent command = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        service.onStartCommand(command, 0, 1);
    }
}

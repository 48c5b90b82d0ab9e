package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickListenerTest {

    // A tap reaches the handler a screen overrides, under whichever of its names it chose.
    @Test
    public void tapReachesTheOverriddenHandler() {
        View view = new View(RuntimeEnvironment.getApplication());
        List<String> handled = new ArrayList<>();
        view.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClicked(View clicked) {
                handled.add("viewClicked");
            }
        });
        view.performClick();
        view.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View clicked) {
                handled.add("handleClick");
            }
        });
        view.performClick();
        assertEquals(List.of("viewClicked", "handleClick"), handled);
    }
}

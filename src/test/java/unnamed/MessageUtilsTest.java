package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.resources.ids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageUtilsTest {

    // A screen's message shows its text with the given icon beside it.
    @Test
    public void showMessageShowsTheTextWithItsIcon() {
        MessageUtils.showMessage(ApplicationProvider.getApplicationContext(), "Saved", R.drawable.ph_icon);
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("Saved", view.getText().toString());
        assertNotNull(view.getCompoundDrawablesRelative()[0]);
    }
}

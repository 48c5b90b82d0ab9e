package mark.via;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.resources.ids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// BrowserApp joins the build with the DI graph (issue 4); until then a plain Application hosts
// this check of the manifest and the aapt-made resources.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineTest {

    @Test
    public void manifestAndAaptResourcesResolve() {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals("mark.via.gp", app.getPackageName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("mark.via.gp");
        assertEquals("mark.via.Trampoline", launcher.getComponent().getClassName());
        assertEquals("Browser", app.getString(R.string.app_name));
    }
}

package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class FileViewerFragmentTest {

    // Opened with a file's path, as the script details open it, the viewer shows the file's text under its name.
    @Test
    public void showsTheFileTextUnderItsName() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "notes.user.js");
        Files.write(file.toPath(), "// ==UserScript==\nalert(1);\n".getBytes());
        activity.setContentView(FragmentUtils.createContainer(activity));
        FragmentUtils.showFragment(activity, FileViewerFragment.class, FileViewerFragment.newInstance(file.getPath()), "viewer");
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        FileViewerFragment viewer = (FileViewerFragment) FragmentUtils.getCurrentFragment(activity);

        for (int i = 0; i < 100 && viewer.textView.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("// ==UserScript==\nalert(1);", viewer.textView.getText().toString());
        assertEquals("notes.user.js", ((android.widget.TextView) viewer.toolbar.findViewById(com.valmeno.support.widget.TitleBar.titleId)).getText().toString());
    }
}

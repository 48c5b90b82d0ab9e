package mark.via.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mark.via.gp.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileBrowserTest {

    @Test
    public void listsParentThenFoldersThenFilesByName() throws Exception {
        File dir = Files.createTempDirectory("browse").toFile();
        new File(dir, "b.txt").createNewFile();
        new File(dir, "C").mkdir();
        new File(dir, "a").mkdir();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FileBrowser.class);
        intent.putExtra("Path", dir.getPath());

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();

        assertEquals(dir.getAbsolutePath(), ((TextView) browser.findViewById(R.id.f5)).getText().toString());
        ListView list = browser.findViewById(R.id.b6);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(dir.getParentFile(), list.getAdapter().getItem(0));
        assertEquals("a", ((File) list.getAdapter().getItem(1)).getName());
        assertEquals("C", ((File) list.getAdapter().getItem(2)).getName());
        assertEquals("b.txt", ((File) list.getAdapter().getItem(3)).getName());
    }
}

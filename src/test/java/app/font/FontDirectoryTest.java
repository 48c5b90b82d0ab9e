package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontDirectoryTest {

    // A font picked from elsewhere is copied into the font folder; the list starts with the
    // default font, then the font files by name (any case), and leaves other files out.
    @Test
    public void addedFontIsCopiedAndListedAfterTheDefault() throws Exception {
        File fonts = Files.createTempDirectory("fonts").toFile();
        File picked = new File(Files.createTempDirectory("picked").toFile(), "b.otf");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(fonts, "A.ttf").toPath(), new byte[]{1});
        Files.write(new File(fonts, "notes.txt").toPath(), new byte[]{1});
        FontDirectory directory = new FontDirectory(fonts.getPath());

        FontItem added = directory.addFont(picked.getPath());
        assertTrue(new File(fonts, "b.otf").isFile());
        assertEquals(new File(fonts, "b.otf").getAbsolutePath(), added.getFilePath());

        List<FontItem> list = directory.listFonts();
        assertEquals(3, list.size());
        assertEquals("", list.get(0).getFilePath());
        assertEquals("A.ttf", new File(list.get(1).getFilePath()).getName());
        assertEquals("b.otf", new File(list.get(2).getFilePath()).getName());
    }
}

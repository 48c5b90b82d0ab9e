package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageNamesTest {

    // The language list names each tag in its own language, with its country when the tag has one;
    // Chinese is decided by script or region, and a tag without a name gives the default.
    @Test
    public void tagIsNamedInItsOwnLanguage() {
        assertEquals("português(Brasil)", LanguageNames.getLanguageName("pt-BR", "default"));
        assertEquals("中文(繁體)", LanguageNames.getLanguageName("zh-Hant-HK", "default"));
        assertEquals("中文(简体)", LanguageNames.getLanguageName("zh-SG", "default"));
        assertEquals("default", LanguageNames.getLanguageName("", "default"));
    }
}

package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NamedFlagsTest {

    // The privacy screen, the version 3 upgrade and the browser menu name one bit each their own
    // way; what one screen sets, the others read, and no other bit moves.
    @Test
    public void aBitSetUnderOneNameReadsBackUnderTheOthers() {
        WebSettingsFlags flags = new WebSettingsFlags(0);
        flags.setDntEnabled(true);
        assertTrue(flags.isDoNotTrack());
        assertEquals(0x80000, flags.getBits());

        flags.setAdBlockPlus(true);
        assertTrue(flags.isItem28Active() && flags.isBlockingEnabled());
        flags.setDntEnabled(false);
        assertFalse(flags.isDntEnabled());
        assertEquals(0x1, flags.getBits());
    }

    // A screen of package unnamed marks the homepage stale by its copy's name; the homepage
    // builder's own name reads the same bit on the one shared instance.
    @Test
    public void theHomepageMarkOfEitherCopyIsOneBit() {
        DarkModeFlags.instance = null;
        DarkModeFlags.getInstance().setOptionOne(true);
        assertTrue(DarkModeFlags.getInstance().isHomepageOutdated());
        assertFalse(DarkModeFlags.getInstance().isStylesheetOutdated());
        DarkModeFlags.getInstance().setHomepageOutdated(false);
        assertFalse(DarkModeFlags.getInstance().isOptionOne());
    }
}

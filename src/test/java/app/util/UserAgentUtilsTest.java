package app.util;

import static org.junit.Assert.assertEquals;

import com.valmeno.wormhole.UserAgentPreset;

import org.junit.Test;

public class UserAgentUtilsTest {

    // A built-in id applies its preset's string; DEFAULT keeps the system agent; a saved id keeps its own string.
    @Test
    public void presetIdSelectsItsUserAgent() {
        assertEquals(UserAgentPreset.IPHONE.getUserAgent(),
                UserAgentUtils.selectUserAgent(UserAgentPreset.IPHONE.getPresetId(), "saved", "system"));
        assertEquals("system", UserAgentUtils.selectUserAgent(UserAgentPreset.DEFAULT.getPresetId(), "saved", "system"));
        assertEquals("saved", UserAgentUtils.selectUserAgent(5, "saved", "system"));
    }
}

package com.valmeno.wormhole;

/**
 * The built-in user agents. Their ids run from 0 (DEFAULT, the WebView's own agent) downwards;
 * positive ids and ids of -999 or below belong to saved and custom agents.
 */
public enum UserAgentPreset {
    DEFAULT(0, ""),
    ANDROID_PHONE(-1, "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"),
    ANDROID_TABLET(-2, "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"),
    IPAD(-3, "Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"),
    IPHONE(-4, "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"),
    OSX_CHROME(-5, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"),
    SYMBIAN(-6, "Mozilla/5.0 (SymbianOS/9.4; Series60/5.0 NokiaN97-1/12.0.024; Profile/MIDP-2.1 Configuration/CLDC-1.1; en-us) AppleWebKit/525 (KHTML, like Gecko) BrowserNG/7.1.18124"),
    WINDOWS_CHROME(-7, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"),
    WINDOWS_IE(-8, "Mozilla/5.0 (Windows NT 10.0; WOW64; Trident/7.0; rv:11.0) like Gecko");

    public static final Companion Companion = new Companion();

    private final int presetId;
    private final String userAgent;

    UserAgentPreset(int presetId, String userAgent) {
        this.presetId = presetId;
        this.userAgent = userAgent;
    }

    public int getPresetId() {
        return presetId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The preset with this id, or null when the id is no built-in one. */
        public UserAgentPreset fromPresetId(int presetId) {
            for (UserAgentPreset preset : values()) {
                if (preset.presetId == presetId) {
                    return preset;
                }
            }
            return null;
        }

        public UserAgentPreset fromId(int id) {
            return fromPresetId(id);
        }
    }
}

/*
 * A startup step that reads the saved user-agent choice from preferences, maps it to an id and
 * agent string, and pushes them into LayoutSettings.
 */
package unnamed;

import com.valmeno.wormhole.UserAgentPreset;

public class UserAgentApplier implements StartupStep {
    public final PreferenceStore preferences;
    public final LayoutSettings webSettings;

    public UserAgentApplier(PreferenceStore preferenceStore, LayoutSettings layoutSettings) {
        this.preferences = preferenceStore;
        this.webSettings = layoutSettings;
    }

    @Override
    public int getOrder() {
        return 6;
    }

    /**
     * Choices 2–5 pick fixed presets. Choice 6 returns id -999 paired with the caller's own
     * string. Every other value, including 0 and 1, falls back to DEFAULT.
     */
    public static TaggedPair resolveUserAgent(int choice, String customUserAgent) {
        UserAgentPreset userAgentPreset;
        if (choice == 2) {
            userAgentPreset = UserAgentPreset.WINDOWS_CHROME;
        } else if (choice == 3) {
            userAgentPreset = UserAgentPreset.WINDOWS_IE;
        } else if (choice == 4) {
            userAgentPreset = UserAgentPreset.IPHONE;
        } else if (choice == 5) {
            userAgentPreset = UserAgentPreset.SYMBIAN;
        } else if (choice != 6) {
            userAgentPreset = UserAgentPreset.DEFAULT;
        } else {
            return new TaggedPair(Integer.valueOf(-999), customUserAgent);
        }
        return new TaggedPair(Integer.valueOf(userAgentPreset.getPresetId()), userAgentPreset.getUserAgent());
    }

    @Override
    public void apply() {
        // When "agentchoose" was never saved it reads as 0, which resolves to the DEFAULT preset.
        TaggedPair userAgent = resolveUserAgent(this.preferences.getInt("agentchoose", 0), this.preferences.getString("userAgentString", ""));
        this.webSettings.setUserAgentId((Integer) userAgent.first);
        // The raw string is applied only when the id counts as custom, so picking a preset leaves
        // the stored custom agent untouched.
        if (UserAgents.isCustomPresetId((Integer) userAgent.first)) {
            this.webSettings.setCustomUserAgent((String) userAgent.second);
        }
    }
}

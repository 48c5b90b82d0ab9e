/*
 * Version 6 upgrade step that reads the legacy dropdown index and custom string, maps them with
 * presetFor, and stores the preset id, plus the string when UserAgentUtils accepts that id.
 */
package app.upgrade;

import com.valmeno.wormhole.UserAgentPreset;

import unnamed.Pair2;
import app.storage.KeyValueStore;
import app.storage.WebViewSettings;
import app.util.UserAgentUtils;

/** Migrate the int dropdown index + custom agent string to a preset id.
 * Agent-choose indices: 2 Chrome, 3 IE, 4 iPhone, 5 Symbian, 6 custom,
 * anything else default. */
public class UserAgentUpgrade implements UpgradeStep {
    public final KeyValueStore prefs;
    public final WebViewSettings settings;

    public UserAgentUpgrade(KeyValueStore prefs, WebViewSettings settings) {
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override public int getVersion() { return 6; }

    @Override public void apply() {
        // Absent values read as index 0 and an empty string, which presetFor maps to the default
        // preset.
        int legacyAgentId = prefs.getInt("agentchoose", 0);
        String legacyAgentString = prefs.getString("userAgentString", "");

        Pair2<Integer, String> legacy = presetFor(legacyAgentId, legacyAgentString);

        settings.setUserAgentPreset(legacy.first);
        // Whether -999 passes this check depends on UserAgentUtils; the preset id is stored either
        // way.
        if (UserAgentUtils.isValidPresetId(legacy.first)) {
            settings.setUserAgentString(legacy.second);
        }
    }

    /**
     * Returns the preset's id and its own agent string for indexes 2 to 5, id -999 with the
     * caller's string for 6, and the default preset for every other index, negative ones included.
     */
    public static Pair2<Integer, String> presetFor(int agentChoose, String custom) {
        UserAgentPreset preset;
        switch (agentChoose) {
            case 2:
                preset = UserAgentPreset.WINDOWS_CHROME;
                break;
            case 3:
                preset = UserAgentPreset.WINDOWS_IE;
                break;
            case 4:
                preset = UserAgentPreset.IPHONE;
                break;
            case 5:
                preset = UserAgentPreset.SYMBIAN;
                break;
            case 6:
                // The custom string is returned as passed, which is empty when the preference was
                // absent.
                return new Pair2<>(-999, custom);
            case 0:
            case 1:
            default:
                preset = UserAgentPreset.DEFAULT;
                break;
        }
        return new Pair2<>(preset.getPresetId(), preset.getUserAgent());
    }
}

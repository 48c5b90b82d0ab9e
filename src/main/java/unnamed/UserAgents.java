/*
 * Chooses and names WebView user agent strings. Built-in UserAgentPreset values sit beside custom
 * entries kept in the history manager's user agent store. resolveUserAgent picks the final string
 * from the user's type, desktop mode and strings cached in UaCache, and string helpers tidy a user
 * agent or strip WebView markers from it.
 */
package unnamed;

import logging.Logger;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.valmeno.wormhole.UserAgentPreset;

import java.util.ArrayList;
import java.util.List;

public abstract class UserAgents {

    /**
     * Any exception is logged and null returned, so callers must handle null.
     */
    public static String getDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        return null;
    }

    /**
     * Builds one SettingEntry per preset in enum order, each named from its string resource.
     */
    public static List buildPresets(Context context) {
        List result = new ArrayList<>();
        for (UserAgentPreset preset : UserAgentPreset.values()) {
            result.add(SettingEntry.create(preset.getPresetId(), context.getString(getPresetNameRes(preset)), preset.getUserAgent()));
        }
        return result;
    }

    public static String resolveUserAgent(
        int userAgentType,
        String defaultUserAgent,
        String webViewUa,
        boolean desktopMode,
        int desktopUaPresetId,
        String desktopUserAgent
    ) {
        int id = userAgentType;
        // Desktop mode overrides the user's type: desktop preset 0 returns the Windows Chrome
        // string at once, while any other desktop preset becomes the id, with the custom desktop
        // string as fallback or Windows Chrome when that string is empty.
        if (desktopMode) {
            if (desktopUaPresetId == 0) {
                return UserAgentPreset.WINDOWS_CHROME.getUserAgent();
            } else {
                id = desktopUaPresetId;
                defaultUserAgent = TextUtils.isEmpty(desktopUserAgent)
                    ? UserAgentPreset.WINDOWS_CHROME.getUserAgent() : desktopUserAgent;
            }
        }

        // Positive ids are custom entries, and a string cached in UaCache for the id replaces the
        // fallback.
        if (id > 0) {
            String customUaLabs = UaCache.getInstance().getUserAgent(id);
            if (customUaLabs != null) {
                defaultUserAgent = customUaLabs;
            }
        }

        return resolveUserAgentById(id, defaultUserAgent, webViewUa);
    }

    public static String resolveUserAgentById(int presetId, String webViewUa, String defaultUserAgent) {
        // The checks run in order: the DEFAULT id returns defaultUserAgent, any other known preset
        // returns its own string, and unknown ids fall back to webViewUa.
        if (presetId == UserAgentPreset.DEFAULT.getPresetId()) {
            return defaultUserAgent;
        }

        UserAgentPreset preset = UserAgentPreset.Companion.fromPresetId(presetId);
        if (preset != null) {
            return preset.getUserAgent();
        }

        return webViewUa;
    }

    public static String getPresetName(Context context, int presetId) {
        // Zero and negative ids are built-in presets named from resources. An unknown built-in id
        // yields an empty string, as does a positive id whose stored entry is missing or is not of
        // type 1.
        if (presetId <= 0) {
            UserAgentPreset preset = UserAgentPreset.Companion.fromPresetId(presetId);
            return preset != null ? context.getString(getPresetNameRes(preset)) : "";
        }
        SettingEntry ua = AppServices.getHistoryManager()
            .getUserAgentStore()
            .findById(presetId);
        if (ua != null && ua.getType() == 1) {
            return ua.getName() != null ? ua.getName() : "";
        }
        return "";
    }

    public static List getAllPresets(Context context) {
        List list = UserAgents.buildPresets(context);
        // Stored type 1 entries follow the built-in ones; buildPresets returns a new list, so
        // appending changes nothing shared.
        list.addAll(AppServices.getHistoryManager().getUserAgentStore().listByType(1));
        return list;
    }

    public static boolean isDesktopPreset(int userAgentType) {
        return userAgentType == UserAgentPreset.WINDOWS_CHROME.getPresetId()
            || userAgentType == UserAgentPreset.WINDOWS_IE.getPresetId()
            || userAgentType == UserAgentPreset.OSX_CHROME.getPresetId();
    }

    public static boolean isCustomPresetId(int presetId) {
        // Positive ids and ids of -999 or below count as custom, which leaves -998 through 0 for
        // built-in presets.
        return presetId > 0 || presetId <= -999;
    }


    public static int getPresetNameRes(UserAgentPreset preset) {
        // Every enum constant needs a case here; an unmapped one throws AssertionError, which
        // buildPresets would also hit.
        switch (preset) {
            case DEFAULT:
                return ResourceIds7.ua_preset_default;
            case ANDROID_PHONE:
                return ResourceIds7.ua_preset_android_phone;
            case ANDROID_TABLET:
                return ResourceIds7.ua_preset_android_tablet;
            case WINDOWS_CHROME:
                return ResourceIds7.ua_preset_windows_chrome;
            case WINDOWS_IE:
                return ResourceIds7.ua_preset_windows_ie;
            case OSX_CHROME:
                return ResourceIds7.ua_preset_osx_chrome;
            case IPHONE:
                return ResourceIds7.ua_preset_iphone;
            case IPAD:
                return ResourceIds7.ua_preset_ipad;
            case SYMBIAN:
                return ResourceIds7.ua_preset_symbian;
            default:
                throw new AssertionError(preset);
        }
    }

    public static String normalizeUserAgent(String userAgent) {
        // Each run of tabs, newlines or carriage returns becomes one space, then outer whitespace
        // is trimmed, so "A\r\n\tB " becomes "A B"; a null argument throws NullPointerException.
        return userAgent.replaceAll("[\\t\\n\\r]+", " ").trim();
    }

    public static String stripWebViewToken(String userAgent) {
        // Null and empty input are returned unchanged.
        if (userAgent == null || userAgent.isEmpty()) {
            return userAgent;
        }

        // Only the first "; wv" is removed, exactly four characters; without it the string is
        // returned as is and no Version token is touched.
        int wvIndex = userAgent.indexOf("; wv");
        if (wvIndex < 0) {
            return userAgent;
        }

        StringBuilder builder = new StringBuilder(userAgent);
        builder.delete(wvIndex, wvIndex + 4);

        // Next, the first " Version/" token is cut up to the next space or the end, so "A (B; wv)
        // C Version/1 D" becomes "A (B) C D".
        int versionIndex = builder.indexOf(" Version/");
        if (versionIndex >= 0) {
            int versionEnd = builder.indexOf(" ", versionIndex + 1);
            if (versionEnd < 0) {
                versionEnd = builder.length();
            }
            if (versionEnd > versionIndex) {
                builder.delete(versionIndex, versionEnd);
            }
        }

        return builder.toString();
    }
}

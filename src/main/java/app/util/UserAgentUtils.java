/*
 * Works out which User-Agent string a page should use, and names and lists the presets.
 * resolveUserAgent picks a preset id and a fallback string from the override settings or the
 * current selection, and looks positive ids up in StringCache. It then passes the result to
 * selectUserAgent, which maps the id to the default UA, a built-in preset or the fallback, and
 * tablet mode rewrites that through toTabletUserAgent. For naming, ids at or below zero are
 * treated as built-in presets and positive ones as stored records.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.valmeno.wormhole.UserAgentPreset;

import java.util.ArrayList;
import java.util.List;

import app.resources.ids.R;

import app.di.AppAccessor;

import logging.Logger;

import app.settings3.SettingsData;

import app.store.StringCache;

/**
 * 儲存頁面自定義 User Agent 字串相關方法
 */
public abstract class UserAgentUtils {

    /**
     * 由系統偵測 User Agent
     */
    public static String getSystemUserAgent(Context context) {
        // Returns null below API 21 or when the WebView lookup throws, so callers need their own
        // fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * 建立內建 User Agent 清單
     */
    public static List buildPresetList(Context context) {
        List mPresets = new ArrayList<>();
        for (UserAgentPreset i : UserAgentPreset.values()) {
            // Adds one SettingsData per UserAgentPreset constant, in declaration order, holding
            // its id, localized name and UA string.
            int preset = i.getPresetId();

            // 建立 SettingsData
            SettingsData data = SettingsData.createTyped(preset,
                    context.getString(getPresetNameResId(i)), i.getUserAgent());
            mPresets.add(data);
        }
        return mPresets;
    }

    /**
     * 解析實際要使用的 User Agent
     * 優先順序：
     *   1. Override
     *   2. 直接指定的 User Agent
     *   3. 整數儲存的 User Agent
     *   4. preset（指定 user agent)
     *   - 若先前都無指定 user agent 就用原本的 user agent
     */
    public static String resolveUserAgent(int currentUserAgent,
                                          String systemUserAgent,
                                          String defaultUserAgent,
                                          boolean uaPatchEnabled,
                                          int uaPatchUserAgent,
                                          String customUserAgent,
                                          boolean isTabletUi) {
        // 優先順序：
        // 1. Override
        // 2. 直接指定的 User Agent
        // 3. 整數儲存的 User Agent
        // 4. preset（指定 user agent
        // - 若先前都無指定 user agent 就用原本的 user agent
        final String userAgent;
        final int presetId;

        // With the override on and id 0, Windows Chrome is returned at once, skipping the
        // StringCache lookup and the tablet rewrite. Otherwise the override id is used, with the
        // custom string or Windows Chrome as fallback. With the override off, currentUserAgent and
        // systemUserAgent are used.
        if (uaPatchEnabled) {
            // override user-agent
            if (uaPatchUserAgent == 0) {
                // use Windows Chrome
                return UserAgentPreset.WINDOWS_CHROME.getUserAgent();
            }
            presetId = uaPatchUserAgent;
            if (TextUtils.isEmpty(customUserAgent)) {
                userAgent = UserAgentPreset.WINDOWS_CHROME.getUserAgent();
            } else {
                userAgent = customUserAgent;
            }
        } else {
            presetId = currentUserAgent;
            userAgent = systemUserAgent;
        }

        // 以 id 抓取 user agent
        String customUA = null;
        // Only positive ids are looked up in StringCache, and a cached string replaces the
        // fallback. For example, with the override off and currentUserAgent 5, a cached string for
        // 5 is used unless 5 is DEFAULT's id or a built-in preset id.
        if (presetId > 0) {
            customUA = StringCache.getInstance().getString(presetId);
        }

        String ua = selectUserAgent(presetId,
                customUA != null? customUA : userAgent, defaultUserAgent);

        if (isTabletUi) {
            return toTabletUserAgent(ua);
        } else {
            return ua;
        }
    }

    /**
     * 取得指定 id 的 preset 名稱
     */
    public static String getPresetName(Context context, int userAgent) {
        // 若是 user agent 內建項目
        if (userAgent <= 0) {
            // Ids at or below 0 are looked up among the built-in presets; an unknown one gives "".
            UserAgentPreset preset = UserAgentPreset.Companion.fromId(userAgent);
            if (preset != null) {
                return context.getString(getPresetNameResId(preset));
            } else {
                return "";
            }
        }

        SettingsData data = AppAccessor.getRepository().getDataSource().getById(userAgent);
        // A positive id names a stored record. Only records of type 1 return their key as the
        // name; a missing record or any other type gives "".
        if (data != null && data.getType() == 1) {
            return data.getKey();
        } else {
            return "";
        }
    }

    /**
     * 回傳內建與自定義 User Agent
     */
    public static List getAllUserAgents(Context context) {
        List presetList = buildPresetList(context);
        // Built-in presets come first, followed by the stored type-1 records.
        presetList.addAll(AppAccessor.getRepository().getDataSource().listByType(1));
        return presetList;
    }

    /**
     * 判斷是否是桌機 user agent id
     */
    public static boolean isDesktopPreset(int id) {
        return id == UserAgentPreset.WINDOWS_CHROME.getPresetId() ||
                id == UserAgentPreset.WINDOWS_IE.getPresetId() ||
                id == UserAgentPreset.OSX_CHROME.getPresetId();
    }

    /**
     * 判斷 id 是否合法
     */
    public static boolean isValidPresetId(int value) {
        // Accepts positive ids and ids at or below -999, so 0 and everything from -1 to -998 is
        // rejected.
        return value > 0 || value <= -999;
    }

    /**
     * 正規化空格字元
     */
    public static String normalizeWhitespace(String input) {
        // Runs of tabs, CR and LF become one space, but plain spaces are not collapsed. A null
        // input throws NullPointerException.
        return input.replaceAll("[\\t\\n\\r]+", " ").trim();
    }

    /**
     * 產生精簡系統與 Chrome 版本資訊的 ua
     */
    public static String toTabletUserAgent(String ua) {
        if (ua == null) {
            return null;
        }

        // Inputs under 8 characters, inputs without "Android", and inputs without ") AppleWebKit"
        // after it all come back unchanged.
        if (ua.length() < 8) {
            return ua;
        }

        final String TOKEN_ANDROID = "Android";
        final String TOKEN_CHROME = "Chrome/";

        StringBuilder sb = new StringBuilder();

        int tokenIndex = ua.indexOf(TOKEN_ANDROID);
        if (tokenIndex < 0) {
            return ua;
        }

        int startIndex = ua.indexOf(") AppleWebKit", tokenIndex);
        if (startIndex < 0) {
            return ua;
        }
        sb.append(ua, 0, tokenIndex + TOKEN_ANDROID.length());
        sb.append(" 10; K");

        tokenIndex = ua.indexOf(TOKEN_CHROME, startIndex);
        int dotIndex = tokenIndex < 0 ? -1 : ua.indexOf(".", tokenIndex + TOKEN_CHROME.length());
        // Without "Chrome/", or without a dot after it, the rest is copied unchanged. If no space
        // follows the version, nothing after the version is kept.
        if (dotIndex < 0) {
            sb.append(ua, startIndex, ua.length());
        } else {
            sb.append(ua, startIndex, dotIndex + 1);
            sb.append("0.0.0");

            int spaceIndex = ua.indexOf(" ", dotIndex);
            if (spaceIndex > 0) {
                sb.append(ua, spaceIndex,ua.length());
            }
        }

        return sb.toString();
    }

    /**
     * 移除 WebView 標記 "; wv" 與 " Version/" 欄位
     */
    public static String stripWebViewToken(String original) {
        if (original == null || original.isEmpty()) {
            return original;
        }

        // Without "; wv" the string is returned as is, even if it contains " Version/".
        int index = original.indexOf("; wv");
        if (index < 0) {
            return original;
        }

        StringBuilder sb = new StringBuilder(original);
        // For example, "(Linux; Android 13; wv) AppleWebKit Version/4.0 Chrome/12" becomes
        // "(Linux; Android 13) AppleWebKit Chrome/12". The Version field is cut up to, but not
        // including, the next space, or to the end of the string.
        sb.delete(index, index + 4);

        final String removeString = " Version/";
        index = sb.indexOf(removeString);
        if (index >= 0) {
            int endIndex = sb.indexOf(" ", index + 1);
            if (endIndex < 0) {
                endIndex = sb.length();
            }
            if (endIndex > index) {
                sb.delete(index, endIndex);
            }
        }

        return sb.toString();
    }

    /**
     * 依 id 取出對應 User Agent 字串
     */
    public static String selectUserAgent(int id, String userAgent, String systemUa) {
        final String result;
        // The DEFAULT preset id yields the third argument, which resolveUserAgent fills with
        // defaultUserAgent. Other built-in ids give their fixed string, and any other id gives the
        // passed userAgent.
        if (id == UserAgentPreset.DEFAULT.getPresetId()) {
            result = systemUa;
        } else {
            UserAgentPreset preset = UserAgentPreset.Companion.fromId(id);
            if (preset != null) {
                // built-in id
                result = preset.getUserAgent();
            } else {
                // saved item
                result = userAgent;
            }
        }
        return result;
    }

    /**
     * Maps each built-in preset to its display-name string resource. A constant without a case
     * throws AssertionError, so any new preset needs an entry here.
     */
    public static int getPresetNameResId(UserAgentPreset preset) {
        switch (preset) {
            case ANDROID_PHONE:
                return R.string.ua0;
            case ANDROID_TABLET:
                return R.string.ua1;
            case IPAD:
                return R.string.ua2;
            case IPHONE:
                return R.string.ua3;
            case OSX_CHROME:
                return R.string.ua4;
            case SYMBIAN:
                return R.string.ua5;
            case WINDOWS_CHROME:
                return R.string.ua6;
            case WINDOWS_IE:
                return R.string.ua7;
            case DEFAULT:
                return R.string.setting777;
            default:
                throw new AssertionError(preset);
        }
    }
}

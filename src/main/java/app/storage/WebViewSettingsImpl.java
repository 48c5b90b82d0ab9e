package app.storage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.design.BackgroundDesignInfo;
import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.design.SearchDesignInfo;
import server.ProductionServerUrls;
import server.ServerUrls;
import server.UsServerUrls;

/**
 * The app's settings. Every value lives in the persistent store under one key; the cache keeps
 * what was read or written, so a value is read from disk once; one never written reads as the
 * getter's default. Getter and setter of a pair, and the other names callers use for the same
 * value, share that key.
 */
public class WebViewSettingsImpl implements WebViewSettings {

    /**
     * Web settings flags before any change; the value WebSettingsUpgrade takes its defaults from.
     */
    public static final int DEFAULT_WEB_FLAGS = 96495257;

    /**
     * The menu before the user arranges it (app.browser.menu.ShortcutSettingsFragment): every item
     * MenuItemFactory makes, in the order its getVisibleIds lists them.
     */
    public static final int[] DEFAULT_MENU_ITEMS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            24, 25, 26, 23, 27, 28, 29, 30, 31, 32, 33, 40, 34, 35, 36, 37, 38, 39, 41};

    /**
     * Design records as HomeSkinUpgrade first writes them.
     */
    public static final int DEFAULT_LOGO_TEXT = 193766400;
    public static final int DEFAULT_LOGO_STROKE = 2490468;
    public static final int DEFAULT_FAVORITES = 1638446;

    /**
     * The fixed about: pages of the homepage choice, in the order of its list; any other URL is
     * the custom homepage (type 3).
     */
    public static final String[] HOME_PAGES = {"about:home", "about:blank", "about:bookmarks"};

    public final KeyValueStore store;
    public final CacheStore cache;

    public WebViewSettingsImpl(KeyValueStore store, CacheStore cache) {
        this.store = store;
        this.cache = cache;
    }

    public final int readInt(String key, int defVal) {
        if (!cache.contains(key)) {
            if (!store.contains(key)) {
                return defVal;
            }
            cache.putInt(key, store.getInt(key, defVal));
        }
        return cache.getInt(key, defVal);
    }

    public final void writeInt(String key, int value) {
        cache.putInt(key, value);
        store.putInt(key, value);
    }

    public final long readLong(String key, long defVal) {
        if (!cache.contains(key)) {
            if (!store.contains(key)) {
                return defVal;
            }
            cache.putLong(key, store.getLong(key, defVal));
        }
        return cache.getLong(key, defVal);
    }

    public final void writeLong(String key, long value) {
        cache.putLong(key, value);
        store.putLong(key, value);
    }

    public final boolean readBoolean(String key, boolean defVal) {
        if (!cache.contains(key)) {
            if (!store.contains(key)) {
                return defVal;
            }
            cache.putBoolean(key, store.getBoolean(key, defVal));
        }
        return cache.getBoolean(key, defVal);
    }

    public final void writeBoolean(String key, boolean value) {
        cache.putBoolean(key, value);
        store.putBoolean(key, value);
    }

    public final String readString(String key, String defVal) {
        if (!cache.contains(key)) {
            if (!store.contains(key)) {
                return defVal;
            }
            cache.putString(key, store.getString(key, defVal));
        }
        // A value set to null reads as the default, as it does once the store has dropped it.
        String value = cache.getString(key, defVal);
        return value == null ? defVal : value;
    }

    public final void writeString(String key, String value) {
        cache.putString(key, value);
        store.putString(key, value);
    }

    public final int[] readIds(String key) {
        String text = readString(key, "");
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Integer.parseInt(parts[i].trim());
        }
        return ids;
    }

    /**
     * Null clears the list.
     */
    public final void writeIds(String key, int[] ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (int id : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        writeString(key, sb.toString());
    }

    // Flag groups

    @Override
    public WebSettingsFlags getWebSettingsFlags() {
        return new WebSettingsFlags(readInt("web_flags", DEFAULT_WEB_FLAGS));
    }

    @Override
    public void saveWebSettingsFlags(WebSettingsFlags flags) {
        writeInt("web_flags", flags.getBits());
    }

    @Override
    public WebSettingsFlags getFlags() {
        return getWebSettingsFlags();
    }

    @Override
    public void setFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public void saveFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags current() {
        // enabled is the ad-block list's global switch: the one ad-block bit, 0x1.
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setEnabled(flags.isAdBlockEnabled());
        return flags;
    }

    @Override
    public void save(WebSettingsFlags flags) {
        flags.setAdBlockPlus(flags.isEnabled());
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags getSettings() {
        return getWebSettingsFlags();
    }

    @Override
    public void saveSettings(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags getWebFlags() {
        return getWebSettingsFlags();
    }

    @Override
    public void setWebFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags getSiteFlags() {
        return getWebSettingsFlags();
    }

    @Override
    public void setSiteFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags getPrivacySettings() {
        return getWebSettingsFlags();
    }

    @Override
    public void savePrivacySettings(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags getLayoutFlags() {
        return getWebSettingsFlags();
    }

    @Override
    public void saveLayoutFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public void setLayoutFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public void putLayoutFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public void setWebSettingsFlags(WebSettingsFlags flags) {
        saveWebSettingsFlags(flags);
    }

    @Override
    public WebSettingsFlags getGlobalSiteSettings() {
        return getWebSettingsFlags();
    }

    @Override
    public ExtendedFlags getExtendedFlags() {
        return new ExtendedFlags(readInt("extended_flags", ExtendedFlags.DEFAULT_FLAGS));
    }

    @Override
    public void saveExtendedFlags(ExtendedFlags flags) {
        writeInt("extended_flags", flags.getBits());
    }

    @Override
    public void setExtendedFlags(ExtendedFlags flags) {
        saveExtendedFlags(flags);
    }

    @Override
    public void saveFlags(ExtendedFlags flags) {
        saveExtendedFlags(flags);
    }

    @Override
    public SecondaryFlags getSecondaryFlags() {
        return new SecondaryFlags(readInt("secondary_flags", 0));
    }

    @Override
    public void saveSecondaryFlags(SecondaryFlags flags) {
        writeInt("secondary_flags", flags.getBits());
    }

    @Override
    public void setSecondaryFlags(SecondaryFlags flags) {
        saveSecondaryFlags(flags);
    }

    @Override
    public MiscFlags getMiscFlags() {
        return new MiscFlags(readInt("misc_flags", 0));
    }

    @Override
    public void setMiscFlags(MiscFlags flags) {
        writeInt("misc_flags", flags.getBits());
    }

    /**
     * The dark mode flags are one instance shared by the whole app.
     */
    @Override
    public DarkModeFlags getDarkModeFlags() {
        return DarkModeFlags.getInstance();
    }

    @Override
    public BooleanSetting lightBackgroundSetting() {
        return new BooleanSetting(this, "light_background", false);
    }

    @Override
    public FeatureSettings getFeatures() {
        return new FeatureSettings(this);
    }

    @Override
    public BooleanSetting getPassSettings() {
        return new BooleanSetting(this, "pass_save", true);
    }

    @Override
    public BooleanSetting getSecurityOptions() {
        return new BooleanSetting(this, "background_sync", true);
    }

    /**
     * Six bits for the search options shown at start.
     */
    @Override
    public int getFlagBits() {
        return readInt("flag_bits", 0);
    }

    @Override
    public void setFlagBits(int bits) {
        writeInt("flag_bits", bits);
    }

    @Override
    public void setFlags(int bits) {
        setFlagBits(bits);
    }

    // Theme and night mode

    @Override
    public boolean isNightMode() {
        return readBoolean("night_mode", false);
    }

    @Override
    public boolean isBlurEnabled() {
        return readBoolean("blur_enabled", false);
    }

    @Override
    public boolean isDarkTheme() {
        return isNightMode();
    }

    @Override
    public boolean isDarkMode() {
        return isNightMode();
    }

    /**
     * Night mode follows the system unless the user turned that off.
     */
    @Override
    public boolean isNightModeAuto() {
        return readBoolean("night_mode_auto", true);
    }

    /**
     * Follows the system dark mode when night mode is automatic; true when night mode changed.
     */
    @Override
    public boolean updateNightMode(boolean systemDark) {
        if (!isNightModeAuto() || isNightMode() == systemDark) {
            return false;
        }
        writeBoolean("night_mode", systemDark);
        return true;
    }

    @Override
    public boolean isForceDark() {
        return readBoolean("force_dark", false);
    }

    @Override
    public void setForceDark(boolean forceDark) {
        writeBoolean("force_dark", forceDark);
    }

    @Override
    public boolean isNightModeForced() {
        return isForceDark();
    }

    @Override
    public boolean isThemeDark() {
        return isForceDark();
    }

    @Override
    public boolean isHideContent() {
        return readBoolean("hide_content", false);
    }

    @Override
    public boolean isThemeColorDisabled() {
        return readBoolean("theme_color_disabled", false);
    }

    @Override
    public int getMode() {
        return readInt("mode", 0);
    }

    @Override
    public void setMode(int mode) {
        writeInt("mode", mode);
    }

    @Override
    public int getColorIndex() {
        return readInt("color_index", 0);
    }

    @Override
    public void setColorIndex(int index) {
        writeInt("color_index", index);
    }

    @Override
    public int getAccentColor() {
        return readInt("accent_color", 0);
    }

    @Override
    public int getSizeIndex() {
        return readInt("size_index", 1);
    }

    @Override
    public void setSizeIndex(int index) {
        writeInt("size_index", index);
    }

    @Override
    public int getChoiceIndex() {
        return readInt("choice_index", 0);
    }

    @Override
    public void setChoiceIndex(int index) {
        writeInt("choice_index", index);
    }

    @Override
    public boolean isTitleEnabled() {
        return readBoolean("title_enabled", true);
    }

    @Override
    public void setTitleEnabled(boolean enabled) {
        writeBoolean("title_enabled", enabled);
    }

    // Home page and its design

    @Override
    public String getHomeUrl() {
        return readString("homepage", HOME_PAGES[0]);
    }

    @Override
    public void setHomeUrl(String url) {
        writeString("homepage", url);
    }

    @Override
    public void setHomepage(String url) {
        setHomeUrl(url);
    }

    @Override
    public String getCustomHomepage() {
        return getHomeUrl();
    }

    /**
     * Index of the homepage among the fixed pages, or 3 for a custom URL.
     */
    @Override
    public int getHomepageType() {
        String url = getHomeUrl();
        for (int i = 0; i < HOME_PAGES.length; i++) {
            if (HOME_PAGES[i].equals(url)) {
                return i;
            }
        }
        return 3;
    }

    @Override
    public int getHomeLayout() {
        return readInt("home_layout", 0);
    }

    @Override
    public int getBackgroundColor() {
        return readInt("background_color", Color.WHITE);
    }

    @Override
    public int getColor() {
        return getBackgroundColor();
    }

    @Override
    public void setColor(int color) {
        writeInt("background_color", color);
    }

    @Override
    public String getBackgroundPath() {
        return readString("background_path", "");
    }

    @Override
    public void setBackgroundPath(String path) {
        writeString("background_path", path);
    }

    @Override
    public String getPath() {
        return getBackgroundPath();
    }

    @Override
    public void setPath(String path) {
        setBackgroundPath(path);
    }

    @Override
    public BackgroundDesignInfo getBackgroundDesign() {
        return new BackgroundDesignInfo(readInt("background_design", 0));
    }

    @Override
    public void setBackgroundDesign(BackgroundDesignInfo design) {
        writeInt("background_design", design.getFlag());
    }

    @Override
    public void setOpacity(int opacity) {
        BackgroundDesignInfo design = getBackgroundDesign();
        design.setOpacity(opacity);
        setBackgroundDesign(design);
    }

    @Override
    public boolean isScrimEnabled() {
        return getBackgroundDesign().isShadowEnabled();
    }

    @Override
    public String getAdditionalStyleSheet() {
        return readString("homepage_css", "");
    }

    @Override
    public void setHomepageCss(String css) {
        writeString("homepage_css", css);
    }

    @Override
    public FavoritesDesignInfo getFavoritesDesign() {
        return new FavoritesDesignInfo(readInt("favorites_design", DEFAULT_FAVORITES));
    }

    @Override
    public void setFavoritesDesign(FavoritesDesignInfo design) {
        writeInt("favorites_design", design.getFlag());
    }

    @Override
    public FavoritesDesignInfo getFavorites() {
        return getFavoritesDesign();
    }

    @Override
    public FavoritesDesignInfo getFavoritesDesignInfo() {
        return getFavoritesDesign();
    }

    @Override
    public void saveFavorites(FavoritesDesignInfo design) {
        setFavoritesDesign(design);
    }

    @Override
    public LogoTextDesignInfo getLogoTextDesign() {
        return new LogoTextDesignInfo(readInt("logo_text_design", DEFAULT_LOGO_TEXT));
    }

    @Override
    public void setLogoTextDesign(LogoTextDesignInfo design) {
        writeInt("logo_text_design", design.getFlag());
    }

    @Override
    public LogoTextDesignInfo getLogoText() {
        return getLogoTextDesign();
    }

    @Override
    public void saveLogoText(LogoTextDesignInfo design) {
        setLogoTextDesign(design);
    }

    @Override
    public LogoStrokeDesignInfo getLogoStrokeDesign() {
        return new LogoStrokeDesignInfo(readInt("logo_stroke_design", DEFAULT_LOGO_STROKE));
    }

    @Override
    public void setLogoStrokeDesign(LogoStrokeDesignInfo design) {
        writeInt("logo_stroke_design", design.getFlag());
    }

    @Override
    public LogoStrokeDesignInfo getLogoStroke() {
        return getLogoStrokeDesign();
    }

    @Override
    public void saveLogoStroke(LogoStrokeDesignInfo design) {
        setLogoStrokeDesign(design);
    }

    @Override
    public SearchDesignInfo getSearchDesign() {
        return new SearchDesignInfo(readInt("search_design", 0));
    }

    @Override
    public void setSearchDesign(SearchDesignInfo design) {
        writeInt("search_design", design.getFlag());
    }

    @Override
    public void saveSearchDesign(SearchDesignInfo design) {
        setSearchDesign(design);
    }

    /**
     * 0 is the default logo; 1 to 4 are the logo kinds the logo settings offer.
     */
    @Override
    public int getLogoType() {
        return readInt("logo_type", 0);
    }

    @Override
    public void setLogoType(int type) {
        writeInt("logo_type", type);
    }

    @Override
    public String getLogoContent() {
        return readString("logo_content", "");
    }

    @Override
    public void setLogoContent(String content) {
        writeString("logo_content", content);
    }

    // Fonts and text

    @Override
    public void setFontPath(String path) {
        writeString("font_path", path);
    }

    /**
     * The font file chosen for the interface, or the default font when none is set or it does not
     * load.
     */
    @Override
    public Typeface getTypeface() {
        String path = readString("font_path", "");
        if (path != null && !path.isEmpty() && new File(path).isFile()) {
            try {
                return Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return Typeface.DEFAULT;
    }

    @Override
    public String getCurrentFont() {
        return readString("current_font", "");
    }

    @Override
    public void setCurrentFont(String name) {
        writeString("current_font", name);
    }

    @Override
    public int getFontSize() {
        return readInt("font_size", 0);
    }

    @Override
    public void setFontSize(int size) {
        writeInt("font_size", size);
    }

    @Override
    public int getFontSizeIndex() {
        return readInt("font_size_index", 2);
    }

    @Override
    public void setFontSizeIndex(int index) {
        writeInt("font_size_index", index);
    }

    /**
     * Text zoom of pages, in percent.
     */
    @Override
    public int getTextSize() {
        return readInt("text_zoom", 100);
    }

    @Override
    public int getTextZoom() {
        return getTextSize();
    }

    // Reader and read aloud

    @Override
    public int getReaderFontSize() {
        return readInt("reader_font_size", 18);
    }

    @Override
    public int getReaderBackgroundColor() {
        return readInt("reader_background_color", 0xFFF8F4E8);
    }

    @Override
    public String getReaderStyle() {
        return readString("reader_style", "");
    }

    @Override
    public void setReaderStyle(String style) {
        writeString("reader_style", style);
    }

    @Override
    public float getReadAloudSpeed() {
        return readInt("read_aloud_speed", 100) / 100f;
    }

    @Override
    public void setReadAloudSpeed(float speed) {
        writeInt("read_aloud_speed", Math.round(speed * 100f));
    }

    /**
     * Package of the text-to-speech engine; empty for the system default.
     */
    @Override
    public String getTtsEngine() {
        return readString("tts_engine", "");
    }

    // Language and region

    /**
     * Language of the interface; empty follows the system.
     */
    @Override
    public String getLanguage() {
        return readString("language", "");
    }

    @Override
    public void setLanguage(String language) {
        writeString("language", language);
    }

    @Override
    public String getAppLanguage() {
        return getLanguage();
    }

    @Override
    public String getInterfaceLanguage() {
        return readString("preferred_language", "");
    }

    @Override
    public void setPreferredLanguage(String language) {
        writeString("preferred_language", language);
    }

    @Override
    public void setLanguageTag(int tag) {
        writeInt("language_tag", tag);
    }

    @Override
    public boolean useAcceptLanguage() {
        return readBoolean("accept_language", false);
    }

    @Override
    public int getRegion() {
        return readInt("region", 0);
    }

    @Override
    public String getRegionCodes() {
        return readString("region_codes", "");
    }

    @Override
    public void setRegionCodes(String json) {
        writeString("region_codes", json);
    }

    // Tabs, menus and gestures

    /**
     * 0 until the user accepted the agreement; the first screen is the agreement while it is 0.
     */
    @Override
    public int getOpenedTabCount() {
        return readInt("agreement_state", 0);
    }

    @Override
    public void setAgreementState(int state) {
        writeInt("agreement_state", state);
    }

    /**
     * How new tabs open; the choices are 1 to 3.
     */
    @Override
    public int getTabMode() {
        return readInt("tab_mode", 1);
    }

    @Override
    public void setTabMode(int mode) {
        writeInt("tab_mode", mode);
    }

    @Override
    public int[] getMenuItemIds() {
        return getShownMenuIds();
    }

    @Override
    public int[] getHiddenMenuIds() {
        return readIds("hidden_menu_items");
    }

    @Override
    public void setHiddenMenuIds(int[] ids) {
        writeIds("hidden_menu_items", ids);
    }

    @Override
    public int[] getShownMenuIds() {
        int[] ids = readIds("shown_menu_items");
        return ids.length > 0 ? ids : DEFAULT_MENU_ITEMS.clone();
    }

    @Override
    public void setShownMenuIds(int[] ids) {
        writeIds("shown_menu_items", ids);
    }

    @Override
    public int[] getDisabledMenuOptions() {
        return readIds("disabled_menu_options");
    }

    @Override
    public void setDisabledMenuOptions(int[] ids) {
        writeIds("disabled_menu_options", ids);
    }

    @Override
    public boolean isItem1Active() {
        return readBoolean("menu_item_1", false);
    }

    @Override
    public boolean isItem16Active() {
        return readBoolean("menu_item_16", false);
    }

    @Override
    public boolean isItem38Active() {
        return readBoolean("menu_item_38", false);
    }

    @Override
    public void setMenuItemActive(int id, boolean active) {
        writeBoolean("menu_item_" + id, active);
    }

    @Override
    public int getItem30Count() {
        return readInt("menu_item_30_count", 1);
    }

    /**
     * The eleven operation slots; 7 to 10 are the back, forward, favorite and incognito buttons,
     * 0 to 3 the floating button's swipes and 4 and 5 the tab swipes.
     */
    public final int getOption(int slot) {
        return readInt("operation_" + slot, 0);
    }

    public final void setOption(int slot, int action) {
        writeInt("operation_" + slot, action);
    }

    @Override
    public int getOption0() {
        return getOption(0);
    }

    @Override
    public void setOption0(int action) {
        setOption(0, action);
    }

    @Override
    public int getOption1() {
        return getOption(1);
    }

    @Override
    public void setOption1(int action) {
        setOption(1, action);
    }

    @Override
    public int getOption2() {
        return getOption(2);
    }

    @Override
    public void setOption2(int action) {
        setOption(2, action);
    }

    @Override
    public int getOption3() {
        return getOption(3);
    }

    @Override
    public void setOption3(int action) {
        setOption(3, action);
    }

    @Override
    public int getOption4() {
        return getOption(4);
    }

    @Override
    public void setOption4(int action) {
        setOption(4, action);
    }

    @Override
    public int getOption5() {
        return getOption(5);
    }

    @Override
    public void setOption5(int action) {
        setOption(5, action);
    }

    @Override
    public int getOption6() {
        return getOption(6);
    }

    @Override
    public void setOption6(int action) {
        setOption(6, action);
    }

    @Override
    public int getOption7() {
        return getOption(7);
    }

    @Override
    public void setOption7(int action) {
        setOption(7, action);
    }

    @Override
    public int getOption8() {
        return getOption(8);
    }

    @Override
    public void setOption8(int action) {
        setOption(8, action);
    }

    @Override
    public int getOption9() {
        return getOption(9);
    }

    @Override
    public void setOption9(int action) {
        setOption(9, action);
    }

    @Override
    public int getOption10() {
        return getOption(10);
    }

    @Override
    public void setOption10(int action) {
        setOption(10, action);
    }

    @Override
    public int getFabLeftAction() {
        return getOption(0);
    }

    @Override
    public int getFabRightAction() {
        return getOption(1);
    }

    @Override
    public int getFabUpAction() {
        return getOption(2);
    }

    @Override
    public int getFabDownAction() {
        return getOption(3);
    }

    @Override
    public int getPositiveSwipeAction() {
        return getOption(4);
    }

    @Override
    public int getNegativeSwipeAction() {
        return getOption(5);
    }

    @Override
    public int getBackIcon() {
        return getOption(7);
    }

    @Override
    public int getForwardIcon() {
        return getOption(8);
    }

    @Override
    public int getFavoriteIcon() {
        return getOption(9);
    }

    @Override
    public int getIncognitoIcon() {
        return getOption(10);
    }

    @Override
    public boolean isOption1Checked() {
        return readBoolean("shortcut_option_1", true);
    }

    @Override
    public void setOption1Checked(boolean checked) {
        writeBoolean("shortcut_option_1", checked);
    }

    @Override
    public boolean isOption2Checked() {
        return readBoolean("shortcut_option_2", false);
    }

    @Override
    public void setOption2Checked(boolean checked) {
        writeBoolean("shortcut_option_2", checked);
    }

    @Override
    public boolean isGestureEnabled() {
        return readBoolean("video_gestures", true);
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        writeBoolean("video_gestures", enabled);
    }

    @Override
    public boolean isVideoGesturesEnabled() {
        return isGestureEnabled();
    }

    /**
     * A set bit turns that video gesture off.
     */
    @Override
    public int getGestureFlags() {
        return readInt("video_gesture_flags", 0);
    }

    @Override
    public void setGestureFlags(int flags) {
        writeInt("video_gesture_flags", flags);
    }

    @Override
    public void setFullscreenOrientation(int orientation) {
        writeInt("fullscreen_orientation", orientation);
    }

    // Settings screens

    @Override
    public String getSettingsOrder() {
        return readString("settings_order", "");
    }

    @Override
    public void setSettingsOrder(String order) {
        writeString("settings_order", order);
    }

    @Override
    public String getHiddenSettings() {
        return readString("hidden_settings", "");
    }

    @Override
    public void setHiddenSettings(String ids) {
        writeString("hidden_settings", ids);
    }

    @Override
    public int getPinnedSettingId() {
        return readInt("pinned_setting", 0);
    }

    @Override
    public String getCustomCode() {
        // The home page editor's custom code is the home page's additional style sheet.
        return readString("homepage_css", "");
    }

    @Override
    public void setCustomCode(String code) {
        writeString("homepage_css", code);
    }

    @Override
    public String getExternalBrowser() {
        return readString("external_browser", "");
    }

    @Override
    public void setExternalBrowser(String packageName) {
        writeString("external_browser", packageName);
    }

    @Override
    public String getCurrentSkin() {
        return readString("current_skin", "");
    }

    @Override
    public void setCurrentSkin(String skin) {
        writeString("current_skin", skin);
    }

    // Downloads

    /**
     * The folder downloads go to; the public Download folder until one is chosen.
     */
    @Override
    public String getDownloadPath() {
        String path = readString("download_path", "");
        if (path == null || path.isEmpty()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        return path;
    }

    @Override
    public void setDownloadPath(String path) {
        writeString("download_path", path);
    }

    @Override
    public String getDownloadDirectory() {
        return getDownloadPath();
    }

    @Override
    public void setDownloadDirectory(String path) {
        setDownloadPath(path);
    }

    /**
     * The folder's name as the user sees it.
     */
    @Override
    public String getDownloadDirectoryLabel(Context context) {
        String path = getDownloadPath();
        String external = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(external) ? path.substring(external.length()) : path;
    }

    // Search, user agent and sync

    @Override
    public void setSearchEngine(int engineId) {
        writeInt("search_engine", engineId);
    }

    @Override
    public int getSelectedEngineId() {
        return readInt("search_engine", -2);
    }

    @Override
    public void setSelectedEngineId(int engineId) {
        setSearchEngine(engineId);
    }

    @Override
    public void setEngineContent(String content) {
        writeString("search_url", content);
    }

    @Override
    public String getSearchUrl() {
        // The chosen engine's query URL: a built-in engine's own, a custom one's stored content.
        return app.util.RegionHelper.findRegion(getSelectedEngineId(), readString("search_url", "")).defaultUrl(false);
    }

    @Override
    public int getUaId() {
        return readInt("user_agent", 0);
    }

    @Override
    public void setUaId(int id) {
        writeInt("user_agent", id);
    }

    @Override
    public void applyUaId(int id) {
        setUaId(id);
    }

    @Override
    public int getSavedUaId() {
        return getUaId();
    }

    @Override
    public int getUserAgentId() {
        return getUaId();
    }

    @Override
    public int getUserAgentPresetId() {
        return getUaId();
    }

    @Override
    public int getDefaultPresetId() {
        return getUaId();
    }

    @Override
    public void setUserAgentPreset(int id) {
        setUaId(id);
    }

    @Override
    public void setUserAgentString(String userAgent) {
        writeString("user_agent_string", userAgent);
    }

    @Override
    public String getUserAgent(String defVal) {
        return readString("user_agent_string", defVal);
    }

    @Override
    public String getDefaultUserAgent() {
        // The agent the user agent list chose (user_agent), resolved as a site's -1000 choice is
        // (desktop mode, bit 0x10000, gives the desktop agent); "" leaves the WebView's own.
        return app.util.UserAgentUtils.resolveUserAgent(getUaId(), getUserAgent(""), "", getWebFlags().isDesktopMode(), 0, null,
                app.util.LayoutUtils.isTablet);
    }

    /**
     * Tells a page whose settings were set from the current global choice: its user agent, text
     * size and web flags (JavaScript, images), so a page loaded after a change takes them.
     */
    @Override
    public String getDefaultTag() {
        return getUaId() + ":" + getDefaultUserAgent() + ":" + getTextSize() + ":" + getWebFlags().getBits();
    }

    @Override
    public String getBrowserVersion() {
        return readString("browser_version", "");
    }

    @Override
    public int getDeviceClass() {
        return readInt("device_class", 0);
    }

    @Override
    public String getPlatformName() {
        return readString("platform_name", "");
    }

    @Override
    public int getSyncMode() {
        return readInt("sync_mode", 0);
    }

    @Override
    public void setSyncMode(int mode) {
        writeInt("sync_mode", mode);
    }

    @Override
    public int getSyncPolicy() {
        return readInt("sync_policy", 0);
    }

    @Override
    public int getSelectedItemId() {
        return readInt("selected_item", 0);
    }

    @Override
    public void setSelectedTypeOneId(int id) {
        writeInt("selected_item", id);
    }

    @Override
    public void setSelectedTypeTwoId(int id) {
        writeInt("selected_item_2", id);
    }

    @Override
    public int getSelectedTypeTwoId() {
        return readInt("selected_item_2", 0);
    }

    @Override
    public int getDefaultItemId() {
        return readInt("default_item", 0);
    }

    @Override
    public void setDefaultItemId(int id) {
        writeInt("default_item", id);
    }

    @Override
    public String getSelectedProviderId() {
        return readString("chat_provider", "");
    }

    @Override
    public void setSelectedProviderId(String id) {
        writeString("chat_provider", id);
    }

    @Override
    public String getChatProvider() {
        return getSelectedProviderId();
    }

    @Override
    public String getChatModel() {
        return readString("chat_model", "");
    }

    @Override
    public void setChatModel(String model) {
        writeString("chat_model", model);
    }

    // Content filter, updates and privacy

    @Override
    public boolean isBlockingEnabled() {
        return readBoolean("content_filter", true);
    }

    @Override
    public void setBlockingEnabled(boolean enabled) {
        writeBoolean("content_filter", enabled);
    }

    @Override
    public boolean isContentFilterEnabled() {
        return isBlockingEnabled();
    }

    @Override
    public String getFilePath() {
        return readString("filter_file", "");
    }

    @Override
    public int getRuleCount() {
        return readInt("filter_rule_count", 0);
    }

    @Override
    public int getBlockedResourceFlags() {
        return readInt("blocked_resources", 0);
    }

    @Override
    public void setBlockedResourceFlags(int flags) {
        writeInt("blocked_resources", flags);
    }

    @Override
    public int getAllowedSslErrors() {
        return readInt("allowed_ssl_errors", 0);
    }

    /**
     * Update period of a named job (scripts, filter subscriptions) in ms; 0 turns it off.
     */
    @Override
    public long getLong(String name) {
        return readLong("update_interval_" + name, 0L);
    }

    @Override
    public void putLong(String name, long value) {
        writeLong("update_interval_" + name, value);
    }

    @Override
    public long getUpdateInterval(String name) {
        return getLong(name);
    }

    @Override
    public long getLastUpdateTime(String name) {
        return readLong("last_update_" + name, 0L);
    }

    @Override
    public void setLastUpdateTime(String name, long time) {
        writeLong("last_update_" + name, time);
    }

    @Override
    public void setTimestamp(String name, long time) {
        setLastUpdateTime(name, time);
    }

    @Override
    public int getAutoClearFlags() {
        return readInt("auto_clear", 0);
    }

    @Override
    public void setAutoClearFlags(int flags) {
        writeInt("auto_clear", flags);
    }

    @Override
    public int getClearFlags() {
        return readInt("clear_flags", 1);
    }

    @Override
    public void setClearFlags(int flags) {
        writeInt("clear_flags", flags);
    }

    @Override
    public long getLastCacheClearTime() {
        return readLong("last_cache_clear", 0L);
    }

    @Override
    public void updateLastCacheClearTime() {
        writeLong("last_cache_clear", System.currentTimeMillis());
    }

    @Override
    public int getLimit() {
        return getTextSize();
    }

    /**
     * The text size screen's global size: the pages' text zoom.
     */
    @Override
    public void setLimit(int limit) {
        writeInt("text_zoom", limit);
    }

    // Bookmarks

    @Override
    public int getBookmarkSortMode() {
        return readInt("bookmark_sort", 0);
    }

    @Override
    public void setBookmarkSortMode(int mode) {
        writeInt("bookmark_sort", mode);
    }

    @Override
    public int getFolderSortMode() {
        return getBookmarkSortMode();
    }

    @Override
    public int getBookmarkViewMode() {
        return readInt("bookmark_view", 0);
    }

    @Override
    public void setBookmarkViewMode(int mode) {
        writeInt("bookmark_view", mode);
    }

    @Override
    public int getUrlOption() {
        return readInt("url_option", 0);
    }

    @Override
    public int getUrlSetting() {
        return getUrlOption();
    }

    // Account, passwords and backup

    @Override
    public boolean isLoggedIn() {
        return readBoolean("logged_in", false);
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        writeBoolean("logged_in", loggedIn);
    }

    @Override
    public String getUserName() {
        return readString("user_name", "");
    }

    @Override
    public void setUserName(String name) {
        writeString("user_name", name);
    }

    /**
     * Stored as the MD5 digest the account server expects.
     */
    @Override
    public String getPassword() {
        return readString("password", "");
    }

    @Override
    public void setPassword(String password) {
        writeString("password", password);
    }

    @Override
    public String getSavedEmail() {
        return readString("email", "");
    }

    @Override
    public int getServerIndex() {
        return readInt("server_index", 0);
    }

    @Override
    public void setServerIndex(int index) {
        writeInt("server_index", index);
    }

    /**
     * The account server chosen by the server index: 0 the production servers, 1 the US ones.
     */
    @Override
    public ServerUrls getServerUrls() {
        return getServerIndex() == 1 ? new UsServerUrls() : new ProductionServerUrls();
    }

    @Override
    public String getLastBackupText() {
        return readString("last_backup", "");
    }

    @Override
    public String getPasswordSecret() {
        return readString("password_secret", null);
    }

    /**
     * Written at once, so the caller knows the secret is on disk.
     */
    @Override
    public boolean savePasswordSecret(String secret) {
        if (!store.putStringNow("password_secret", secret)) {
            return false;
        }
        cache.putString("password_secret", secret);
        return true;
    }

    /**
     * Made once, at random, and kept from then on.
     */
    @Override
    public byte[] getKeySalt() {
        String salt = readString("key_salt", "");
        if (salt == null || salt.isEmpty()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            writeString("key_salt", salt);
        }
        return Base64.decode(salt, Base64.NO_WRAP);
    }

    /**
     * Each stored value under its key, in an object named after its type (Integer, Long, Boolean,
     * String), so that importSettings stores it as what it was. The password store's secret stays
     * out: this device's key store wraps it.
     */
    @Override
    public String exportSettings() {
        Map<String, Map<String, Object>> types = new HashMap<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (!"password_secret".equals(entry.getKey())) {
                types.computeIfAbsent(entry.getValue().getClass().getSimpleName(), type -> new HashMap<>()).put(entry.getKey(), entry.getValue());
            }
        }
        return new JSONObject(types).toString();
    }

    @Override
    public void importSettings(JSONObject settings) throws JSONException {
        for (Iterator<String> types = settings.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject values = settings.getJSONObject(type);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if ("Boolean".equals(type)) {
                    writeBoolean(key, values.getBoolean(key));
                } else if ("Integer".equals(type)) {
                    writeInt(key, values.getInt(key));
                } else if ("Long".equals(type)) {
                    writeLong(key, values.getLong(key));
                } else if ("String".equals(type)) {
                    writeString(key, values.getString(key));
                }
            }
        }
    }

    // Versions

    @Override
    public int getLastVersionCode() {
        return readInt("last_version_code", 0);
    }

    @Override
    public int getStoredVersion() {
        return readInt("stored_version", 0);
    }

    @Override
    public void setStoredVersion(int version) {
        writeInt("stored_version", version);
    }

    @Override
    public int getConfigVersion() {
        return readInt("config_version", -1);
    }

    @Override
    public void setConfigVersion(int version) {
        writeInt("config_version", version);
    }

    @Override
    public boolean isJavaScriptEnabled() {
        return getWebSettingsFlags().isJavaScriptEnabled();
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setJavaScriptEnabled(enabled);
        saveWebSettingsFlags(flags);
    }

    @Override
    public boolean isPopupEnabled() {
        return getWebSettingsFlags().isBlockPopup();
    }

    @Override
    public void setPopupEnabled(boolean enabled) {
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setBlockPopup(enabled);
        saveWebSettingsFlags(flags);
    }

    @Override
    public boolean isQuickBackEnabled() {
        return getWebSettingsFlags().isSmartBack();
    }

    @Override
    public void setQuickBackEnabled(boolean enabled) {
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setSmartBack(enabled);
        saveWebSettingsFlags(flags);
    }

    @Override
    public boolean isSslErrorOptionEnabled() {
        return getWebSettingsFlags().isIgnoreSecondarySslError();
    }

    @Override
    public void setSslErrorOptionEnabled(boolean enabled) {
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setIgnoreSecondarySslError(enabled);
        saveWebSettingsFlags(flags);
    }

    @Override
    public boolean isPageDebugEnabled() {
        return getWebSettingsFlags().isWebPageDebug();
    }

    @Override
    public void setPageDebugEnabled(boolean enabled) {
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setWebPageDebug(enabled);
        saveWebSettingsFlags(flags);
    }

    @Override
    public boolean isSuperCacheEnabled() {
        return getWebSettingsFlags().isDataSaving();
    }

    @Override
    public void setSuperCacheEnabled(boolean enabled) {
        WebSettingsFlags flags = getWebSettingsFlags();
        flags.setDataSaving(enabled);
        saveWebSettingsFlags(flags);
    }

    @Override
    public boolean isMiscOptionEnabled() {
        return readBoolean("misc_option", false);
    }

    @Override
    public void setMiscOptionEnabled(boolean enabled) {
        writeBoolean("misc_option", enabled);
    }

    @Override
    public boolean isHistoryOptionEnabled() {
        return readBoolean("history_option", true);
    }

    @Override
    public void setHistoryOptionEnabled(boolean enabled) {
        writeBoolean("history_option", enabled);
    }

    @Override
    public void notifyChanges(int[] ids) {
        DarkModeFlags.getInstance().setSettingsChanged(true);
    }

    @Override
    public String getDownloadAddon() {
        return readString("download_addon", "");
    }

    @Override
    public void setDownloadAddon(String packageName) {
        writeString("download_addon", packageName);
    }

    @Override
    public boolean isAddonEnabled(String packageName) {
        return readBoolean("addon_" + packageName, false);
    }

    @Override
    public void setAddonEnabled(String packageName, boolean enabled) {
        writeBoolean("addon_" + packageName, enabled);
    }

    @Override
    public int getAddonServerType() {
        return readInt("addon_server", 0);
    }

    @Override
    public BooleanSetting getPanelOption() {
        return new BooleanSetting(this, "panel_option", false);
    }

    @Override
    public SiteLinks getLinks() {
        return new SiteLinks(readString("help_url", "http://vendor.example/help/"),
                readString("website_url", "http://vendor.example/"));
    }

    // Values the screens of package unnamed read and write

    @Override
    public String getAccountToken() {
        return readString("account_token", "");
    }

    @Override
    public void setAccountToken(String token) {
        writeString("account_token", token);
    }

    @Override
    public int getAccountType() {
        return readInt("account_type", 0);
    }

    @Override
    public int getSwatchColor() {
        return readInt("swatch_color", 0);
    }

    @Override
    public void setSwatchColor(int color) {
        writeInt("swatch_color", color);
    }

    @Override
    public boolean isSyncEnabled() {
        return readBoolean("sync_enabled", false);
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        writeBoolean("sync_enabled", enabled);
    }

    @Override
    public boolean isFirstShortcutEnabled() {
        return readBoolean("first_shortcut", false);
    }

    @Override
    public void setFirstShortcutEnabled(boolean enabled) {
        writeBoolean("first_shortcut", enabled);
    }

    @Override
    public boolean isVolumeKeysEnabled() {
        return readBoolean("volume_keys", false);
    }

    @Override
    public void setVolumeKeysEnabled(boolean enabled) {
        writeBoolean("volume_keys", enabled);
    }

    @Override
    public boolean isStoreToggleEnabled() {
        return readBoolean("store_toggle", false);
    }

    @Override
    public void setStoreToggleEnabled(boolean enabled) {
        writeBoolean("store_toggle", enabled);
    }

    @Override
    public Preference getPreference() {
        return new Preference(readInt("preference", 0));
    }

    @Override
    public void savePreference(Preference preference) {
        writeInt("preference", preference.getBits());
    }

    @Override
    public int getConfirmState() {
        return readInt("confirm_state", 0);
    }

    @Override
    public String getSelectedArchive() {
        return readString("selected_archive", "");
    }

    @Override
    public void setSelectedArchive(String key) {
        writeString("selected_archive", key);
    }

    @Override
    public String getSelectedId() {
        return readString("selected_device", "");
    }

    @Override
    public void setSelectedId(String id) {
        writeString("selected_device", id);
    }

    @Override
    public String getChoiceKey() {
        return readString("choice_key", "");
    }

    @Override
    public void setChoiceKey(String key) {
        writeString("choice_key", key);
    }

    @Override
    public int getOptionFlags() {
        return readInt("option_flags", 0);
    }

    @Override
    public void setOptionFlags(int flags) {
        writeInt("option_flags", flags);
    }

    @Override
    public int getEnabledFeatures() {
        return readInt("enabled_features", 0);
    }

    @Override
    public void setEnabledFeatures(int flags) {
        writeInt("enabled_features", flags);
    }

    @Override
    public int getScriptFlags() {
        return readInt("script_flags", 0);
    }

    @Override
    public void setScriptFlags(int flags) {
        writeInt("script_flags", flags);
    }

    @Override
    public int[] getDisabledToolbarItems() {
        return readIds("disabled_toolbar_items");
    }

    @Override
    public void setDisabledToolbarItems(int[] ids) {
        writeIds("disabled_toolbar_items", ids);
    }

    @Override
    public int[] getFlaggedAddonIds() {
        return readIds("flagged_addon_ids");
    }

    @Override
    public void setFlaggedAddonIds(int[] ids) {
        writeIds("flagged_addon_ids", ids);
    }
}

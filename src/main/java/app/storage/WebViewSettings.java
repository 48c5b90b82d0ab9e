package app.storage;

import android.content.Context;
import android.graphics.Typeface;

import app.design.BackgroundDesignInfo;
import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.design.SearchDesignInfo;
import server.ServerUrls;

/**
 * The app's settings, as the screens and services read and write them. Several names stand for
 * one value where callers name it differently; WebViewSettingsImpl keeps each value under one key.
 */
public interface WebViewSettings {

    WebSettingsFlags getWebSettingsFlags();

    void saveWebSettingsFlags(WebSettingsFlags flags);

    WebSettingsFlags getFlags();

    void setFlags(WebSettingsFlags flags);

    void saveFlags(WebSettingsFlags flags);

    WebSettingsFlags current();

    void save(WebSettingsFlags flags);

    WebSettingsFlags getSettings();

    void saveSettings(WebSettingsFlags flags);

    WebSettingsFlags getWebFlags();

    void setWebFlags(WebSettingsFlags flags);

    WebSettingsFlags getSiteFlags();

    void setSiteFlags(WebSettingsFlags flags);

    WebSettingsFlags getPrivacySettings();

    void savePrivacySettings(WebSettingsFlags flags);

    WebSettingsFlags getLayoutFlags();

    void saveLayoutFlags(WebSettingsFlags flags);

    void setLayoutFlags(WebSettingsFlags flags);

    void putLayoutFlags(WebSettingsFlags flags);

    void setWebSettingsFlags(WebSettingsFlags flags);

    WebSettingsFlags getGlobalSiteSettings();

    ExtendedFlags getExtendedFlags();

    void saveExtendedFlags(ExtendedFlags flags);

    void setExtendedFlags(ExtendedFlags flags);

    void saveFlags(ExtendedFlags flags);

    SecondaryFlags getSecondaryFlags();

    void saveSecondaryFlags(SecondaryFlags flags);

    void setSecondaryFlags(SecondaryFlags flags);

    MiscFlags getMiscFlags();

    void setMiscFlags(MiscFlags flags);

    DarkModeFlags getDarkModeFlags();

    // Settings read through a holder of their own (BooleanSetting, FeatureSettings)

    /** Whether the background counts as light; unset, callers judge the background colour. */
    BooleanSetting lightBackgroundSetting();

    FeatureSettings getFeatures();

    /** Whether a site's passwords are offered for saving unless the site is marked. */
    BooleanSetting getPassSettings();

    /** Whether sync may run in the background once the feature flag allows it. */
    BooleanSetting getSecurityOptions();

    int getFlagBits();

    void setFlagBits(int bits);

    void setFlags(int bits);

    boolean isNightMode();

    /** Blur behind dialogs and tablet panels: a setting of its own, as in unnamed.LayoutSettings. */
    boolean isBlurEnabled();

    boolean isDarkTheme();

    boolean isDarkMode();

    boolean isNightModeAuto();

    boolean updateNightMode(boolean systemDark);

    boolean isForceDark();

    void setForceDark(boolean forceDark);

    boolean isNightModeForced();

    boolean isThemeDark();

    boolean isHideContent();

    boolean isThemeColorDisabled();

    int getMode();

    void setMode(int mode);

    int getColorIndex();

    void setColorIndex(int index);

    int getAccentColor();

    int getSizeIndex();

    void setSizeIndex(int index);

    int getChoiceIndex();

    void setChoiceIndex(int index);

    boolean isTitleEnabled();

    void setTitleEnabled(boolean enabled);

    String getHomeUrl();

    void setHomeUrl(String url);

    void setHomepage(String url);

    String getCustomHomepage();

    int getHomepageType();

    int getHomeLayout();

    int getBackgroundColor();

    int getColor();

    void setColor(int color);

    String getBackgroundPath();

    void setBackgroundPath(String path);

    String getPath();

    void setPath(String path);

    BackgroundDesignInfo getBackgroundDesign();

    void setBackgroundDesign(BackgroundDesignInfo design);

    void setOpacity(int opacity);

    boolean isScrimEnabled();

    String getAdditionalStyleSheet();

    void setHomepageCss(String css);

    FavoritesDesignInfo getFavoritesDesign();

    void setFavoritesDesign(FavoritesDesignInfo design);

    FavoritesDesignInfo getFavorites();

    FavoritesDesignInfo getFavoritesDesignInfo();

    void saveFavorites(FavoritesDesignInfo design);

    LogoTextDesignInfo getLogoTextDesign();

    void setLogoTextDesign(LogoTextDesignInfo design);

    LogoTextDesignInfo getLogoText();

    void saveLogoText(LogoTextDesignInfo design);

    LogoStrokeDesignInfo getLogoStrokeDesign();

    void setLogoStrokeDesign(LogoStrokeDesignInfo design);

    LogoStrokeDesignInfo getLogoStroke();

    void saveLogoStroke(LogoStrokeDesignInfo design);

    SearchDesignInfo getSearchDesign();

    void setSearchDesign(SearchDesignInfo design);

    void saveSearchDesign(SearchDesignInfo design);

    int getLogoType();

    void setLogoType(int type);

    String getLogoContent();

    void setLogoContent(String content);

    void setFontPath(String path);

    Typeface getTypeface();

    String getCurrentFont();

    void setCurrentFont(String name);

    int getFontSize();

    void setFontSize(int size);

    int getFontSizeIndex();

    void setFontSizeIndex(int index);

    int getTextSize();

    int getTextZoom();

    int getReaderFontSize();

    int getReaderBackgroundColor();

    String getReaderStyle();

    void setReaderStyle(String style);

    float getReadAloudSpeed();

    void setReadAloudSpeed(float speed);

    String getTtsEngine();

    String getLanguage();

    void setLanguage(String language);

    String getAppLanguage();

    String getInterfaceLanguage();

    void setPreferredLanguage(String language);

    void setLanguageTag(int tag);

    boolean useAcceptLanguage();

    int getRegion();

    String getRegionCodes();

    void setRegionCodes(String json);

    int getOpenedTabCount();

    void setAgreementState(int state);

    int getTabMode();

    void setTabMode(int mode);

    int[] getMenuItemIds();

    int[] getHiddenMenuIds();

    void setHiddenMenuIds(int[] ids);

    int[] getShownMenuIds();

    void setShownMenuIds(int[] ids);

    int[] getDisabledMenuOptions();

    void setDisabledMenuOptions(int[] ids);

    boolean isItem1Active();

    boolean isItem16Active();

    boolean isItem38Active();

    /** The stored on/off state of menu item id (1, 16, 38), as isItemNActive reads it. */
    void setMenuItemActive(int id, boolean active);

    int getItem30Count();

    int getOption0();

    void setOption0(int action);

    int getOption1();

    void setOption1(int action);

    int getOption2();

    void setOption2(int action);

    int getOption3();

    void setOption3(int action);

    int getOption4();

    void setOption4(int action);

    int getOption5();

    void setOption5(int action);

    int getOption6();

    void setOption6(int action);

    int getOption7();

    void setOption7(int action);

    int getOption8();

    void setOption8(int action);

    int getOption9();

    void setOption9(int action);

    int getOption10();

    void setOption10(int action);

    int getFabLeftAction();

    int getFabRightAction();

    int getFabUpAction();

    int getFabDownAction();

    int getPositiveSwipeAction();

    int getNegativeSwipeAction();

    int getBackIcon();

    int getForwardIcon();

    int getFavoriteIcon();

    int getIncognitoIcon();

    boolean isOption1Checked();

    void setOption1Checked(boolean checked);

    boolean isOption2Checked();

    void setOption2Checked(boolean checked);

    boolean isGestureEnabled();

    void setGestureEnabled(boolean enabled);

    boolean isVideoGesturesEnabled();

    int getGestureFlags();

    void setGestureFlags(int flags);

    void setFullscreenOrientation(int orientation);

    String getSettingsOrder();

    void setSettingsOrder(String order);

    String getHiddenSettings();

    void setHiddenSettings(String ids);

    int getPinnedSettingId();

    String getCustomCode();

    void setCustomCode(String code);

    String getExternalBrowser();

    void setExternalBrowser(String packageName);

    String getCurrentSkin();

    void setCurrentSkin(String skin);

    String getDownloadPath();

    void setDownloadPath(String path);

    String getDownloadDirectory();

    void setDownloadDirectory(String path);

    String getDownloadDirectoryLabel(Context context);

    void setSearchEngine(int engineId);

    int getSelectedEngineId();

    void setSelectedEngineId(int engineId);

    void setEngineContent(String content);

    String getSearchUrl();

    int getUaId();

    void setUaId(int id);

    void applyUaId(int id);

    int getSavedUaId();

    int getUserAgentId();

    int getUserAgentPresetId();

    int getDefaultPresetId();

    void setUserAgentPreset(int id);

    void setUserAgentString(String userAgent);

    String getUserAgent(String defVal);

    String getDefaultUserAgent();

    String getDefaultTag();

    String getBrowserVersion();

    int getDeviceClass();

    String getPlatformName();

    int getSyncMode();

    void setSyncMode(int mode);

    int getSyncPolicy();

    int getSelectedItemId();

    void setSelectedTypeOneId(int id);

    void setSelectedTypeTwoId(int id);

    int getSelectedTypeTwoId();

    int getDefaultItemId();

    void setDefaultItemId(int id);

    String getSelectedProviderId();

    void setSelectedProviderId(String id);

    String getChatProvider();

    String getChatModel();

    void setChatModel(String model);

    boolean isBlockingEnabled();

    void setBlockingEnabled(boolean enabled);

    boolean isContentFilterEnabled();

    String getFilePath();

    int getRuleCount();

    int getBlockedResourceFlags();

    void setBlockedResourceFlags(int flags);

    int getAllowedSslErrors();

    long getLong(String name);

    void putLong(String name, long value);

    long getUpdateInterval(String name);

    long getLastUpdateTime(String name);

    void setLastUpdateTime(String name, long time);

    void setTimestamp(String name, long time);

    int getAutoClearFlags();

    void setAutoClearFlags(int flags);

    int getClearFlags();

    void setClearFlags(int flags);

    long getLastCacheClearTime();

    void updateLastCacheClearTime();

    int getLimit();

    void setLimit(int limit);

    int getBookmarkSortMode();

    void setBookmarkSortMode(int mode);

    int getFolderSortMode();

    int getBookmarkViewMode();

    void setBookmarkViewMode(int mode);

    int getUrlOption();

    int getUrlSetting();

    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);

    String getUserName();

    void setUserName(String name);

    String getPassword();

    void setPassword(String password);

    String getSavedEmail();

    int getServerIndex();

    void setServerIndex(int index);

    ServerUrls getServerUrls();

    String getLastBackupText();

    String getPasswordSecret();

    boolean savePasswordSecret(String secret);

    byte[] getKeySalt();

    /** The stored settings as JSON text (the backup's "settings" part). */
    String exportSettings();

    /** Stores the values of JSON that exportSettings wrote. */
    void importSettings(org.json.JSONObject settings) throws org.json.JSONException;

    int getLastVersionCode();

    int getStoredVersion();

    void setStoredVersion(int version);

    /** The version of the settings data: the last app.upgrade step applied; -1 before any start. */
    int getConfigVersion();

    void setConfigVersion(int version);

    /** The help and website links of the about page. */
    SiteLinks getLinks();

    // The old settings screens (mark.via.ui.setting AdvancedSettings, AddonsSettings). Their web
    // options are the bits of the web settings flags that the version 3 upgrade moved the same old
    // preferences into; their own options keep their own keys.

    boolean isJavaScriptEnabled();

    void setJavaScriptEnabled(boolean enabled);

    boolean isPopupEnabled();

    void setPopupEnabled(boolean enabled);

    boolean isQuickBackEnabled();

    void setQuickBackEnabled(boolean enabled);

    boolean isSslErrorOptionEnabled();

    void setSslErrorOptionEnabled(boolean enabled);

    boolean isPageDebugEnabled();

    void setPageDebugEnabled(boolean enabled);

    boolean isSuperCacheEnabled();

    void setSuperCacheEnabled(boolean enabled);

    boolean isMiscOptionEnabled();

    void setMiscOptionEnabled(boolean enabled);

    boolean isHistoryOptionEnabled();

    void setHistoryOptionEnabled(boolean enabled);

    /** Tells the open tabs that web settings changed, so they apply them again. */
    void notifyChanges(int[] ids);

    String getDownloadAddon();

    void setDownloadAddon(String packageName);

    boolean isAddonEnabled(String packageName);

    void setAddonEnabled(String packageName, boolean enabled);

    int getAddonServerType();

    /** Whether the favorites grid may use the whole width (no column is kept free beside it). */
    BooleanSetting getPanelOption();

    // Values the screens of package unnamed read and write

    String getAccountToken();

    void setAccountToken(String token);

    int getAccountType();

    int getSwatchColor();

    void setSwatchColor(int color);

    boolean isSyncEnabled();

    void setSyncEnabled(boolean enabled);

    boolean isFirstShortcutEnabled();

    void setFirstShortcutEnabled(boolean enabled);

    boolean isVolumeKeysEnabled();

    void setVolumeKeysEnabled(boolean enabled);

    boolean isStoreToggleEnabled();

    void setStoreToggleEnabled(boolean enabled);

    Preference getPreference();

    void savePreference(Preference preference);

    /** Non-zero once the options page may open without its warning. */
    int getConfirmState();

    String getSelectedArchive();

    void setSelectedArchive(String key);

    String getSelectedId();

    void setSelectedId(String id);

    String getChoiceKey();

    void setChoiceKey(String key);

    int getOptionFlags();

    void setOptionFlags(int flags);

    int getEnabledFeatures();

    void setEnabledFeatures(int flags);

    int getScriptFlags();

    void setScriptFlags(int flags);

    int[] getDisabledToolbarItems();

    void setDisabledToolbarItems(int[] ids);

    /** The addon ids that settings kept flagged before the addons table had its flag column. */
    int[] getFlaggedAddonIds();

    void setFlaggedAddonIds(int[] ids);
}

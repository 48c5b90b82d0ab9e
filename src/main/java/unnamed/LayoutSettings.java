/*
 * Declares the settings a layout exposes. Most members are getter and setter pairs for colors,
 * sizes, margins, visibility switches, package names and option objects. The rest cover key-based
 * storage, JSON conversion, and reset, default and save calls. The interface holds no state or
 * logic, so ordering and persistence are decided by implementations. Several values, such as
 * getTypeface, getDisplayName, getVersionName and getDoodleUrl, have a getter but no setter, so
 * callers can only read them through this contract.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import org.json.JSONException;
import org.json.JSONObject;

public interface LayoutSettings
{
    String getDescription();

    void setAlignment(int alignment);

    long getLastUpdated();

    boolean isBlurEnabled();

    /**
     * putLong pairs with getLong, and putTimestamp with getTimestamp. All take a string key, as do
     * contains and getString.
     */
    void putLong(String key, long value);

    void setBackgroundAlpha(int alpha);

    /**
     * Gradient, palette, custom and recent colors all travel as int[]. The contract states no
     * length for any of them.
     */
    int[] getGradientColors();

    long getCreatedAt();

    int getAlignment();

    boolean isShadowEnabled();

    boolean isLogoVisible();

    void setSearchHint(String hint);

    boolean isMicVisible();

    void setFontName(String name);

    void setIconPackName(String name);

    void setBackgroundTheme(int theme);

    int getBackgroundAlpha();

    int getBackgroundTheme();

    String getTheme();

    void setEffectiveDpi(int dpi);

    int getEffectiveDpi();

    void setMaxSize(int size);

    void setMinSize(int size);

    void setPadding(int padding);

    void setWrapMode(int mode);

    void setProviderName(String name);

    void setLogoPath(String path);

    int[] getPaletteColors();

    void setTextColor(int color);

    void setBackgroundColor(int color);

    String getSearchHint();

    int getMaxSize();

    String getFontName();

    void setIconColor(int color);

    int getMinSize();

    void setGradientColors(int[] colors);

    void setStyleOption(StyleOption option);

    String getIconPackName();

    Typeface getTypeface();

    int getPadding();

    String getString(String key);

    void setBackgroundImagePath(String path);

    boolean isLensVisible();

    void setHintColor(int color);

    void setWeatherLocation(String location);

    void setBlurEnabled(boolean enabled);

    void setPaletteColors(int[] colors);

    String getProviderName();

    void setShadowEnabled(boolean enabled);

    void setBorderColor(int color);

    int getWrapMode();

    /**
     * toJson declares the checked JSONException, so every caller must catch or rethrow it.
     * fromJson reports its outcome as a boolean and declares no checked exception.
     */
    JSONObject toJson(boolean full) throws JSONException;

    String getLogoPath();

    boolean isClockVisible();

    void setBorderWidth(int width);

    ColorScheme getColorScheme();

    float getTextScale();

    void setDateFormat(String format);

    int getTextColor();

    void setCornerRadius(int radius);

    /**
     * getDisplayName is the only member that needs a Context, so it cannot be called where no
     * Context is at hand.
     */
    String getDisplayName(Context context);

    void setElevation(int elevation);

    void setColorScheme(ColorScheme scheme);

    void setCustomColors(int[] colors);

    void setLogoVisible(boolean visible);

    String getBackgroundImagePath();

    void setMicVisible(boolean visible);

    void setLayoutMode(LayoutMode mode);

    String getWeatherLocation();

    String getDateFormat();

    String getTimeFormat();

    String getLanguageCode();

    int getBackgroundColor();

    /**
     * updateFlags takes two booleans and returns nothing. checkFlag takes one boolean and returns
     * one. The meaning of each flag is left to implementations.
     */
    void updateFlags(boolean first, boolean second);

    void setRecentColors(int[] colors);

    int getIconColor();

    void setLensVisible(boolean visible);

    String getCustomLabel();

    String getVoiceProviderPackage();

    boolean isDateVisible();

    int getHintColor();

    void setFontOption(FontOption option);

    void setAnimationOption(AnimationOption option);

    boolean contains(String key);

    int getBorderColor();

    int getBorderWidth();

    int getCornerRadius();

    int getElevation();

    int getIconSize();

    void setClockVisible(boolean visible);

    void setIconSize(int size);

    LayoutMode getLayoutMode();

    /**
     * This getter and setLogoDesignInfo move a whole LogoDesignInfo, whose packed int carries its
     * own blur bit. isBlurEnabled and setBlurEnabled are separate members, and this contract does
     * not tie the two together.
     */
    LogoDesignInfo getLogoDesignInfo();

    void setTextSize(int size);

    String getLensProviderPackage();

    void setBarHeight(int height);

    /**
     * reset, applyDefaults and save take no arguments and return nothing. Callers therefore get no
     * success result back, and the effect and required order of these calls rest with the
     * implementation.
     */
    void reset();

    String getAssistantPackage();

    int getTextSize();

    FontOption getFontOption();

    boolean isWeatherVisible();

    String getSearchEngineName();

    void setTimeFormat(String format);

    boolean isEnabled();

    String getSearchUrl();

    void setLogoDesignInfo(LogoDesignInfo info);

    void setThemeOption(ThemeOption option);

    void setBarWidth(int width);

    void setMarginTop(int margin);

    void save();

    int getBarHeight();

    void setDateVisible(boolean visible);

    int getBarWidth();

    int getMarginTop();

    int getMarginBottom();

    String getAccentColorName();

    String getWidgetTag();

    void setMarginBottom(int margin);

    void setMarginStart(int margin);

    boolean isAnimationEnabled();

    String getLayoutName();

    int getMarginStart();

    void setLanguageCode(String code);

    void setCustomLabel(String label);

    void setMarginEnd(int margin);

    String getShortcutAction();

    void setVoiceProviderPackage(String packageName);

    void setGravity(int gravity);

    int getMarginEnd();

    int getGravity();

    int getShapeStyle();

    boolean isDarkMode();

    int getLogoStyle();

    boolean fromJson(JSONObject json);

    String getDoodleUrl();

    void setShapeStyle(int style);

    int getMicStyle();

    int getLensStyle();

    int getClockStyle();

    void setLogoStyle(int style);

    void setWeatherVisible(boolean visible);

    void setLensProviderPackage(String packageName);

    long getTimestamp(String key);

    void setMicStyle(int style);

    int getDateStyle();

    int getColumnCount();

    void setAssistantPackage(String packageName);

    void setLensStyle(int style);

    int getRowCount();

    void setClockStyle(int style);

    void setDateStyle(int style);

    int getPosition();

    boolean checkFlag(boolean flag);

    void setSearchEngineName(String name);

    ThemeOption getThemeOption();

    void setColumnCount(int count);

    String getPresetName();

    void setRowCount(int count);

    int getOrientation();

    void setShapeOption(ShapeOption option);

    int getAnimationDuration();

    int[] getCustomColors();

    void setPosition(int position);

    String getVersionName();

    void putTimestamp(String key, long timestamp);

    void setOrientation(int orientation);

    void setAnimationEnabled(boolean enabled);

    void setSearchUrl(String url);

    StyleOption getStyleOption();

    int getBlurRadius();

    void setAnimationDuration(int duration);

    void setDescription(String description);

    void setBlurRadius(int radius);

    void setShadowColor(int color);

    int getShadowColor();

    void setAccentColor(int color);

    int[] getRecentColors();

    int getAccentColor();

    String getBackupPath();

    ShapeOption getShapeOption();

    void setTextScale(float scale);

    void setSelectedIndex(int index);

    void setConfigVersion(int version);

    void setDisplayMode(int mode);

    int getSelectedIndex();

    int getConfigVersion();

    void setSearchMode(int mode);

    AnimationOption getAnimationOption();

    String getPlaceholderText();

    void setTheme(String theme);

    void setLayoutName(String name);

    void setDarkMode(boolean darkMode);

    int getDisplayMode();

    String getClockPackage();

    boolean isCustomized();

    String getCalendarPackage();

    String getMusicPackage();

    void setShortcutAction(String action);

    void applyDefaults();

    long getLong(String key);

    void setPresetName(String name);

    String getSelectedCategory();

    boolean isTransparent();

    boolean isBorderVisible();

    void setGestureMode(int mode);

    boolean isHintVisible();

    int getSearchMode();
}

/*
 * Declares the contract for a stored folder entry, with paired getters and setters for text,
 * layout numbers and state booleans. It also covers keyed long values, design objects from
 * app.design and flag-set objects such as WebSettingsFlags and MiscFlags, plus conversion to and
 * from org.json objects. Implementations decide where each value lives; the interface fixes only
 * names and types, so any class implementing it must supply every member.
 */
package app.storage;

import android.content.Context;
import android.graphics.Typeface;

import app.design.BackgroundDesignInfo;
import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.design.SearchDesignInfo;
import org.json.JSONException;
import org.json.JSONObject;
import server.ServerUrls;

public interface FolderItem {

    /**
     * Keyed long read, paired with putLongValue. A second pair, getLongFor and putLongFor, has the
     * same shape, and nothing in the interface ties the two pairs to one store.
     */
    long getLongValue(String key);

    String getAccountName();

    void setAccountName(String accountName);

    int getAccountType();

    boolean isHidden();

    void setTitle(String title);

    String getTitle();

    boolean isSynced();

    int getColor();

    void setColor(int color);

    boolean isLocked();

    long getCreatedTime();

    String getDescription();

    void setSortOrder(int sortOrder);

    long getModifiedTime();

    void setPath(String path);

    void putLongValue(String key, long value);

    void setIconType(int iconType);

    /**
     * Returns a whole array rather than one value; getSizes, getBorderColors and getBorders do the
     * same, and nothing here says whether callers get a copy or the stored array.
     */
    int[] getItemIds();

    void setItemCount(int itemCount);

    int getItemCount();

    boolean isFavorite();

    /**
     * Takes a whole WebSettingsFlags object. Its isEnabled reads a plain boolean field kept
     * outside the bit mask, so a mask value alone does not carry that state.
     */
    void setWebSettings(WebSettingsFlags webSettings);

    void setViewType(int viewType);

    boolean isExpanded();

    void setParentId(String parentId);

    boolean isSelected();

    void setFavoritesDesign(FavoritesDesignInfo favoritesDesign);

    int getPosition();

    int getLevel();

    void setOwner(String owner);

    void setSize(int size);

    int getSize();

    void setLevel(int level);

    String getOwner();

    int[] getSizes();

    void setPriority(int priority);

    void setUrl(String url);

    void setMode(int mode);

    /**
     * MiscFlags exposes a single bit, 0x1, readable as isFlag1 or isEnabled.
     */
    void setMiscFlags(MiscFlags miscFlags);

    void setFlagsValue(int flagsValue);

    void setMargin(int margin);

    void setIcon(String icon);

    int getDuration();

    String getStringFor(String key);

    void setPadding(int padding);

    String getSubtitle();

    void setSizes(int[] sizes);

    void setBackground(String background);

    String getBackground();

    int getAlpha();

    int getWeight();

    void setVisible(boolean visible);

    void setFontName(String fontName);

    Typeface getTypeface();

    void setLineHeight(int lineHeight);

    String getSummary();

    void setCompact(boolean compact);

    boolean isCompact();

    String getFooter();

    float getScale();

    void setLogoStrokeDesign(LogoStrokeDesignInfo logoStrokeDesign);

    void setColors(int[] colors);

    /**
     * Building the JSON can throw JSONException, which callers must catch or pass on;
     * includeChildren is passed straight to the implementation.
     */
    JSONObject toJson(boolean includeChildren) throws JSONException;

    /**
     * Unlike getTitle, this needs an Android Context from the caller.
     */
    String getLabel(Context context);

    void setHeight(int height);

    int getWidth();

    BackgroundDesignInfo getBackgroundDesign();

    void setHidden(boolean hidden);

    boolean isDirty();

    void setIndex(int index);

    void setCount(int count);

    String getKey();

    void setKey(String key);

    int getMaxCount();

    void setMaxCounts(int[] maxCounts);

    int getMinCount();

    void setMinCount(int minCount);

    void setDeleted(boolean deleted);

    String getRemark();

    void setRead(boolean read);

    String getNote();

    String getTag();

    int getRank();

    int getRating();

    /**
     * Sets two booleans in one call, so implementations can update both together.
     */
    void setPair(boolean pair, boolean checked);

    void setRanks(int[] ranks);

    boolean isPinned();

    int getCol();

    String getHint();

    String getPlaceholder();

    boolean matchesName(String name);

    void setSecondaryFlags(SecondaryFlags secondaryFlags);

    int getRow();

    int getSpan();

    int getOffset();

    int getX();

    void setLogoTextDesign(LogoTextDesignInfo logoTextDesign);

    void setY(int y);

    LogoStrokeDesignInfo getLogoStrokeDesign();

    void setExtendedFlags(ExtendedFlags extendedFlags);

    void setAnimated(boolean animated);

    String getExtra();

    void setDepth(int depth);

    boolean isEmpty();

    SearchDesignInfo getSearchDesign();

    void setAlign(int align);

    int getStatus();

    FavoritesDesignInfo getFavoritesDesign();

    void setCapacity(int capacity);

    void clear();

    String getIconPath();

    void setName(String name);

    void setSelectable(boolean selectable);

    boolean isClosed();

    String getBody();

    int getIndexValue();

    String getId();

    String getPreview();

    void reset();

    int getMinValue();

    boolean isAvailable();

    void setSpacing(int spacing);

    int getDisplayMode();

    void setVersion(int version);

    int getMaxValue();

    void setSource(String source);

    void setSortMode(int sortMode);

    void setTag(String tag);

    void setGroup(int group);

    String getGroupName();

    int getRetryCount();

    void setDescription(String description);

    boolean isEnabled();

    String getCaption();

    String getLabelText();

    int getParentIndex();

    void setTop(int top);

    void setBottom(int bottom);

    int getLeft();

    String getLocale();

    void setRight(int right);

    int getTotal();

    MiscFlags getMiscFlags();

    int getUnitCount();

    void setDuration(int duration);

    int getAmount();

    /**
     * Reads state back from a JSONObject and reports the outcome as a boolean. Unlike toJson, it
     * declares no checked exception.
     */
    boolean applyJson(JSONObject jsonObject);

    long getLongFor(String key);

    void setMax(int max);

    int getMin();

    int getOrder();

    void setFormat(String format);

    void setSearchDesign(SearchDesignInfo searchDesign);

    void setLocked(boolean locked);

    void setDisplayName(String displayName);

    void setDelay(int delay);

    int getCountValue();

    int getTimeout();

    int getPriorityValue();

    /**
     * Returns the flags object handed to setWebSettings, by contract of the pair; the interface
     * does not say whether a new object is made when none was set.
     */
    WebSettingsFlags getWebSettings();

    void setLimit(int limit);

    int getMaxLimit();

    void setSpan(int span);

    int getStyle();

    String getPath();

    /**
     * Takes the checked state as an argument, so the answer depends on the caller's value as well
     * as the item's state.
     */
    boolean isEnabledFor(boolean checked);

    void setSubtitle(String subtitle);

    void setStyle(int style);

    void setUsername(String username);

    String getUsername();

    void setGravity(int gravity);

    void setSelected(boolean selected);

    void setNickname(String nickname);

    int getBorderWidth();

    int[] getBorderColors();

    void setBorderWidth(int borderWidth);

    void setPaddingTop(int paddingTop);

    /**
     * Writes through the second keyed long pair; see getLongValue for the first.
     */
    void putLongFor(String key, long value);

    void setPaddingBottom(int paddingBottom);

    int getPaddingTop();

    SecondaryFlags getSecondaryFlags();

    LogoTextDesignInfo getLogoTextDesign();

    int getPaddingBottom();

    String getInfo();

    void setMarginTop(int marginTop);

    void setMarginBottom(int marginBottom);

    void setMarginLeft(int marginLeft);

    void setMarginRight(int marginRight);

    ExtendedFlags getExtendedFlags();

    int[] getBorders();

    int getIconSize();

    void setIconSize(int iconSize);

    void setSaved(boolean saved);

    void setScale(float scale);

    void setMinWidth(int minWidth);

    void setStatusText(String statusText);

    void setBackgroundDesign(BackgroundDesignInfo backgroundDesign);

    int getMaxWidth();

    int getMaxHeight();

    boolean isExpandable();

    String getTextValue();

    String getSecondaryText();

    void setTextValue(String textValue);

    void collapse();

    /**
     * Exposes a ServerUrls object from the server package.
     */
    ServerUrls getServerUrls();

    int getRadius();

    String getImagePath();

    boolean isCollapsed();
}

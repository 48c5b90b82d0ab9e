/*
 * Mutable value object that holds every homepage appearance setting: direction and theme flags,
 * background, favorite tile size, logo, search bar styling and an extra style sheet. The mask
 * constructor swaps any argument whose bit is set for a built-in default, and the no-argument
 * constructor sets all bits to get a full default instance. The size and search-bar setters derive
 * height, width and corner radius from their inputs instead of storing them as given. equals and
 * hashCode cover all 26 fields in declaration order, so two configs are equal only when every
 * setting matches.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomepageConfig {

	/**
	 * Singleton companion instance, created once when the class loads.
	 */
	public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

	/**
	 * The public mutable fields are read directly by equals and hashCode, so a config used as a
	 * map key must not be changed afterwards.
	 */
	public boolean isRtl;
	public boolean isNight;
	public int accentColor;
	@Nullable
	public String backgroundPath;
	public boolean usingBlur;
	public int favoriteItemWidth;
	public int favoriteItemHeight;
	public int favoriteItemRadius;
	public boolean favoriteColorDisabled;
	public boolean favoriteIconDisabled;
	/**
	 * Must not be null, because hashCode calls hashCode on it without a null check.
	 */
	@NotNull
	public String logoPath;
	public int logoWidth;
	public int logoHeight;
	public int logoRadius;
	public int logoFontSize;
	public boolean isLogoBold;
	public boolean isLogoItalic;
	public boolean searchBarEnabled;
	public int searchBarRadius;
	/**
	 * setSearchBar stores this as a fraction, the percentage argument divided by 100.
	 */
	public float searchBarAlpha;
	public int searchBarStrokeWidth;
	public float searchBarStrokeAlpha;
	public boolean searchBarLineEnabled;
	public boolean isLight;
	@Nullable
	public String additionalStyleSheet;
	public boolean searchOnHomepage;

	public final void setAccentColor(int value) {
		this.accentColor = value;
	}

	public final void setAdditionalStyleSheet(@Nullable String value) {
		this.additionalStyleSheet = value;
	}

	public final void setBackgroundPath(@Nullable String value) {
		this.backgroundPath = value;
	}

	public final void setFavoriteColorDisabled(boolean value) {
		this.favoriteColorDisabled = value;
	}

	public final void setFavoriteIconDisabled(boolean value) {
		this.favoriteIconDisabled = value;
	}

	/**
	 * A zero height takes the width, or 48 if the width is also zero; a zero width then takes the
	 * height, so the tile is never zero-sized on both sides. The radius argument is scaled against
	 * the smaller side over 200, so 100 gives half that side. Example: (60, 0, 50) gives height
	 * 60, width 60 and radius 60*50/200 = 15. Integer division truncates.
	 */
	public final void setFavoriteSize(int width, int height, int radius) {
		int height2 = height;
		if (height == 0) {
			if (width != 0) {
				height2 = width;
			} else {
				height2 = 48;
			}
		}

		this.favoriteItemHeight = height2;
	  this.favoriteItemWidth = width != 0 ? width : this.favoriteItemHeight;
		// The division happens after the multiplication, so small sizes round toward zero; for
		// example, a side of 3 with radius 50 gives 150/200 = 0.
		this.favoriteItemRadius = Math.min(this.favoriteItemWidth, this.favoriteItemHeight) * radius / 200;
	}

	public final void setLight(boolean value) {
		this.isLight = value;
	}

	public final void setLogoBold(boolean value) {
		this.isLogoBold = value;
	}

	public final void setLogoFontSize(int value) {
		this.logoFontSize = value;
	}

	public final void setLogoItalic(boolean value) {
		this.isLogoItalic = value;
	}

	/**
	 * The width is stored as given, and the height falls back to 72 only when both are zero; a
	 * nonzero width with a zero height keeps height 0. The radius scales against the larger side
	 * over 200: (0, 0, 50) gives height 72 and radius 50*72/200 = 18.
	 */
	public final void setLogoSize(int width, int height, int radius) {
		int height2 = height;
		this.logoWidth = width;
		if (this.logoWidth == 0 && height == 0) {
			height2 = 72;
		}

		this.logoHeight = height2;
		this.logoRadius = radius * Math.max(this.logoWidth, this.logoHeight) / 200;
	}

	public final void setNight(boolean value) {
		this.isNight = value;
	}

	public final void setRtl(boolean value) {
		this.isRtl = value;
	}

	public final void setSearchBarEnabled(boolean value) {
		this.searchBarEnabled = value;
	}

	/**
	 * Line mode forces the background alpha and the corner radius to 0 whatever the other
	 * arguments are; otherwise the alpha is backgroundAlpha/100 and the radius grows with the
	 * stroke width. Example: lineEnabled false, radius 100, lineWidth 1 gives radius 100*24/100 =
	 * 24. The stroke alpha and width are set in both modes, so lineAlpha 50 always gives 0.5.
	 */
	public final void setSearchBar(boolean lineEnabled, int backgroundAlpha, int lineAlpha, int lineWidth, int radius) {
		this.searchBarLineEnabled = lineEnabled;
		this.searchBarAlpha = this.searchBarLineEnabled ? 0.0F : (float)backgroundAlpha / 100.0F;
		this.searchBarStrokeAlpha = (float)lineAlpha / 100.0F;
		this.searchBarStrokeWidth = lineWidth;
		this.searchBarRadius = this.searchBarLineEnabled ? 0 : radius * (lineWidth + 23) / 100;
	}

	public final void setSearchOnHomepage(boolean value) {
		this.searchOnHomepage = value;
	}

	public final void setUsingBlur(boolean value) {
		this.usingBlur = value;
	}

	/**
	 * Stores every argument unchanged; the size and search-bar derivations in the setters are not
	 * applied here.
	 */
	public HomepageConfig(boolean isRtl, boolean isNight, int accentColor, @Nullable String backgroundPath, boolean usingBlur, int favoriteItemWidth, int favoriteItemHeight, int favoriteItemRadius, boolean favoriteColorDisabled, boolean favoriteIconDisabled, @NotNull String logoPath, int logoWidth, int logoHeight, int logoRadius, int logoFontSize, boolean isLogoBold, boolean isLogoItalic, boolean searchBarEnabled, int searchBarRadius, float searchBarAlpha, int searchBarStrokeWidth, float searchBarStrokeAlpha, boolean searchBarLineEnabled, boolean isLight, @Nullable String additionalStyleSheet, boolean searchOnHomepage) {
		super();
		this.isRtl = isRtl;
		this.isNight = isNight;
		this.accentColor = accentColor;
		this.backgroundPath = backgroundPath;
		this.usingBlur = usingBlur;
		this.favoriteItemWidth = favoriteItemWidth;
		this.favoriteItemHeight = favoriteItemHeight;
		this.favoriteItemRadius = favoriteItemRadius;
		this.favoriteColorDisabled = favoriteColorDisabled;
		this.favoriteIconDisabled = favoriteIconDisabled;
		this.logoPath = logoPath;
		this.logoWidth = logoWidth;
		this.logoHeight = logoHeight;
		this.logoRadius = logoRadius;
		this.logoFontSize = logoFontSize;
		this.isLogoBold = isLogoBold;
		this.isLogoItalic = isLogoItalic;
		this.searchBarEnabled = searchBarEnabled;
		this.searchBarRadius = searchBarRadius;
		this.searchBarAlpha = searchBarAlpha;
		this.searchBarStrokeWidth = searchBarStrokeWidth;
		this.searchBarStrokeAlpha = searchBarStrokeAlpha;
		this.searchBarLineEnabled = searchBarLineEnabled;
		this.isLight = isLight;
			this.additionalStyleSheet = additionalStyleSheet;
		this.searchOnHomepage = searchOnHomepage;
	}

	/**
	 * Bit n of defaultsMask matches the n-th parameter, from 0x1 for isRtl to 0x2000000 for
	 * searchOnHomepage. The default radii depend on the matching size: with both bits set, the
	 * favorite radius becomes 48/2 = 24 and the logo radius 54/2 = 27; with only the radius bit
	 * set, it becomes half the width or height that was passed in. The stroke-width test is
	 * written with == 0 and the arguments swapped, but it still gives the default 1 when its bit
	 * is set.
	 */
	public HomepageConfig(boolean isRtl, boolean isNight, int accentColor, @Nullable String backgroundPath, boolean usingBlur, int favoriteItemWidth, int favoriteItemHeight, int favoriteItemRadius, boolean favoriteColorDisabled, boolean favoriteIconDisabled, String logoPath, int logoWidth, int logoHeight, int logoRadius, int logoFontSize, boolean isLogoBold, boolean isLogoItalic, boolean searchBarEnabled, int searchBarRadius, float searchBarAlpha, int searchBarStrokeWidth, float searchBarStrokeAlpha, boolean searchBarLineEnabled, boolean isLight, @Nullable String additionalStyleSheet, boolean searchOnHomepage, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
		// Each set bit of defaultsMask replaces the matching argument with its default value.
		this(
			(defaultsMask & 0x1) != 0 ? false : isRtl,
			(defaultsMask & 0x2) != 0 ? false : isNight,
			(defaultsMask & 0x4) != 0 ? -16776961 : accentColor,
			(defaultsMask & 0x8) != 0 ? "" : backgroundPath,
			(defaultsMask & 0x10) != 0 ? false : usingBlur,
			(defaultsMask & 0x20) != 0 ? 48 : favoriteItemWidth,
			(defaultsMask & 0x40) != 0 ? 48 : favoriteItemHeight,
			(defaultsMask & 0x80) != 0 ? ((defaultsMask & 0x20) != 0 ? 48 : favoriteItemWidth) / 2 : favoriteItemRadius,
			(defaultsMask & 0x100) != 0 ? false : favoriteColorDisabled,
			(defaultsMask & 0x200) != 0 ? false : favoriteIconDisabled,
			(defaultsMask & 0x400) != 0 ? "data:image/svg+xml;base64,PHN2ZyBmaWxsPSJub25lIiBoZWlnaHQ9IjkwIiB2aWV3Qm94PSIwIDAgMTI0IDkwIiB3aWR0aD0iMTI0IiB4bWxucz0iaHR0cDovL3d3dy53My5vcmcvMjAwMC9zdmciPjxwYXRoIGQ9Im0yMS43Mzg0IDI2LjY3MzljLjE5MzktMS42MTY1IDEuMzQ4My0yLjk1NDEgMi45MTktMy4zODI1bDExLjM3NTYtMy4xMDI0YzEuMjcyMy0uMzQ3IDIuNTI2Mi42MTA4IDIuNTI2MiAxLjkyOTV2MTcuODgxNWwtMjEuMDU5MiAyMnoiIGZpbGw9IiMwMGE1ZjYiLz48cGF0aCBkPSJtNjcgNy41IDMuNSAyMy0zMS43MTE0IDM3Ljg2NDRjLTEuMDc0OSAxLjI4MzQtMi44MzU0IDEuNzYxOC00LjQxMiAxLjE5ODdsLTE1LjUzNDktNS41NDgyYy0xLjM0ODQtLjQ4MTYtMS43Njg4LTIuMTgyNS0uOC0zLjIzNjd6IiBmaWxsPSIjZmYzZTAwIi8+PHBhdGggZD0ibTY2LjcyMTQgOC4yOTQzYy0uMTExNC0uNjUxMDkuNDI3OS0xLjIyOTM3IDEuMDg1Mi0xLjE2MzY0bDE3LjM5MjEgMS43MzkyMWMuNzkwNS4wNzkwNSAxLjQ1OTMuNjE4NTMgMS43MDM5IDEuMzc0NDNsMjAuOTEwNCA2NC42MzM1Yy4zNjcgMS4xMzI4LS4zMzEgMi4zMzI5LTEuNDk3IDIuNTc0MWwtMjIuNzYxIDQuNzA5MWMtMi4yMTY1LjQ1ODYtNC4zNzE2LTEuMDExNi00Ljc1MzItMy4yNDI2eiIgZmlsbD0iI2ZmYjcwMCIvPjwvc3ZnPg==" : logoPath,
			(defaultsMask & 0x800) != 0 ? 0 : logoWidth,
			(defaultsMask & 0x1000) != 0 ? 54 : logoHeight,
			(defaultsMask & 0x2000) != 0 ? ((defaultsMask & 0x1000) != 0 ? 54 : logoHeight) / 2 : logoRadius,
			(defaultsMask & 0x4000) != 0 ? 28 : logoFontSize,
			(defaultsMask & 0x8000) != 0 ? true : isLogoBold,
			(defaultsMask & 0x10000) != 0 ? false : isLogoItalic,
			(defaultsMask & 0x20000) != 0 ? false : searchBarEnabled,
			(defaultsMask & 0x40000) != 0 ? 100 : searchBarRadius,
			(defaultsMask & 0x80000) != 0 ? 0.0F : searchBarAlpha,
			(defaultsMask & 0x100000) == 0 ? searchBarStrokeWidth : 1,
			(defaultsMask & 0x200000) != 0 ? 0.5F : searchBarStrokeAlpha,
			(defaultsMask & 0x400000) != 0 ? false : searchBarLineEnabled,
			(defaultsMask & 0x800000) != 0 ? false : isLight,
			(defaultsMask & 0x1000000) != 0 ? null : additionalStyleSheet,
			(defaultsMask & 0x2000000) != 0 ? false : searchOnHomepage);
	}

	/**
	 * 67108863 has the low 26 bits set, one per parameter, so every placeholder argument here,
	 * including the null logo path, is replaced by its default.
	 */
	public HomepageConfig() {
		this( false, false, 0, (String)null, false, 0, 0, 0, false, false, (String)null, 0, 0, 0, 0, false, false, false, 0, 0.0F, 0, 0.0F, false, false, (String)null, false, 67108863, (kotlin.jvm.internal.DefaultConstructorMarker)null);
	}

	public final int getAccentColor() {
		return this.accentColor;
	}

	@Nullable
	public final String getAdditionalStyleSheet() {
		return this.additionalStyleSheet;
	}

	@Nullable
	public final String getBackgroundPath() {
		return this.backgroundPath;
	}

	public final boolean isFavoriteColorDisabled() {
		return this.favoriteColorDisabled;
	}

	public final boolean isFavoriteIconDisabled() {
		return this.favoriteIconDisabled;
	}

	/**
	 * Floats are compared with Float.compare, which matches the floatToIntBits hashing below: NaN
	 * equals NaN, but 0.0 and -0.0 differ.
	 */
	@Override
	public boolean equals(@Nullable Object other) {
		if (this == other) return true;
		if (!(other instanceof HomepageConfig)) return false;
		HomepageConfig config = (HomepageConfig)other;
		if (this.isRtl != config.isRtl) return false;
		if (this.isNight != config.isNight) return false;
		if (this.accentColor != config.accentColor) return false;
		if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backgroundPath, config.backgroundPath)) return false;
		if (this.usingBlur != config.usingBlur) return false;
		if (this.favoriteItemWidth != config.favoriteItemWidth) return false;
		if (this.favoriteItemHeight != config.favoriteItemHeight) return false;
		if (this.favoriteItemRadius != config.favoriteItemRadius) return false;
		if (this.favoriteColorDisabled != config.favoriteColorDisabled) return false;
		if (this.favoriteIconDisabled != config.favoriteIconDisabled) return false;
		if (!kotlin.jvm.internal.Intrinsics.areEqual(this.logoPath, config.logoPath)) return false;
		if (this.logoWidth != config.logoWidth) return false;
		if (this.logoHeight != config.logoHeight) return false;
		if (this.logoRadius != config.logoRadius) return false;
		if (this.logoFontSize != config.logoFontSize) return false;
		if (this.isLogoBold != config.isLogoBold) return false;
		if (this.isLogoItalic != config.isLogoItalic) return false;
		if (this.searchBarEnabled != config.searchBarEnabled) return false;
		if (this.searchBarRadius != config.searchBarRadius) return false;
		if (Float.compare(this.searchBarAlpha, config.searchBarAlpha) != 0) return false;
		if (this.searchBarStrokeWidth != config.searchBarStrokeWidth) return false;
		if (Float.compare(this.searchBarStrokeAlpha, config.searchBarStrokeAlpha) != 0) return false;
		if (this.searchBarLineEnabled != config.searchBarLineEnabled) return false;
		if (this.isLight != config.isLight) return false;
		if (!kotlin.jvm.internal.Intrinsics.areEqual(this.additionalStyleSheet, config.additionalStyleSheet)) return false;
		return this.searchOnHomepage == config.searchOnHomepage;
	}

	public final int getFavoriteItemHeight() {
		return this.favoriteItemHeight;
	}

	public final int getFavoriteItemRadius() {
		return this.favoriteItemRadius;
	}

	public final int getFavoriteItemWidth() {
		return this.favoriteItemWidth;
	}

	/**
	 * Fields are folded in the same order as in equals with a multiplier of 31. A null background
	 * path hashes like an empty string, and a null style sheet adds 0.
	 */
	@Override
	public int hashCode() {
		int result = Boolean.hashCode(this.isRtl);
		result = (result * 31 + Boolean.hashCode(this.isNight)) * 31 + this.accentColor;
		String text = this.backgroundPath;
		int styleSheetHash = 0;
	 	if (text == null) text = "";
		result = result * 31 + text.hashCode();
		result = ((((((result * 31 + Boolean.hashCode(this.usingBlur)) * 31 + this.favoriteItemWidth) * 31 + this.favoriteItemHeight) * 31 + this.favoriteItemRadius) * 31 + Boolean.hashCode(this.favoriteColorDisabled)) * 31 + Boolean.hashCode(this.favoriteIconDisabled)) * 31;
		text = this.logoPath;
		result = ((((((((((((((result + text.hashCode()) * 31 + this.logoWidth) * 31 + this.logoHeight) * 31 + this.logoRadius) * 31 + this.logoFontSize) * 31 + Boolean.hashCode(this.isLogoBold)) * 31 + Boolean.hashCode(this.isLogoItalic)) * 31 + Boolean.hashCode(this.searchBarEnabled)) * 31 + this.searchBarRadius) * 31 + Float.floatToIntBits(this.searchBarAlpha)) * 31 + this.searchBarStrokeWidth) * 31 + Float.floatToIntBits(this.searchBarStrokeAlpha)) * 31 + Boolean.hashCode(this.searchBarLineEnabled)) * 31 + Boolean.hashCode(this.isLight)) * 31;
		text = this.additionalStyleSheet;
		if (text != null) {
			styleSheetHash = text.hashCode();
		}

		return (result + styleSheetHash) * 31 + Boolean.hashCode(this.searchOnHomepage);
	}

	public final int getLogoFontSize() {
		return this.logoFontSize;
	}

	public final int getLogoHeight() {
		return this.logoHeight;
	}

	@NotNull
	public final String getLogoPath() {
		return this.logoPath;
	}

	public final int getLogoRadius() {
		return this.logoRadius;
	}

	public final int getLogoWidth() {
		return this.logoWidth;
	}

	public final float getSearchBarAlpha() {
		return this.searchBarAlpha;
	}

	public final boolean isSearchBarEnabled() {
		return this.searchBarEnabled;
	}

	public final boolean isSearchBarLineEnabled() {
		return this.searchBarLineEnabled;
	}

	public final int getSearchBarRadius() {
		return this.searchBarRadius;
	}

	public final float getSearchBarStrokeAlpha() {
		return this.searchBarStrokeAlpha;
	}

	public final int getSearchBarStrokeWidth() {
		return this.searchBarStrokeWidth;
	}

	public final boolean isSearchOnHomepage() {
		return this.searchOnHomepage;
	}

	@NotNull
	public String toString() {
		return "HomepageConfig(isRtl=" + this.isRtl + ", isNight=" + this.isNight + ", accentColor=" + this.accentColor + ", backgroundPath=" + this.backgroundPath + ", usingBlur=" + this.usingBlur + ", favoriteItemWidth=" + this.favoriteItemWidth + ", favoriteItemHeight=" + this.favoriteItemHeight + ", favoriteItemRadius=" + this.favoriteItemRadius + ", favoriteColorDisabled=" + this.favoriteColorDisabled + ", favoriteIconDisabled=" + this.favoriteIconDisabled + ", logoPath=" + this.logoPath + ", logoWidth=" + this.logoWidth + ", logoHeight=" + this.logoHeight + ", logoRadius=" + this.logoRadius + ", logoFontSize=" + this.logoFontSize + ", isLogoBold=" + this.isLogoBold + ", isLogoItalic=" + this.isLogoItalic + ", searchBarEnabled=" + this.searchBarEnabled + ", searchBarRadius=" + this.searchBarRadius + ", searchBarAlpha=" + this.searchBarAlpha + ", searchBarStrokeWidth=" + this.searchBarStrokeWidth + ", searchBarStrokeAlpha=" + this.searchBarStrokeAlpha + ", searchBarLineEnabled=" + this.searchBarLineEnabled + ", isLight=" + this.isLight + ", additionalStyleSheet=" + this.additionalStyleSheet + ", searchOnHomepage=" + this.searchOnHomepage + ')';
	}

	public final boolean isUsingBlur() {
		return this.usingBlur;
	}

	public final boolean isLight() {
		return this.isLight;
	}

	public final boolean isLogoBold() {
		return this.isLogoBold;
	}

	public final boolean isLogoItalic() {
		return this.isLogoItalic;
	}

	public final boolean isNight() {
		return this.isNight;
	}

	public final boolean isRtl() {
		return this.isRtl;
	}

	/**
	 * Holds no state; the one-argument constructor ignores its argument and delegates to the empty
	 * one.
	 */
	public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }
}

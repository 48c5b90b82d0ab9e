/*
 * Holds the settings that style the homepage, such as text direction, colours, favorite tile and
 * logo sizes, and the look of the search bar. The three setters take raw sizes and percentages and
 * derive the stored dimensions and fractions, so use them rather than writing size fields one by
 * one when radii must follow sizes. Equality and hashing cover all 26 properties, so two configs
 * built from the same inputs compare equal. Because every property is a var, changing one alters
 * the hash of a config already kept in a hash set or map.
 */
package app.bookmarks2

import android.graphics.Color
import kotlin.math.max
import kotlin.math.min

/**
 * Every property has a default. The default radii are computed once at construction from the width
 * or height passed in, so 54 gives 27, and they are not recomputed if the size changes later.
 */
class HomepageConfig(
    var isRtl: Boolean = false,
    var isNight: Boolean = false,
    var accentColor: Int = Color.BLUE,
    var backgroundPath: String? = "",
    var usingBlur: Boolean = false,
    var favoriteItemWidth: Int = 54,
    var favoriteItemHeight: Int = 54,
    var favoriteItemRadius: Int = favoriteItemWidth / 2,
    var favoriteColorDisabled: Boolean = false,
    var favoriteIconDisabled: Boolean = false,
    var logoPath: String = "data:image/svg+xml;base64,PHN2ZyBmaWxsPSJub25lIiBoZWlnaHQ9IjkwIiB2aWV3Qm94PSIwIDAgMTI0IDkwIiB3aWR0aD0iMTI0IiB4bWxucz0iaHR0cDovL3d3dy53My5vcmcvMjAwMC9zdmciPjxwYXRoIGQ9Im0yMS43Mzg0IDI2LjY3MzljLjE5MzktMS42MTY1IDEuMzQ4My0yLjk1NDEgMi45MTktMy4zODI1bDExLjM3NTYtMy4xMDI0YzEuMjcyMy0uMzQ3IDIuNTI2Mi42MTA4IDIuNTI2MiAxLjkyOTV2MTcuODgxNWwtMjEuMDU5MiAyMnoiIGZpbGw9IiMwMGE1ZjYiLz48cGF0aCBkPSJtNjcgNy41IDMuNSAyMy0zMS43MTE0IDM3Ljg2NDRjLTEuMDc0OSAxLjI4MzQtMi44MzU0IDEuNzYxOC00LjQxMiAxLjE5ODdsLTE1LjUzNDktNS41NDgyYy0xLjM0ODQtLjQ4MTYtMS43Njg4LTIuMTgyNS0uOC0zLjIzNjd6IiBmaWxsPSIjZmYzZTAwIi8+PHBhdGggZD0ibTY2LjcyMTQgOC4yOTQzYy0uMTExNC0uNjUxMDkuNDI3OS0xLjIyOTM3IDEuMDg1Mi0xLjE2MzY0bDE3LjM5MjEgMS43MzkyMWMuNzkwNS4wNzkwNSAxLjQ1OTMuNjE4NTMgMS43MDM5IDEuMzc0NDNsMjAuOTEwNCA2NC42MzM1Yy4zNjcgMS4xMzI4LS4zMzEgMi4zMzI5LTEuNDk3IDIuNTc0MWwtMjIuNzYxIDQuNzA5MWMtMi4yMTY1LjQ1ODYtNC4zNzE2LTEuMDExNi00Ljc1MzItMy4yNDI2eiIgZmlsbD0iI2ZmYjcwMCIvPjwvc3ZnPg==",
    var logoWidth: Int = 0,
    var logoHeight: Int = 54,
    var logoRadius: Int = logoHeight / 2,
    var logoFontSize: Int = 28,
    var isLogoBold: Boolean = true,
    var isLogoItalic: Boolean = false,
    var searchBarEnabled: Boolean = false,
    var searchBarRadius: Int = 100,
    var searchBarAlpha: Float = 0f,
    var searchBarStrokeWidth: Int = 1,
    var searchBarStrokeAlpha: Float = 0.5f,
    var searchBarLineEnabled: Boolean = false,
    var isLight: Boolean = false,
    var additionalStyleSheet: String? = null,
    var searchOnHomepage: Boolean = false
) {
    // radius is a percentage of half the smaller side. For width 60, height 0 and radius 100, the
    // height is taken from the width as 60, and the stored radius is 60 * 100 / 200 = 30.
    fun setFavoriteSize(width: Int, height: Int, radius: Int) {
        var h = height
        var w = width
        // A zero height borrows the width, and if both are zero the tile falls back to 54 square;
        // only after that does a zero width borrow the height.
        if (h == 0) h = if (w != 0) w else 54
        favoriteItemHeight = h
        if (w == 0) w = h
        favoriteItemWidth = w
        // Integer division truncates, so small sizes with low percentages can round the radius
        // down to 0.
        favoriteItemRadius = min(w, h) * radius / 200
    }

    fun setLogoSize(width: Int, height: Int, radius: Int) {
        var h = height
        logoWidth = width
        // Only when both width and height are zero does the height fall back to 72; a zero height
        // with a nonzero width is stored as 0.
        if (width == 0 && h == 0) h = 72
        logoHeight = h
        // Unlike favorites, the radius uses the larger side: width 0, height 0 and radius 50 give
        // 72 * 50 / 200 = 18.
        logoRadius = max(width, h) * radius / 200
    }

    // alpha and alphaStroke are percentages that become fractions from 0 to 1. In line mode the
    // fill alpha and corner radius are forced to 0 whatever was passed.
    fun setSearchBar(
        isLine: Boolean,
        alpha: Int,
        alphaStroke: Int,
        strokeWidth: Int,
        radius: Int
    ) {
        searchBarLineEnabled = isLine
        searchBarAlpha = if (isLine) 0f else alpha / 100f
        searchBarStrokeAlpha = alphaStroke / 100f
        searchBarStrokeWidth = strokeWidth
        // The radius scales with stroke width: radius 50 and stroke 1 give 50 * 24 / 100 = 12.
        searchBarRadius = if (isLine) 0 else radius * (strokeWidth + 23) / 100
    }

    // Compares every property; the two floats use compareTo rather than ==.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomepageConfig) return false
        if (isRtl != other.isRtl) return false
        if (isNight != other.isNight) return false
        if (accentColor != other.accentColor) return false
        if (backgroundPath != other.backgroundPath) return false
        if (usingBlur != other.usingBlur) return false
        if (favoriteItemWidth != other.favoriteItemWidth) return false
        if (favoriteItemHeight != other.favoriteItemHeight) return false
        if (favoriteItemRadius != other.favoriteItemRadius) return false
        if (favoriteColorDisabled != other.favoriteColorDisabled) return false
        if (favoriteIconDisabled != other.favoriteIconDisabled) return false
        if (logoPath != other.logoPath) return false
        if (logoWidth != other.logoWidth) return false
        if (logoHeight != other.logoHeight) return false
        if (logoRadius != other.logoRadius) return false
        if (logoFontSize != other.logoFontSize) return false
        if (isLogoBold != other.isLogoBold) return false
        if (isLogoItalic != other.isLogoItalic) return false
        if (searchBarEnabled != other.searchBarEnabled) return false
        if (searchBarRadius != other.searchBarRadius) return false
        if (searchBarAlpha.compareTo(other.searchBarAlpha) != 0) return false
        if (searchBarStrokeWidth != other.searchBarStrokeWidth) return false
        if (searchBarStrokeAlpha.compareTo(other.searchBarStrokeAlpha) != 0) return false
        if (searchBarLineEnabled != other.searchBarLineEnabled) return false
        if (isLight != other.isLight) return false
        if (additionalStyleSheet != other.additionalStyleSheet) return false
        if (searchOnHomepage != other.searchOnHomepage) return false
        return true
    }

    // Folds the same properties as equals, in the same order, with the multiplier 31 and null
    // strings contributing 0, so equal configs hash equal.
    override fun hashCode(): Int {
        var result = isRtl.hashCode()
        result = 31 * result + isNight.hashCode()
        result = 31 * result + accentColor
        result = 31 * result + (backgroundPath?.hashCode() ?: 0)
        result = 31 * result + usingBlur.hashCode()
        result = 31 * result + favoriteItemWidth
        result = 31 * result + favoriteItemHeight
        result = 31 * result + favoriteItemRadius
        result = 31 * result + favoriteColorDisabled.hashCode()
        result = 31 * result + favoriteIconDisabled.hashCode()
        result = 31 * result + logoPath.hashCode()
        result = 31 * result + logoWidth
        result = 31 * result + logoHeight
        result = 31 * result + logoRadius
        result = 31 * result + logoFontSize
        result = 31 * result + isLogoBold.hashCode()
        result = 31 * result + isLogoItalic.hashCode()
        result = 31 * result + searchBarEnabled.hashCode()
        result = 31 * result + searchBarRadius
        result = 31 * result + searchBarAlpha.hashCode()
        result = 31 * result + searchBarStrokeWidth
        result = 31 * result + searchBarStrokeAlpha.hashCode()
        result = 31 * result + searchBarLineEnabled.hashCode()
        result = 31 * result + isLight.hashCode()
        result = 31 * result + (additionalStyleSheet?.hashCode() ?: 0)
        result = 31 * result + searchOnHomepage.hashCode()
        return result
    }

    // Lists every property, including the full logoPath string, so the output can be long.
    override fun toString(): String {
        return "HomepageConfig(isRtl=${isRtl}, isNight=${isNight}, accentColor=${accentColor}, backgroundPath=${backgroundPath}, usingBlur=${usingBlur}, favoriteItemWidth=${favoriteItemWidth}, favoriteItemHeight=${favoriteItemHeight}, favoriteItemRadius=${favoriteItemRadius}, favoriteColorDisabled=${favoriteColorDisabled}, favoriteIconDisabled=${favoriteIconDisabled}, logoPath=${logoPath}, logoWidth=${logoWidth}, logoHeight=${logoHeight}, logoRadius=${logoRadius}, logoFontSize=${logoFontSize}, isLogoBold=${isLogoBold}, isLogoItalic=${isLogoItalic}, searchBarEnabled=${searchBarEnabled}, searchBarRadius=${searchBarRadius}, searchBarAlpha=${searchBarAlpha}, searchBarStrokeWidth=${searchBarStrokeWidth}, searchBarStrokeAlpha=${searchBarStrokeAlpha}, searchBarLineEnabled=${searchBarLineEnabled}, isLight=${isLight}, additionalStyleSheet=${additionalStyleSheet}, searchOnHomepage=${searchOnHomepage})"
    }

    companion object {
    }
}

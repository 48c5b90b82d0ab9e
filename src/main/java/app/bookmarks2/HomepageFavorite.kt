/*
 * Immutable value for one homepage favorite, holding its link, title, icon text, icon path and
 * icon colour as nullable strings. Equality, hashing and toString cover all five fields, with null
 * matching only null and hashing to 0, so duplicates can be detected in sets or by comparing
 * lists.
 */
package app.bookmarks2

class HomepageFavorite(
    val url: String?,
    val title: String?,
    val iconText: String?,
    val iconPath: String?,
    val iconColor: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomepageFavorite) return false
        if (url != other.url) return false
        if (title != other.title) return false
        if (iconText != other.iconText) return false
        if (iconPath != other.iconPath) return false
        if (iconColor != other.iconColor) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (iconText?.hashCode() ?: 0)
        result = 31 * result + (iconPath?.hashCode() ?: 0)
        result = 31 * result + (iconColor?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HomepageFavorite(url=$url, title=$title, iconText=$iconText, iconPath=$iconPath, iconColor=$iconColor)"
    }
}

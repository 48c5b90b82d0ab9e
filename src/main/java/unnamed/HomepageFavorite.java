/*
 * Immutable record of one homepage shortcut: a URL, a title and three icon strings, plus a tag
 * that can be changed after construction. The five final fields define equality, the hash and the
 * text form. The tag is left out of all three, so two favorites with different tags are still
 * equal and fall in the same hash bucket.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class HomepageFavorite {
    /**
     * Only mutable field, set through setTag; it is not read by equals, hashCode or toString.
     */
    public String tag;
    public final String url;
    public final String title;
    public final String iconText;
    public final String iconPath;
    public final String iconColor;

    public HomepageFavorite(String url, String title, String iconText, String iconPath, String iconColor) {
        this.url = url;
        this.title = title;
        this.iconText = iconText;
        this.iconPath = iconPath;
        this.iconColor = iconColor;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getIconColor() {
        return this.iconColor;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final String getIconText() {
        return this.iconText;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomepageFavorite)) {
            return false;
        }
        HomepageFavorite favorite = (HomepageFavorite) obj;
        // Every one of the five final fields must match through TextUtils2.areEqual; the tag is
        // never compared.
        if (!Intrinsics.areEqual(this.url, favorite.url) || !Intrinsics.areEqual(this.title, favorite.title) || !Intrinsics.areEqual(this.iconText, favorite.iconText) || !Intrinsics.areEqual(this.iconPath, favorite.iconPath) || !Intrinsics.areEqual(this.iconColor, favorite.iconColor)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String url = this.url;
        // Builds the hash as ((((url*31 + title)*31 + iconText)*31 + iconPath)*31 + iconColor),
        // with a null field counting as 0, so a favorite with all five fields null hashes to 0.
        int urlHash = (url == null ? 0 : url.hashCode()) * 31;
        String title = this.title;
        int titleHash = (urlHash + (title == null ? 0 : title.hashCode())) * 31;
        String iconText = this.iconText;
        int iconTextHash = (titleHash + (iconText == null ? 0 : iconText.hashCode())) * 31;
        String iconPath = this.iconPath;
        int iconPathHash = (iconTextHash + (iconPath == null ? 0 : iconPath.hashCode())) * 31;
        String iconColor = this.iconColor;
        return iconPathHash + (iconColor != null ? iconColor.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "HomepageFavorite(url=" + this.url + ", title=" + this.title + ", iconText=" + this.iconText + ", iconPath=" + this.iconPath + ", iconColor=" + this.iconColor + ")";
    }
}

/*
 * An immutable-id list entry holding an icon, title and subtitle, returned through the ItemBuilder
 * getters. The nested Builder fixes the id at construction, takes the other three fields through
 * chained setters and creates a new ListItem2 on each build call, so one builder can produce
 * several independent items. Fields never set stay null.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class ListItem2 extends ItemBuilder {
    public Drawable icon;
    public final int id;
    public String subtitle;
    public String title;

    public static class Builder {
        public Drawable icon;
        public final int id;
        public String subtitle;
        public String title;

        public Builder(int i) {
            this.id = i;
        }

        public ListItem2 build() {
            return new ListItem2(this.id, this.icon, this.title, this.subtitle);
        }

        public Builder icon(Drawable drawable) {
            this.icon = drawable;
            return this;
        }

        public Builder subtitle(String str) {
            this.subtitle = str;
            return this;
        }

        public Builder title(String str) {
            this.title = str;
            return this;
        }
    }

    @Override // unnamed.ItemBuilder
    public Drawable getIcon() {
        return this.icon;
    }

    @Override // unnamed.ItemBuilder
    public int getId() {
        return this.id;
    }

    @Override // unnamed.ItemBuilder
    public String getSubtitle() {
        return this.subtitle;
    }

    @Override // unnamed.ItemBuilder
    public String getTitle() {
        return this.title;
    }

    /**
     * Only the subtitle has a setter after construction; the id is final.
     */
    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public ListItem2(int i, Drawable drawable, String str, String str2) {
        this.id = i;
        this.icon = drawable;
        this.title = str;
        this.subtitle = str2;
    }
}

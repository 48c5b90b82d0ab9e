package resources;

/** The ids the old screens of this package read; each is the generated R's constant. */
public final class R {
    public static final class color {
        public static final int homepage_background = app.resources.ids.R.color.homepage_background;
        public static final int homepage_panel = app.resources.ids.R.color.homepage_panel;
    }
    public static final class dimen {
        public static final int preview_radius = app.resources.ids.R.dimen.preview_radius;
    }
    public static final class id {
        public static final int home_hint = app.resources.ids.R.id.home_hint;
        public static final int home_hint_apply = app.resources.ids.R.id.home_hint_apply;
        public static final int preview_container = app.resources.ids.R.id.preview_container;
        public static final int section_background = app.resources.ids.R.id.section_background;
        public static final int section_container = app.resources.ids.R.id.section_container;
        public static final int section_favorites = app.resources.ids.R.id.section_favorites;
        public static final int section_general = app.resources.ids.R.id.section_general;
        public static final int section_group = app.resources.ids.R.id.section_group;
        public static final int section_logo = app.resources.ids.R.id.section_logo;
        public static final int section_search = app.resources.ids.R.id.section_search;
    }
    public static final class layout {
        public static final int fragment_homepage = app.resources.ids.R.layout.fragment_homepage;
    }
    public static final class string {
        public static final int background = app.resources.ids.R.string.background;
        public static final int custom_homepage = app.resources.ids.R.string.custom_homepage;
        public static final int favorites = app.resources.ids.R.string.favorites;
        public static final int general = app.resources.ids.R.string.general;
        public static final int logo = app.resources.ids.R.string.logo;
        public static final int search_bar = app.resources.ids.R.string.search_bar;
    }
}

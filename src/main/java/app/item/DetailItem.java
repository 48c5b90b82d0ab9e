package app.item;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * One row of the home page design lists: an id, a title, a subtitle and an icon. The factories
 * give a builder for each kind: text/detailItem a ButtonItem, slider/sliderItem a SliderItem,
 * toggle/switchItem a SwitchItem.
 */
public class DetailItem {
    public final int id;
    public String title;
    public String subtitle;
    public Drawable icon;

    public DetailItem(int id) {
        this.id = id;
    }

    public static Builder text(int id) {
        return new Builder(Builder.BUTTON, id);
    }

    public static Builder detailItem(int id) {
        return text(id);
    }

    public static Builder slider(int id) {
        return new Builder(Builder.SLIDER, id);
    }

    public static Builder sliderItem(int id) {
        return slider(id);
    }

    public static Builder toggle(int id) {
        return new Builder(Builder.SWITCH, id);
    }

    public static Builder switchItem(int id) {
        return toggle(id);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setSummary(String summary) {
        this.subtitle = summary;
    }

    public static class Builder {
        static final int BUTTON = 0;
        static final int SLIDER = 1;
        static final int SWITCH = 2;

        final int kind;
        final int id;
        String title;
        String subtitle;
        Drawable icon;
        int min;
        int max = 100;
        int value;
        String format = "%d";
        boolean hasSpecialValue;
        int specialValue;
        String specialText;
        boolean checked;
        String checkedTitle;
        String checkedSubtitle;
        String uncheckedTitle;
        String uncheckedSubtitle;

        Builder(int kind, int id) {
            this.kind = kind;
            this.id = id;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(String title) {
            return title(title);
        }

        public Builder setLabel(String title) {
            return title(title);
        }

        public Builder summary(String summary) {
            this.subtitle = summary;
            return this;
        }

        public Builder setSubtitle(String summary) {
            return summary(summary);
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            return icon(icon);
        }

        public Builder range(int min, int max) {
            this.min = min;
            this.max = max;
            return this;
        }

        public Builder setRange(int min, int max) {
            return range(min, max);
        }

        public Builder value(int value) {
            this.value = value;
            return this;
        }

        public Builder setValue(int value) {
            return value(value);
        }

        /** The subtitle of a slider: the value through this format, e.g. "%dpx". */
        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder setFormat(String format) {
            return format(format);
        }

        /** At this value the slider shows text instead of the formatted value (e.g. "auto"). */
        public Builder specialValue(int value, String text) {
            this.hasSpecialValue = true;
            this.specialValue = value;
            this.specialText = text;
            return this;
        }

        public Builder setStepAndSuffix(int value, String text) {
            return specialValue(value, text);
        }

        public Builder checked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setChecked(boolean checked) {
            return checked(checked);
        }

        public Builder checkedText(String title, String subtitle) {
            this.checkedTitle = title;
            this.checkedSubtitle = subtitle;
            return this;
        }

        public Builder uncheckedText(String title, String subtitle) {
            this.uncheckedTitle = title;
            this.uncheckedSubtitle = subtitle;
            return this;
        }

        /** Titles while checked and while unchecked. */
        public Builder setTitles(String checkedTitle, String uncheckedTitle) {
            this.checkedTitle = checkedTitle;
            this.uncheckedTitle = uncheckedTitle;
            return this;
        }

        /** Subtitles while checked and while unchecked. */
        public Builder setSubtitles(String checkedSubtitle, String uncheckedSubtitle) {
            this.checkedSubtitle = checkedSubtitle;
            this.uncheckedSubtitle = uncheckedSubtitle;
            return this;
        }

        public DetailItem build() {
            DetailItem item;
            if (kind == SLIDER) {
                SliderItem slider = new SliderItem(id, min, max, format);
                slider.hasSpecialValue = hasSpecialValue;
                slider.specialValue = specialValue;
                slider.specialText = specialText;
                slider.setValue(value);
                item = slider;
            } else if (kind == SWITCH) {
                SwitchItem toggle = new SwitchItem(id, title, subtitle);
                toggle.checkedTitle = checkedTitle;
                toggle.checkedSubtitle = checkedSubtitle;
                toggle.uncheckedTitle = uncheckedTitle;
                toggle.uncheckedSubtitle = uncheckedSubtitle;
                toggle.setChecked(checked);
                item = toggle;
            } else {
                item = new ButtonItem(id);
                item.subtitle = subtitle;
            }
            if (kind != SWITCH) {
                item.title = title;
            }
            item.icon = icon;
            return item;
        }
    }

    static String format(String format, int value) {
        return String.format(Locale.getDefault(), format, value);
    }
}

package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The defaults that come from the device: locale, language and the current time as file names
 * use it.
 */
public abstract class DefaultSettings {

    /**
     * A language tag as the language setting stores it ("en", "zh-CN", "zh_TW").
     */
    public static Locale parseLocale(String lang) {
        return Locale.forLanguageTag(lang.replace('_', '-'));
    }

    /**
     * Copies the base configuration into the given one and sets the chosen language on it.
     */
    public static void updateLocale(Context base, Configuration configuration, String lang) {
        configuration.setTo(base.getResources().getConfiguration());
        configuration.setLocale(parseLocale(lang));
    }

    /**
     * Makes the configuration's language the default of the process.
     */
    public static void updateConfiguration(Configuration configuration) {
        Locale locale = configuration.getLocales().get(0);
        if (locale != null) {
            Locale.setDefault(locale);
        }
    }

    public static Locale getCurrent() {
        return Locale.getDefault();
    }

    public static Locale getSettings(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getLanguage(Context context) {
        return getSettings(context).getLanguage();
    }

    /**
     * The system's languages in order, as an Accept-Language list: "de-DE,en-US".
     */
    public static String getAcceptLanguageLocales() {
        return LocaleList.getDefault().toLanguageTags();
    }

    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    public static String getTimestamp() {
        return currentTimestamp();
    }

    public static String timestamp() {
        return currentTimestamp();
    }

    public static String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }
}

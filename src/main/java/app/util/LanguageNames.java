/*
 * Turns language tags into names written in that language, and builds the table of tags and names
 * that can be chosen, which is cut down to three entries unless ChannelUtils.isOfficial() is true.
 */
package app.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import androidx.core.os.LocaleListCompat;

public abstract class LanguageNames {

    /**
     * Chinese tags get fixed names: a tag starting with zh-Hant or exactly zh-TW is traditional,
     * and any other zh- tag, such as zh-HK, is simplified. Other tags use the locale's own
     * language and country names, so pt-BR gives the Portuguese language name with Brasil in
     * parentheses. A null or empty tag, or a built name equal to the tag itself, returns
     * defaultLanguage.
     */
    public static String getLanguageName(String language, String defaultLanguage) {
        if (language != null && !language.isEmpty()) {
            if (language.startsWith("zh-")) {
                if (!language.startsWith("zh-Hant") && !language.equals("zh-TW")) {
                    return "中文(简体)";
                }
                return "中文(繁體)";
            }
            Locale locale = LocaleListCompat.forLanguageTags(language).get(0);
            String name = locale.getDisplayLanguage(locale);
            String str = locale.getDisplayCountry(locale);
            if (!str.isEmpty()) {
                name = name + "(" + str + ")";
            }
            if (!language.equals(name)) {
                return name;
            }
        }
        return defaultLanguage;
    }

    /**
     * Builds a new HashMap on each call, so callers get no fixed order; en, zh-CN and zh-TW are
     * always present.
     */
    public static Map getLanguageNames() {
        Map<String, String> map = new HashMap<>();
        map.put("en", "English");
        map.put("zh-CN", "中文(简体)");
        map.put("zh-TW", "中文(繁體)");
        if (!ChannelUtils.isOfficial()) {
            return map;
        }
        map.put("ar", "العربية");
        map.put("az", "azərbaycan");
        map.put("be", "беларуская");
        map.put("bn", "বাংলা");
        map.put("cs", "čeština");
        map.put("da", "Dansk");
        map.put("de", "Deutsch");
        map.put("es", "español");
        map.put("fa", "فارسی");
        map.put("fil", "Filipino");
        map.put("fr", "français");
        map.put("hi", "हिन्दी");
        map.put("hr", "hrvatski");
        map.put("hu", "magyar");
        map.put("in", "Indonesia");
        map.put("it", "italiano");
        map.put("ja", "日本語");
        map.put("ko", "한국어");
        map.put("lt", "lietuvių");
        map.put("mr", "मराठी");
        map.put("ne", "नेपाली");
        map.put("pl", "polski");
        map.put("pt", "português");
        map.put("pt-BR", "português(Brasil)");
        map.put("ro", "română");
        map.put("ru", "русский");
        map.put("sk", "slovenčina");
        map.put("sl", "slovenščina");
        map.put("ta", "தமிழ்");
        map.put("tr", "Türkçe");
        map.put("uk", "українська");
        map.put("ur", "اردو");
        map.put("uz", "o‘zbek");
        map.put("vi", "Tiếng Việt");
        map.put("th", "ภาษาไทย");
        return map;
    }
}

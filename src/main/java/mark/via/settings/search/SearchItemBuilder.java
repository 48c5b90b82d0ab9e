package mark.via.settings.search;

import android.content.Context;
import android.os.Bundle;

import com.github.promeg.pinyinhelper.Pinyin;

import app.util.DefaultSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SearchItem entries for existing menus.
 */
public final class SearchItemBuilder {

    public final Context context;
    public final Class targetClass;
    public final Bundle extras;
    public final String[] keywords;

    public final List<SearchItem> items = new ArrayList<>();
    public final boolean chinese;

    public SearchItemBuilder(Context context, Class targetClass, int... keywords) {
        this(context, targetClass, null, keywords);
    }

    /**
     * Creates a builder whose entries all carry the given extras; each entry keeps its own copy.
     */
    public SearchItemBuilder(Context context, Class targetClass, Bundle extras,
                             int... keywords) {
        this.context = context;
        this.targetClass = targetClass;
        this.extras = extras; // Each SearchItem keeps its own copy.
        // The language is read once, and every entry added later uses this value.
        this.chinese = "zh".equals(DefaultSettings.getLanguage(context));
        // Resolved once and shared by every entry. SearchItem clones the array.
        this.keywords = new String[keywords.length];
        for (int i = 0; i < this.keywords.length; i++) {
            this.keywords[i] = context.getString(keywords[i]);
        }
    }

    /**
     * Adds one normal option.
     */
    public void addFromResources(int itemId, int titleId, int keywords) {
        // Keyed as the class name, a dot and itemId; for example, itemId 7 gives a key ending in
        // ".7". itemId is also the order. The string-array keywords go straight to addEntry and
        // skip the Chinese-language filter.
        addEntry(targetClass.getName() + "." + itemId, itemId, context.getString(titleId),
                context.getResources().getStringArray(keywords));
    }

    /**
     * Adds an option keyed by the target class and item id, with a title resource and keywords.
     */
    public void addWithKeywords(int itemId, int titleId, String... extra) {
        // itemId serves as the order as well as part of the key.
        addWithTitleRes(targetClass.getName() + "." + itemId, itemId, titleId, extra);
    }

    /**
     * Adds an option with the given key and order and a title resource.
     */
    public void addWithTitleRes(String key, int order, int titleId, String... extra) {
        addFiltered(key, order, context.getString(titleId), extra);
    }

    /**
     * Adds an option with the given key, order and title. Keywords containing Chinese characters
     * are dropped unless the app language is Chinese.
     */
    public void addFiltered(String key, int order, String title, String... extra) {
        String[] filtered = extra;
        // A null extra passes through unchanged, and SearchItem accepts null terms. Null elements
        // are retained, and addTerms later ignores them.
        if (!chinese && extra != null) {
            java.util.List<String> retained = new java.util.ArrayList<>();
            for (String keyword : extra) {
                if (!hasPinyinChar(keyword)) {
                    retained.add(keyword);
                }
            }
            filtered = retained.toArray(new String[0]);
        }
        addEntry(key, order, title, filtered);
    }

    public final void addEntry(String key, int order, String title, String[] extra) {
        items.add(new SearchItem(key, title, keywords, targetClass, extras, order, extra));
    }

    public List<SearchItem> getItems() {
        // Returns a copy, so later additions do not show up in lists already handed out.
        return new ArrayList<>(items);
    }

    public static boolean hasPinyinChar(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (Pinyin.isChinese(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}

package unnamed;

import app.bookmarks2.HomepageConfig;
import app.bookmarks2.HomepageFavorite;
import app.resources.ids.ResourceIds;
import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.scheduler.AppSchedulers;
import com.valmeno.support.utils.ViewUtils;
import app.storage.DarkModeFlags;

public abstract class HomepageAssets {
    
    public static AsyncSource createHomepageObservable(Context context) {
        HomepageConfig config = buildThemeConfig(context);
        String cssPath = new File(context.getFilesDir(), "homepage.css").getAbsolutePath();
        String htmlPath = new File(context.getFilesDir(), "homepage2.html").getAbsolutePath();
        // The zip waits for both files but keeps only the HTML path, which the HTML builder
        // returns, to form the URL.
        return AsyncSource.zip(createCssObservable(cssPath, config), createHtmlObservable(context, htmlPath, cssPath, config), (arg1, arg2) -> "file://" + ((String) arg2));
    }
    
    public static AsyncSource createHtmlObservable(Context context, String htmlPath, String cssPath, HomepageConfig config) {
        return AsyncSource.fromCallable(() -> generateHomepageHtml(context, htmlPath, cssPath, config)).subscribeOn(AppSchedulers.io());
    }
    
    public static String prepareHomepageUrl(Context context) {
        HomepageConfig config = buildThemeConfig(context);
        String cssPath = new File(context.getFilesDir(), "homepage.css").getAbsolutePath();
        String htmlPath = new File(context.getFilesDir(), "homepage2.html").getAbsolutePath();
        generateCss(cssPath, config);
        generateHomepageHtml(context, htmlPath, cssPath, config);
        return "file://" + htmlPath;
    }
    
    public static AsyncSource createCssObservable(String cssPath, HomepageConfig config) {
        return AsyncSource.just(new Pair<>(config, cssPath)).map(pair -> generateCss((String) ((Pair) pair).second, (HomepageConfig) ((Pair) pair).first)).subscribeOn(AppSchedulers.io());
    }
    
    public static String generateHomepageHtml(Context context, String htmlPath, String cssPath, HomepageConfig config) {
        // Skips regeneration when option one is clear and the file already exists; a missing file
        // is always rebuilt.
        if (!DarkModeFlags.getInstance().isOptionOne() && new File(htmlPath).exists()) {
            return htmlPath;
        }
        List<HistoryEntry> history = AppContext.getHistoryManager().getEntries();
        List<HomepageFavorite> favorites = new ArrayList<HomepageFavorite>();
        for (HistoryEntry entry : history) {
            // Trims the title and strips anything between angle brackets with a non-greedy match,
            // so "<b>News</b> today" becomes "News today".
            String title = entry.getTitle().trim().replaceAll("<.*?>", "");
            String url = entry.getUrl();
            // Each tile links to a favorite deep link built from the entry id, while the real URL
            // is kept as the tag and used for the color and icon lookups.
            String favUrl = DeepLinkUrls.INSTANCE.buildFavoriteUrl(String.valueOf(entry.getId()));
            String color = toHexColor(url);
            String cacheKey = IconCache.getRelativeIconPath(url);
            HomepageFavorite item = new HomepageFavorite(favUrl, title, StringUtils.getInitial(title), cacheKey, color);
            item.setTag(url);
            favorites.add(item);
        }

        String searchEngine = AppContext.getSettingsStore().getSearchEngine();
        String historyLabel = context.getString(ResourceIds.historyLabel);

        String placeholder = context.getString(ResourceIds.placeholder);
        String searchHint = context.getString(ResourceIds.searchHint);
        SearchPageRenderer.INSTANCE.renderSearchPage(new FileSource(htmlPath), config, cssPath, searchEngine, favorites, historyLabel, placeholder, searchHint);
        // Clearing the flag after rendering means later calls reuse the file until something sets
        // option one again.
        DarkModeFlags.getInstance().setOptionOne(false);
        return htmlPath;
    }

    public static String generateCss(String cssPath, HomepageConfig config) {
        if (!DarkModeFlags.getInstance().isOptionFour() && new File(cssPath).exists()) {
            return cssPath;
        }
        SearchPageRenderer.INSTANCE.renderStyles(new FileSource(cssPath), config);
        DarkModeFlags.getInstance().setOptionFour(false);
        return cssPath;
    }
    
    public static int getColorArgb(String str) {
        // ORing with -16777216 (0xFF000000) sets the alpha byte to full, turning the RGB seed into
        // an opaque ARGB color.
        return hashColorSeed(str) | -16777216;
    }
    
    public static String toHexColor(String str) {
        // No zero padding is needed: every channel is at least 90 (0x5A), so the red byte is never
        // zero and the hex string always has six digits, from #5a5a5a to #d9d9d9.
        return "#" + Integer.toHexString(hashColorSeed(str));
    }
    
    public static HomepageConfig buildThemeConfig(Context context) {
        LayoutSettings settings = AppContext.getSettingsStore();
        HomepageConfig config = new HomepageConfig();
        config.setNight(settings.isNightMode());
        config.setRtl(LayoutDirectionUtils.isRtl(context));
        config.setAccentColor(settings.getAccentColor());
        config.setBackgroundPath(settings.getBackgroundPath());
        FavoriteSettings favoriteSettings = settings.getFavoriteSettings();
        config.setFavoriteSize(favoriteSettings.getWidth(), favoriteSettings.getHeight(), favoriteSettings.getRadius());
        config.setFavoriteColorDisabled(favoriteSettings.isColorDisabled());
        config.setFavoriteIconDisabled(favoriteSettings.isIconDisabled());
        LogoTextInfo logoText = settings.getLogoTextInfo();
        config.setLogoSize(logoText.getWidth(), logoText.getHeight(), logoText.getRadius());
        config.setLogoFontSize(logoText.getFontSize());
        config.setLogoBold(logoText.isBold());
        config.setLogoItalic(logoText.isItalic());
        LogoDesignInfo2 searchBar = settings.getSearchBarDesign();
        config.setSearchBar(searchBar.isUsingLine(), searchBar.getOpacity(), searchBar.getStrokeOpacity(), searchBar.getStrokeWidth(), searchBar.getRadius());
        LogoDesignInfo logoDesign = settings.getLogoDesignInfo();
        config.setSearchBarEnabled(!logoDesign.isSearchBarHidden());
        config.setSearchOnHomepage(logoDesign.isSearchOnHomepage());
        config.setUsingBlur(logoDesign.isUsingBlur());
        BackgroundSettings background = settings.getBackgroundSettings();
        // An explicitly set light or dark background choice wins; otherwise lightness is derived
        // from the accent color.
        config.setLight(background.isLightModeSet() ? background.isLight() : ViewUtils.isLightColor(config.getAccentColor()));
        config.setAdditionalStyleSheet(settings.getAdditionalStyleSheet());
        return config;
    }
    
    public static int hashColorSeed(String key) {
        String hexKey = IntentUtils.hashHex(key);
        // Takes three hex digits each from the start, the middle and the end of the hash, so the
        // hash must be at least six characters long.
        String rPart = hexKey.substring(0, 3);
        String gPart = hexKey.substring(hexKey.length() / 2 - 3, hexKey.length() / 2);
        String bPart = hexKey.substring(hexKey.length() - 3);
        // Each channel is reduced modulo 128 and raised by 90, so it falls in 90..217; for
        // example, "fff" is 4095, which gives 127 + 90 = 217.
        int r = (Integer.parseInt(rPart, 16) % 128) + 90;
        int g = (Integer.parseInt(gPart, 16) % 128) + 90;
        int b = (Integer.parseInt(bPart, 16) % 128) + 90;
        return b | (r << 16) | (g << 8);
    }

}

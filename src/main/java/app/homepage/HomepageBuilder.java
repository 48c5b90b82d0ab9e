package app.homepage;

import palette.UrlColors;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.content.Context;
import android.util.Pair;

import app.bookmarks2.BookmarkPageBuilder;
import app.bookmarks2.HomepageConfig;
import app.bookmarks2.HomepageFavorite;
import app.bookmarks2.TextFileWriter;
import app.design.BackgroundDesignInfo;
import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.design.SearchDesignInfo;
import app.model.HistoryItem;
import app.di.AppAccessor;
import app.resources.ids.ResourceIds;
import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;
import app.util.ClearHelper;
import app.util.IconCache;
import app.util.InternalUrls;
import com.valmeno.support.utils.LayoutUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public abstract class HomepageBuilder {

    /**
     * The file the home page is written to.
     */
    public static File homepageFile(Context context) {
        return new File(context.getFilesDir(), "homepage2.html");
    }

    public static Observable buildHomepage(Context context) {
        HomepageConfig config = buildTemplateConfig(context);

        String stylesheetPath = new File(context.getFilesDir(), "homepage.css").getAbsolutePath();
        String homepagePath = homepageFile(context).getAbsolutePath();

        return Observable.zip(createCssSource(stylesheetPath, config), generateHtmlAsync(context, homepagePath, stylesheetPath, config), (cssSource, htmlSource) ->
                "file://" + ((String) htmlSource)
        );
    }

    public static Observable generateHtmlAsync(
        Context context,
        String path,
        String cssPath,
        HomepageConfig config
    ) {
        // fromCallable defers the file work until subscription, so it runs on the IO scheduler
        // rather than when the Observable is built.
        return Observable.fromCallable(() ->
                generateHomepage(context, path, cssPath, config)
            ).subscribeOn(Schedulers.io());
    }

    public static String buildHomepageUrl(Context context) {
        HomepageConfig config = buildTemplateConfig(context);

        String stylesheetPath = new File(context.getFilesDir(), "homepage.css").getAbsolutePath();
        String homepagePath = homepageFile(context).getAbsolutePath();

        // Runs both writers on the calling thread, stylesheet first, and returns only after both
        // have finished.
        generateCss(stylesheetPath, config);
        generateHomepage(context, homepagePath, stylesheetPath, config);

        return "file://" + homepagePath;
    }

    public static Observable createCssSource(String path, HomepageConfig config) {
        // The pair only carries config and path into the map step, which then runs on the IO
        // scheduler.
        return Observable.just(new Pair<>(config, path))
                .map((pair) -> generateCss((String) ((Pair) pair).second, (HomepageConfig) ((Pair) pair).first))
                .subscribeOn(Schedulers.io());
    }

    public static String generateHomepage(Context context, String homepagePath, String stylesheetPath, HomepageConfig config) {
        DarkModeFlags homepagePrefs = DarkModeFlags.getInstance();
        // The outdated flag and a missing file are the only triggers for a rewrite; otherwise the
        // existing page path is returned untouched.
        boolean regenerate = homepagePrefs.isHomepageOutdated();

        File homePage = new File(homepagePath);
        if (regenerate || !homePage.exists()) {

            List<HistoryItem> favorites = AppAccessor.getRepository().listPages();
            List<HomepageFavorite> data = new ArrayList<>();
            for (HistoryItem favorite : favorites) {
                String title = favorite.getTitle();
                // Trimming runs before tag removal, and the non-greedy pattern strips each tag on
                // its own: "<b>News</b> today" becomes "News today", keeping the text between
                // tags.
                title = title.trim();
                // remove leftover HTML tags from the title
                title = title.replaceAll("<.*?>", "");

                String urlStr = favorite.getUrl();
                // A double quote becomes &quot;, so a"b turns into a&quot;b; the color and icon
                // path below use the unescaped URL instead.
                final String url = InternalUrls.toLoadableUrl(urlStr).replace("\"", "&quot;");
                String color = toHexColor(urlStr);
                String imagePath = IconCache.relativeIconPath(urlStr);

                HomepageFavorite page = new HomepageFavorite(url, title, StringUtils.abbreviate(title), imagePath, color);
                data.add(page);
            }
            // The logo's markup, as the logo section stores it (an image tag, text, HTML, or a
            // line break for none); empty gives the built-in logo.
            String logoMarkup = AppAccessor.getSettings().getLogoContent();
            TextFileWriter writer = new TextFileWriter(homepagePath);
            BookmarkPageBuilder.INSTANCE.writeHomepage(writer, config,
                    stylesheetPath,
                    logoMarkup,
                    data,
                    context.getString(ResourceIds.homepageSearchHint),
                    context.getString(ResourceIds.homepageAddLabel),
                    context.getString(ResourceIds.homepageEditLabel)
            );
            // Cleared only after the writer call returns, so a throw leaves the page marked
            // outdated for the next call.
            homepagePrefs.setHomepageOutdated(false);
        }
        return homepagePath;
    }

    public static String generateCss(String stylesheetPath, HomepageConfig config) {
        DarkModeFlags displayPrefs = DarkModeFlags.getInstance();

        if (displayPrefs.isStylesheetOutdated() || !new File(stylesheetPath).exists()) {
            TextFileWriter writer = new TextFileWriter(stylesheetPath);
            BookmarkPageBuilder.INSTANCE.writeStylesheet(writer, config);
            // Same rule as the page: the flag is cleared only once the stylesheet writer returns.
            displayPrefs.setStylesheetOutdated(false);
        }
        return stylesheetPath;
    }

    public static String toHexColor(String url) {
        // toHexString adds no zero padding: 0xFF336699 gives "#ff336699", while 0x00ABCDEF gives
        // "#abcdef".
        return "#" + Integer.toHexString(UrlColors.hashColor(url));
    }

    public static HomepageConfig buildTemplateConfig(Context context) {
        WebViewSettings settings = AppAccessor.getSettings();
        // Each call builds a fresh config from the current settings, so changes show up on the
        // next build.
        HomepageConfig config = new HomepageConfig();
        config.setNight(settings.isNightMode());
        config.setRtl(LayoutUtils.isRtl(context));
        config.setAccentColor(settings.getAccentColor());
        config.setBackgroundPath(settings.getBackgroundPath());

        FavoritesDesignInfo favoritesDesign = settings.getFavoritesDesign();
        config.setFavoriteSize(favoritesDesign.getWidth(), favoritesDesign.getHeight(), favoritesDesign.getRadius());
        config.setFavoriteColorDisabled(favoritesDesign.isFrameEnabled());
        config.setFavoriteIconDisabled(favoritesDesign.isIconDisabled());

        LogoTextDesignInfo logoDesign = settings.getLogoTextDesign();
        config.setLogoSize(logoDesign.getWidth(), logoDesign.getHeight(), logoDesign.getRadius());
        config.setLogoFontSize(logoDesign.getFontSize());
        config.setLogoBold(logoDesign.isBold());
        config.setLogoItalic(logoDesign.isItalic());

        LogoStrokeDesignInfo logoStroke = settings.getLogoStrokeDesign();
        config.setSearchBar(logoStroke.isUsingLine(), logoStroke.getOpacity(), logoStroke.getStrokeOpacity(), logoStroke.getStrokeWidth(), logoStroke.getRadius());

        SearchDesignInfo searchDesign = settings.getSearchDesign();
        config.setSearchBarEnabled(!searchDesign.isSearchPartHidden());
        config.setSearchOnHomepage(searchDesign.isLogoHidden());
        config.setUsingBlur(searchDesign.isBlur());

        BackgroundDesignInfo backgroundPosition = settings.getBackgroundDesign();
        // With the shadow on, lightness follows the inverted flag; otherwise it is derived from
        // the accent color set a few lines above.
        config.setLight(backgroundPosition.isShadowEnabled() ? backgroundPosition.isInverted() : ViewUtils.isLightColor(config.getAccentColor()));

        config.setAdditionalStyleSheet(settings.getAdditionalStyleSheet());
        return config;
    }

}

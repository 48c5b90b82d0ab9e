/*
 * Version 2 upgrade step that turns the old home skin choice and home layout into new logo text,
 * logo stroke, favorites and search design records, each saved through WebViewSettings. It returns
 * before writing anything if any of the four newer keys already exists, so it never replaces data
 * saved under them.
 */
package app.upgrade;

import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.design.SearchDesignInfo;
import logging.Logger;
import app.storage.KeyValueStore;
import app.storage.WebViewSettings;

public class HomeSkinUpgrade implements UpgradeStep {
    public final KeyValueStore prefs;
    public final WebViewSettings settings;

    public HomeSkinUpgrade(KeyValueStore prefs, WebViewSettings settings) {
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override public int getVersion() { return 2; }

    @Override public void apply() {
        Logger.info("upgrade for customization preferences");
        if (prefs.contains("searchinfo")
                || prefs.contains("logoinfo2")
                || prefs.contains("favinfo")
                || prefs.contains("custominfo")) {
            Logger.info("there is the new data, stop upgrading");
            return;
        }

        // A missing skin choice reads as 0, which gets the same values below as any skin other
        // than 1 and 2.
        int skin = prefs.getInt("homeskinchioce", 0);
        int layout = settings.getHomeLayout();

        LogoTextDesignInfo logoTextDesignInfo = new LogoTextDesignInfo(193766400);
        // Layout 1 gives radius 127 and an 80 by 80 size; any other layout gives radius 0, height
        // 72 and width 0.
        int radius = layout == 1 ? 127 : 0;
        int height = layout == 1 ? 80 : 72;
        int width = layout == 1 ? 80 : 0;
        logoTextDesignInfo.setRadius(radius);
        logoTextDesignInfo.setWidth(width);
        logoTextDesignInfo.setHeight(height);
        settings.saveLogoText(logoTextDesignInfo);

        LogoStrokeDesignInfo logoStrokeDesignInfo = new LogoStrokeDesignInfo(2490468);
        // Skin 1 gives radius 30 and any other skin 127; only skin 2 turns on the line.
        logoStrokeDesignInfo.setRadius(skin == 1 ? 30 : 127);
        logoStrokeDesignInfo.setUsingLine(skin == 2);
        settings.saveLogoStroke(logoStrokeDesignInfo);

        FavoritesDesignInfo favoritesDesignInfo = new FavoritesDesignInfo(1638446);
        // Example: skin 1 gives 64 by 42 with radius 30; skin 0 gives width 46, height 0 and
        // radius 127; skin 2 has the same sizes as skin 0 and also turns on the frame and turns
        // off the icon.
        favoritesDesignInfo.setWidth(skin == 1 ? 64 : 46);
        favoritesDesignInfo.setHeight(skin == 1 ? 42 : 0);
        favoritesDesignInfo.setRadius(skin == 1 ? 30 : 127);
        favoritesDesignInfo.setFrameEnabled(skin == 2);
        favoritesDesignInfo.setIconDisabled(skin == 2);
        settings.saveFavorites(favoritesDesignInfo);

        SearchDesignInfo search = new SearchDesignInfo(0);
        // Only the hidden search part carries over, and it is false when the preference is absent.
        search.setSearchPartHidden(prefs.getBoolean("hidesearchpart", false));
        settings.saveSearchDesign(search);
    }
}

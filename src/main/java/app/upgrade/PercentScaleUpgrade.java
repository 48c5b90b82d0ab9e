/*
 * Version 5 upgrade step. Each of the three design records is rescaled and saved only when
 * getFlag() differs from the number HomeSkinUpgrade passes to that record's constructor. The
 * dark-mode flags are set at the end in every case.
 */
package app.upgrade;

import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;

/** Converts legacy values from the 0-127 range to the 0-100 percent
 * range and sets the dark-mode flags. */
public class PercentScaleUpgrade implements UpgradeStep {
    public final WebViewSettings settings;

    public PercentScaleUpgrade(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override public int getVersion() { return 5; }

    @Override public void apply() {
        LogoTextDesignInfo logoTextDesignInfo = settings.getLogoText();
        if (logoTextDesignInfo.getFlag() != 193766400) {
            float radius = (float) logoTextDesignInfo.getRadius();
            // The cast truncates: 127 becomes 100, 64 becomes 50 (from 50.39), and 1 becomes 0.
            logoTextDesignInfo.setRadius((int) (radius / 127f * 100f));
            settings.saveLogoText(logoTextDesignInfo);
        }

        LogoStrokeDesignInfo logoStrokeDesignInfo = settings.getLogoStroke();
        if (logoStrokeDesignInfo.getFlag() != 2490468) {
            float radiusTop = (float) logoStrokeDesignInfo.getRadius();
            // The stroke record's radius, opacity and stroke opacity all use the same scaling.
            logoStrokeDesignInfo.setRadius((int) (radiusTop / 127f * 100f));

            float radius = (float) logoStrokeDesignInfo.getOpacity();
            logoStrokeDesignInfo.setOpacity((int) (radius / 127f * 100f));

            float opacity = (float) logoStrokeDesignInfo.getStrokeOpacity();
            logoStrokeDesignInfo.setStrokeOpacity((int) (opacity / 127f * 100f));

            settings.saveLogoStroke(logoStrokeDesignInfo);
        }

        FavoritesDesignInfo favoritesDesignInfo = settings.getFavorites();
        if (favoritesDesignInfo.getFlag() != 1638446) {
            float radius = (float) favoritesDesignInfo.getRadius();
            favoritesDesignInfo.setRadius((int) (radius / 127f * 100f));
            settings.saveFavorites(favoritesDesignInfo);
        }

        DarkModeFlags.getInstance()
                .setHomepageOutdated(true)
                .setStylesheetOutdated(true);
    }
}

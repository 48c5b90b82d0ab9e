/*
 * Holds the homepage design state shared with the preview fragment: five design objects read from
 * preferences, and four signals, each also exposed as a read-only LiveData. Each apply method
 * copies the flag from its argument into the held object, saves it, sets force-dark and fires
 * settingsChanged; applyAlpha fires it only when asked. resetAll writes defaults, then fires every
 * signal. LiveData.setValue must be called on the main thread, so every method here must be as
 * well.
 */
package app.home;

import android.graphics.Color;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.design.BackgroundDesignInfo;
import app.design.FavoritesDesignInfo;
import app.design.LogoStrokeDesignInfo;
import app.design.LogoTextDesignInfo;
import app.design.SearchDesignInfo;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;

import app.di.AppAccessor;

public class HomeViewModel extends ViewModel {
    /**
     * Only Boolean.TRUE is ever sent; observers react to the emission, not the value. LiveData
     * hands its latest value to each new observer, so a recreated view gets the last signal once
     * when it observes.
     */
    public final MutableLiveData settingsChanged = new MutableLiveData<>();
    public LiveData settingsChangedData = settingsChanged;
    /**
     * Only ever set to null, by clearReset; setValue(null) still notifies observers, which makes
     * the fragment run loadBackground.
     */
    public final MutableLiveData resetRequested = new MutableLiveData<>();
    public LiveData resetRequestedData = resetRequested;
    public final MutableLiveData reloadRequested = new MutableLiveData<>();
    public LiveData reloadRequestedData = reloadRequested;
    public final MutableLiveData themeChanged = new MutableLiveData<>();
    public LiveData themeChangedData = themeChanged;

    public final WebViewSettings settingsRepo;

    /**
     * Each object is read once in the constructor, then changed in place by its apply method or by
     * resetAll and written back.
     */
    public final FavoritesDesignInfo colorOption;
    public final LogoTextDesignInfo fontOption;
    public final LogoStrokeDesignInfo layoutOption;
    public final SearchDesignInfo blurOption;
    public final BackgroundDesignInfo alphaOption;

    public HomeViewModel() {
        this.settingsRepo = AppAccessor.getPreferences();
        this.colorOption = settingsRepo.getFavoritesDesign();
        this.fontOption = settingsRepo.getLogoTextDesign();
        this.layoutOption = settingsRepo.getLogoStrokeDesign();
        this.blurOption = settingsRepo.getSearchDesign();
        this.alphaOption = settingsRepo.getBackgroundDesign();
    }

    public void requestReload() {
        reloadRequested.setValue(Boolean.TRUE);
    }

    public BackgroundDesignInfo getAlphaOption() {
        return this.alphaOption;
    }

    public SearchDesignInfo getBlurOption() {
        return this.blurOption;
    }

    public FavoritesDesignInfo getColorOption() {
        return this.colorOption;
    }

    public LogoTextDesignInfo getFontOption() {
        return this.fontOption;
    }

    public LogoStrokeDesignInfo getLayoutOption() {
        return this.layoutOption;
    }

    public void requestRefresh() {
        settingsChanged.setValue(Boolean.TRUE);
    }

    /**
     * Clears the background and font paths, sets opacity 0 and color white, and restores each
     * design flag, saving each one. White makes loadBackground fall back to the
     * homepage_background color. The signals fire in order: reload clears the WebView cache,
     * settingsChanged reloads the page, themeChanged closes the panel, and clearReset reloads the
     * background.
     */
    public void resetAll() {
        // restore the default values
        settingsRepo.setBackgroundPath(null);
        settingsRepo.setOpacity(0);

        fontOption.setFlag(0x0B8CA400);
        settingsRepo.setLogoTextDesign(fontOption);

        settingsRepo.setFavoritesDesign(colorOption);

        layoutOption.setFlag(0x260064);
        settingsRepo.setLogoStrokeDesign(layoutOption);

        settingsRepo.setFontPath(null);
        settingsRepo.setColor(Color.WHITE);

        colorOption.setFlag(0x19002E);
        settingsRepo.setFavoritesDesign(colorOption);

        blurOption.setFlag(0);
        settingsRepo.setSearchDesign(blurOption);

        alphaOption.setFlag(0);
        settingsRepo.setBackgroundDesign(alphaOption);

        settingsRepo.setHomepageCss(null);

        DarkModeFlags.getInstance().setForceDark(true).setAlgorithmic(true);

        reloadRequested.setValue(Boolean.TRUE);
        settingsChanged.setValue(Boolean.TRUE);
        themeChanged.setValue(Boolean.TRUE);

        clearReset();
    }

    /**
     * With apply false the flag is only saved; the fragment's updateBackground reads this same
     * object, so the next refresh picks it up.
     */
    public void applyAlpha(BackgroundDesignInfo flag, boolean apply) {
        alphaOption.setFlag(flag.getFlag());
        settingsRepo.setBackgroundDesign(alphaOption);
        DarkModeFlags.getInstance().setForceDark(true);
        if (apply) {
            settingsChanged.setValue(Boolean.TRUE);
        }
    }

    public void applyBlur(SearchDesignInfo flag) {
        blurOption.setFlag(flag.getFlag());
        settingsRepo.setSearchDesign(blurOption);
        DarkModeFlags.getInstance().setForceDark(true);
        settingsChanged.setValue(Boolean.TRUE);
    }

    public void applyColor(FavoritesDesignInfo flag) {
        colorOption.setFlag(flag.getFlag());
        settingsRepo.setFavoritesDesign(colorOption);
        DarkModeFlags.getInstance().setForceDark(true);
        settingsChanged.setValue(Boolean.TRUE);
    }

    public void applyFont(LogoTextDesignInfo flag) {
        fontOption.setFlag(flag.getFlag());
        settingsRepo.setLogoTextDesign(fontOption);
        DarkModeFlags.getInstance().setForceDark(true);
        settingsChanged.setValue(Boolean.TRUE);
    }

    public void applyLayout(LogoStrokeDesignInfo flag) {
        layoutOption.setFlag(flag.getFlag());
        settingsRepo.setLogoStrokeDesign(layoutOption);
        DarkModeFlags.getInstance().setForceDark(true);
        settingsChanged.setValue(Boolean.TRUE);
    }

    public void clearReset() {
        resetRequested.setValue(null);
    }
}

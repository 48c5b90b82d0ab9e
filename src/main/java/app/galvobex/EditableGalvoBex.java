package app.galvobex;

/**
 * Every override only forwards to GalvoBex. This is the concrete type that the merge, copy and
 * parse helpers build. GalvoBex.equals compares getClass(), so an EditableGalvoBex never equals an
 * instance of another GalvoBex subclass, even when all fields match.
 */
public class EditableGalvoBex extends GalvoBex {
    @Override // app.galvobex.GalvoBex
    public void setLocation(boolean value) {
        super.setLocation(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearLocation() {
        super.clearLocation();
    }

    @Override // app.galvobex.GalvoBex
    public void setCameraLevel(int level) {
        super.setCameraLevel(level);
    }

    @Override // app.galvobex.GalvoBex
    public void setThirdPartyLevel(int level) {
        super.setThirdPartyLevel(level);
    }

    @Override // app.galvobex.GalvoBex
    public void setAds(boolean value) {
        super.setAds(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearAds() {
        super.clearAds();
    }

    @Override // app.galvobex.GalvoBex
    public void setCustomUserAgent(String userAgent) {
        super.setCustomUserAgent(userAgent);
    }

    @Override // app.galvobex.GalvoBex
    public void setUserAgentChoice(int presetId) {
        super.setUserAgentChoice(presetId);
    }

    @Override // app.galvobex.GalvoBex
    public void setPlugins(boolean value) {
        super.setPlugins(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearPlugins() {
        super.clearPlugins();
    }

    @Override // app.galvobex.GalvoBex
    public void setJavascriptEnabled(boolean value) {
        super.setJavascriptEnabled(value);
    }

    @Override // app.galvobex.GalvoBex
    public void setEnabledFlagValue(int value) {
        super.setEnabledFlagValue(value);
    }

    @Override // app.galvobex.GalvoBex
    public void setFlagValue(int value) {
        super.setFlagValue(value);
    }

    @Override // app.galvobex.GalvoBex
    public void setAutoplay(boolean value) {
        super.setAutoplay(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearAutoplay() {
        super.clearAutoplay();
    }

    @Override // app.galvobex.GalvoBex
    public void setImages(boolean value) {
        super.setImages(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearImages() {
        super.clearImages();
    }

    @Override // app.galvobex.GalvoBex
    public void setPopups(boolean value) {
        super.setPopups(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearPopups() {
        super.clearPopups();
    }

    @Override // app.galvobex.GalvoBex
    public void setCookies(boolean value) {
        super.setCookies(value);
    }

    @Override // app.galvobex.GalvoBex
    public void clearCookies() {
        super.clearCookies();
    }

    @Override // app.galvobex.GalvoBex
    public void setGeoLevel(int level) {
        super.setGeoLevel(level);
    }

    @Override // app.galvobex.GalvoBex
    public void setMixedLevel(int level) {
        super.setMixedLevel(level);
    }

    @Override // app.galvobex.GalvoBex
    public void setStorageLevel(int level) {
        super.setStorageLevel(level);
    }

    @Override // app.galvobex.GalvoBex
    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
    }

    @Override // app.galvobex.GalvoBex
    public void reset() {
        // Restores the same defaults as the no-argument constructor.
        super.reset();
    }
}

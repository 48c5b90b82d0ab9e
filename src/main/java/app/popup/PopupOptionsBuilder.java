/*
 * Builds the fragment argument bundle with the "gravity", "width", "height" and "homepage" keys
 * that BasePopupFragment reads in onAttach; each setter returns the builder so calls chain.
 */
package app.popup;

import app.ui6.BundleBuilder;

public class PopupOptionsBuilder extends BundleBuilder {

    public static PopupOptionsBuilder create() {
        return new PopupOptionsBuilder();
    }


    public PopupOptionsBuilder withGravity(int gravity) {
        putInt("gravity", gravity);
        return this;
    }

    public PopupOptionsBuilder withWidth(int width) {
        putInt("width", width);
        return this;
    }

    public PopupOptionsBuilder withHeight(int height) {
        putInt("height", height);
        return this;
    }

    public PopupOptionsBuilder withHomepage(boolean homepage) {
        putFlag("homepage", homepage);
        return this;
    }

}

/*
 * Collects gravity, width and height ints and a homepage boolean under fixed string keys through
 * the inherited put methods; every setter returns this, so calls chain after create.
 */
package unnamed;

import app.ui6.BundleBuilder;

public class ParamsBuilder extends BundleBuilder {
    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }

    public ParamsBuilder setGravity(int i) {
        putInt("gravity", i);
        return this;
    }

    public ParamsBuilder setHeight(int i) {
        putInt("height", i);
        return this;
    }

    public ParamsBuilder setHomepage(boolean z) {
        putFlag("homepage", z);
        return this;
    }

    public ParamsBuilder setWidth(int i) {
        putInt("width", i);
        return this;
    }
}

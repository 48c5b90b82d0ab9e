package app.tabs;

import android.os.Bundle;

/**
 * A tab entry held in a Bundle (a web view's saved state, or just "URL" and "TITLE").
 */
public class BundleTab implements TabEntry {
    public final Bundle bundle;

    public BundleTab(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String getUrl() {
        return bundle == null ? null : bundle.getString("URL");
    }

    @Override
    public String getTitle() {
        return bundle == null ? null : bundle.getString("TITLE");
    }
}

/*
 * Converts a WebDavConfig to and from an Android Bundle, mapping each field to its own fixed
 * upper-case key.
 */
package sync.webdav;

import android.os.Bundle;

public abstract class WebDavConfigBundles {

    /**
     * A null or empty bundle gives null. Missing string keys read as empty, so an absent URL ends
     * up null through the WebDavConfig constructor.
     */
    public static WebDavConfig fromBundle(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        String url = bundle.getString("URL", "");
        String user = bundle.getString("USERNAME", "");
        String pass = bundle.getString("PASSWORD", "");
        boolean digestAuth = bundle.getBoolean("DIGEST_AUTH", false);
        String path = bundle.getString("PATH", "");
        return new WebDavConfig(url, user, pass, digestAuth, path);
    }

    public static Bundle toBundle(WebDavConfig config) {
        if (config == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", config.getExcludes());
        bundle.putString("USERNAME", config.getRunAt());
        bundle.putString("PASSWORD", config.getIncludes());
        bundle.putBoolean("DIGEST_AUTH", config.isDigestAuth());
        bundle.putString("PATH", config.getMatches());
        return bundle;
    }
}

/*
 * Looks up a string in a two-level UriMap, first by the URI's string form and then by the given
 * key; a null URI or a missing inner map yields null.
 */
package unnamed;

import android.net.Uri;

public final class UriHeaderStore {
    public final UriMap resources;

    public UriHeaderStore(UriMap resources) {
        this.resources = resources;
    }

    public final String getResourceValue(Uri uri, String first, String second, String key) {
        UriMap headers = uri != null ? (UriMap) this.resources.get(uri.toString()) : null;
        if (headers == null) {
            return null;
        }
        return (String) headers.get("".concat(key));
    }

}

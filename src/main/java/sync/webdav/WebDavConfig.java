/*
 * Holds WebDAV connection settings and converts them to and from JSON. User and pass are encrypted
 * with CryptoUtils under the caller's key and iv, while url, digestAuth and path stay plain. The
 * constructor normalizes url so relative paths can be appended to it directly. isIncomplete
 * reports whether url, user or pass is missing.
 */
package sync.webdav;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CryptoUtils;

public class WebDavConfig implements SyncCredential {

    public final String url;
    public final String user;
    public final String pass;
    public final boolean digestAuth;
    public final String path;

    /**
     * Decrypts user and pass only when present, so an absent field stays empty and then makes
     * isIncomplete true.
     */
    public static WebDavConfig fromJson(JSONObject object, String key, String iv) {
        String rawUrl = object.optString("url");
        String rawUser = object.optString("user");
        String rawPass = object.optString("pass");
        String path = object.optString("path");
        boolean digestAuth = object.optBoolean("digestAuth", false);
        if (!rawUser.isEmpty()) {
            rawUser = CryptoUtils.decryptAes(key, iv, rawUser);
        }
        if (!rawPass.isEmpty()) {
            rawPass = CryptoUtils.decryptAes(key, iv, rawPass);
        }
        return new WebDavConfig(rawUrl, rawUser, rawPass, digestAuth, path);
    }

    public WebDavConfig() {
        this(null, null, null, false, null);
    }

    /**
     * A null or empty url becomes null; otherwise a trailing slash is ensured, so "x/dav" becomes
     * "x/dav/" and an existing slash is not doubled.
     */
    public WebDavConfig(String url, String user, String pass, boolean digestAuth, String path) {
        if (url == null || url.isEmpty()) {
            this.url = null;
        } else if (url.charAt(url.length() - 1) != '/') {
            this.url = url + '/';
        } else {
            this.url = url;
        }
        this.user = user;
        this.pass = pass;
        this.digestAuth = digestAuth;
        this.path = path;
    }

    @Override
    public boolean isIncomplete() {
        return url == null || url.isEmpty() || user == null || user.isEmpty() || pass == null || pass.isEmpty();
    }

    /**
     * Returns the normalized url. WebDavConfigBundles and WebDavRemoteStorage read url through
     * this getter, user through getRunAt, pass through getIncludes and path through getMatches.
     */
    public String getExcludes() {
        return url;
    }

    public String getIncludes() {
        return pass;
    }

    public String getMatches() {
        return path;
    }

    public String getRunAt() {
        return user;
    }

    public boolean isDigestAuth() {
        return digestAuth;
    }

    public JSONObject toJson(String key, String iv) throws JSONException {
        JSONObject object = new JSONObject();
        if (url != null && !url.isEmpty()) {
            object.put("url", url);
        }
        if (user != null && !user.isEmpty()) {
            object.put("user", CryptoUtils.encryptAes(key, iv, user));
        }
        if (pass != null && !pass.isEmpty()) {
            object.put("pass", CryptoUtils.encryptAes(key, iv, pass));
        }
        object.put("digestAuth", digestAuth);
        object.put("path", path);
        return object;
    }
}

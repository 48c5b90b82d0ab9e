/*
 * Holds connection settings for a remote server and converts them to and from JSON. The user name
 * and password are encrypted with a caller-supplied passphrase and salt. Fields are normalized
 * once in the constructor and never change, and isEmpty tells whether url, user and password are
 * all present.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig implements EmptyAware {
    public final String url;
    public final String user;
    public final String password;
    public final String path;
    public final boolean digestAuth;

    public ServerConfig() {
        this(null, null, null, false, null);
    }

    public ServerConfig(String url, String user, String password, boolean digestAuth, String path) {
        if (url == null || url.isEmpty()) {
            this.url = null;
        } else {
            this.url = url.charAt(url.length() - 1) == '/' ? url : (url + '/');
        }

        this.user = user;
        this.password = password;
        this.digestAuth = digestAuth;
        this.path = path;
    }

    public static ServerConfig fromJson(JSONObject config, String passphrase, String salt) {
        // optString yields an empty string for absent keys, so missing fields arrive as "" rather
        // than null, and the constructor turns an empty url into null.
        String url = config.optString("url");
        String user = config.optString("user");
        String pass = config.optString("pass");
        String path = config.optString("path");
        boolean digestAuth = config.optBoolean("digestAuth", false);

        if (!user.isEmpty()) {
            user = CryptoUtils.decrypt(passphrase, salt, user);
        }

        if (!pass.isEmpty()) {
            pass = CryptoUtils.decrypt(passphrase, salt, pass);
        }

        return new ServerConfig(url, user, pass, digestAuth, path);
    }

    @Override
    public boolean isEmpty() {
        // path and digestAuth do not count: a URL and a user with a blank password still make the
        // config empty.
        return url == null || url.isEmpty()
                || user == null || user.isEmpty()
                || password == null || password.isEmpty();
    }

    public String getUrl() {
        return url;
    }

    public String getPassword() {
        return password;
    }

    public String getPath() {
        return path;
    }

    public String getUser() {
        return user;
    }

    public boolean isDigestAuth() {
        return digestAuth;
    }

    /**
     * Mirrors fromJson. Empty url, user and password are left out, so fromJson skips decrypting
     * them, and credentials use the same passphrase and salt. digestAuth is always written.
     */
    public JSONObject toJson(String passphrase, String salt) throws JSONException {
        JSONObject config = new JSONObject();
        if (url != null && !url.isEmpty()) {
            config.put("url", this.url);
        }

        if (user != null && !user.isEmpty()) {
            config.put("user", CryptoUtils.encrypt(passphrase, salt, this.user));
        }

        if (password != null && !password.isEmpty()) {
            config.put("pass", CryptoUtils.encrypt(passphrase, salt, this.password));
        }

        config.put("digestAuth", digestAuth);
        config.put("path", path);

        return config;
    }
}

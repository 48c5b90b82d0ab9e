/*
 * Holds the state of a server settings screen: the current ServerConfig, a remote path and an ssl
 * flag, plus two observable values for progress and for the config the screen produces.
 * applyConfig loads a stored config into the path and the flag. postAccount or saveSettings
 * combine them with the entered values into a new ServerConfig and publish it on resultState.
 */
package unnamed;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import mark.via.common.rx.AutoDisposeViewModel;
import java.util.Objects;
import app.util.BuildConfig;

public class WebDavViewModel extends AutoDisposeViewModel {
    public final SettableLiveData progressState = new SettableLiveData();
    public final SettableLiveData resultState = new SettableLiveData();

    public ServerConfig settings;
    public String remotePath;
    public boolean sslEnabled;

    public void clearResult() {
        resultState.setValue(null);
    }

    public final String normalizePath() {
        // Example: "backup/" becomes "/backup", "/" stays "/" because a single character is never
        // stripped, and an empty result stays empty.
        String str = FileUtils.sanitize(remotePath);
        if (!str.isEmpty()) {
            if (str.charAt(0) != '/') {
                str = "/" + str;
            }
            if (str.length() > 1 && str.charAt(str.length() - 1) == '/') {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public ServerConfig getConfig() {
        // Created lazily on first use; in demo mode it starts from a preset server address with an
        // empty user and password.
        if (settings == null) {
            if (BuildConfig.isDemoMode()) {
                settings = new ServerConfig("https://dav.jianguoyun.com/dav/", "", "", false, null);
            } else {
                settings = new ServerConfig();
            }
        }
        return settings;
    }

    public LiveData getProgressData() {
        return progressState;
    }

    public String getPath() {
        return remotePath;
    }

    public LiveData getResultData() {
        return resultState;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void postAccount(String str, String str2) {
        resultState.setValue(new ServerConfig(str, str2, null, sslEnabled, normalizePath()));
    }

    public void saveSettings(String str, String str2, String str3) {
        // Nothing is published unless both the URL and the user are non-empty.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return;
        }
        ServerConfig config = getConfig();
        String password = str3;
        // When the URL and the user match the stored config and no password was typed, the stored
        // password is reused, so the user does not have to enter it again.
        if (Objects.equals(config.getUrl(), str) && Objects.equals(config.getUser(), str2)) {
            if ((password == null || password.isEmpty()) ) {
                password = config.getPassword();
            }
        }
        resultState.setValue(new ServerConfig(str, str2, password, sslEnabled, normalizePath()));
    }

    public void applyConfig(ServerConfig settings) {
        this.settings = settings;
        ServerConfig serverConfig = this.settings;
        if (serverConfig != null) {
            // The flag is taken from isDigestAuth() of the config; a null config resets the flag
            // to false and the path to null.
            setSslEnabled(serverConfig.isDigestAuth());
            setPath(this.settings.getPath());
        } else {
            setSslEnabled(false);
            setPath(null);
        }
    }

    public void setSslEnabled(boolean z) {
        this.sslEnabled = z;
    }

    public void setProgress(int i) {
        progressState.setValue(i);
    }

    public void setPath(String str) {
        this.remotePath = str;
    }
}

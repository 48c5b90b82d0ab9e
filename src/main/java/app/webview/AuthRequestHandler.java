/*
 * Answers HTTP authentication challenges from a tab's WebView with a login dialog and passes the
 * typed username and password to the waiting HttpAuthHandler. A fragment result listener under the
 * key "url" receives the dialog's answer. It then either proceeds or cancels, keeps a Basic
 * authorization value per host for getCredentials, and hands the pair to the CredentialSaver.
 */
package app.webview;

import android.webkit.HttpAuthHandler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import webclient.ChromeEventHandler;
import app.webview2.TabWebView;

import com.valmeno.support.utils.StringUtils;

import mark.via.browser.LoginDialogFragment;

import okhttp3.Credentials;

public class AuthRequestHandler extends ChromeEventHandler {

    public final Fragment fragment;
    public final CredentialSaver saver;
    /**
     * Host to the value built by okhttp Credentials.basic; a later login for the same host
     * replaces the earlier entry.
     */
    public final Map<String, String> credentials = new HashMap<>();

    public AuthRequestHandler(Fragment fragment, CredentialSaver saver) {
        this.fragment = fragment;
        this.saver = saver;
    }

    /**
     * Gives null for a host with no successful login.
     */
    public String getCredentials(String host) {
        return credentials.get(host);
    }

    @Override
    public boolean onHttpAuthRequest(TabWebView view, HttpAuthHandler handler, String host, String realm) {
        // A tab that isn't shown gets no dialog; its request is cancelled so it doesn't stay
        // pending.
        if (!view.isShown()) {
            handler.cancel();
            return true;
        }
        String url = "https://" + host;
        // The dialog of an earlier request still open is closed first: its empty result cancels
        // that request, which otherwise would wait for an answer forever.
        Fragment earlier = fragment.getParentFragmentManager().findFragmentByTag("httpAuth");
        if (earlier instanceof DialogFragment) {
            ((DialogFragment) earlier).dismiss();
        }
        // A new registration under "url" replaces the previous one, so the dialog must deliver its
        // result under that key with "username" and "password" extras.
        fragment.getParentFragmentManager().setFragmentResultListener("url", fragment, (key, bundle) -> {
            String username = bundle.getString("username");
            String password = bundle.getString("password");
            // Both fields must be non-empty; either one empty cancels the request.
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                handler.proceed(username, password);
                // An empty host skips the cache but the pair is still saved.
                if (!StringUtils.isEmpty(host)) {
                    credentials.put(host, Credentials.basic(username, password));
                }
                saver.save(url, username, password);
            } else {
                handler.cancel();
            }
            // Cleared after one answer so a later result doesn't reach this handler again.
            fragment.getParentFragmentManager().clearFragmentResultListener("url");
        });
        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(url);
        // Shown under the tag looked up above, so the next request can find and dismiss this
        // dialog.
        loginDialogFragment.show(fragment.getParentFragmentManager(), "httpAuth");
        return true;
    }

    public interface CredentialSaver {
        void save(String url, String username, String password);
    }
}

/*
 * Answers HTTP authentication requests from a web view by showing LoginDialogFragment and waiting
 * for its result under the key "url". Entered credentials go to the handler, are cached per host
 * in encoded form for getCredential, and are reported to listener. A missing username or password
 * cancels the request.
 */
package unnamed;

import android.os.Bundle;
import android.webkit.HttpAuthHandler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import app.webview2.TabWebView;

public class HttpAuthClient extends WebChromeClientAdapter {
    public final Fragment fragment;
    public final CredentialCallback listener;
    public final Map credentials = new HashMap();
    private HttpAuthHandler pendingHandler;

    public HttpAuthClient(final Fragment fragment, final CredentialCallback listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public String getCredential(final String host) {
        return (String) credentials.get(host);
    }

    @Override
    public boolean onReceivedHttpAuthRequest(final TabWebView view, final HttpAuthHandler handler, final String host, final String realm) {
        // A view that is not shown gets no dialog; the request is cancelled and reported as
        // handled.
        if (!view.isShown()) {
            handler.cancel();
            return true;
        }

        final String NAME_URL = "url";
        final String NAME_USER = "username";
        final String NAME_PASS = "password";
        final String resolvedUrl = "https://" + host;
        final String NAME_DIALOG = "httpAuthDialog";

        if (pendingHandler != null) {
            pendingHandler.cancel();
        }
        pendingHandler = handler;
        Fragment shownDialog = fragment.getParentFragmentManager().findFragmentByTag(NAME_DIALOG);
        if (shownDialog instanceof DialogFragment) {
            ((DialogFragment) shownDialog).dismiss();
        }

        fragment.getParentFragmentManager().setFragmentResultListener(NAME_URL, fragment, (requestKey, result) -> {
            String username = result.getString(NAME_USER);
            String password = result.getString(NAME_PASS);
            boolean credentialsProvided = !StringUtils.isNullOrEmpty(username)
                    && !StringUtils.isNullOrEmpty(password);

            if (credentialsProvided) {
                handler.proceed(username, password);

                // Nothing is cached when the host is null or empty, but the handler still proceeds
                // and listener is still told.
                if (!StringUtils.isNullOrEmpty(host)) {
                    credentials.put(host, CredentialEncoder.encode(username, password));
                }

                listener.onCredentials(resolvedUrl, username, password);
            } else {
                handler.cancel();
            }

            if (pendingHandler == handler) {
                pendingHandler = null;
            }
            fragment.getParentFragmentManager().clearFragmentResultListener(NAME_URL);
        });

        LoginDialogFragment.newInstance(resolvedUrl).show(fragment.getParentFragmentManager(), NAME_DIALOG);

        return true;
    }

    public interface CredentialCallback {
        void onCredentials(String host, String username, String password);
    }
}

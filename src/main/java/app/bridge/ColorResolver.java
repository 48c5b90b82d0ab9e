package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * The "via" object of each tab's pages (WebViewConfigurator adds it): the page scripts of the app
 * send window.via.postMessage(secret, json), and a message that carries this screen's secret goes
 * to the listener on the main thread as its JSON object ({action: ..., ...}).
 */
public class ColorResolver {
    public final String secret;
    public final MessageListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ColorResolver(String secret, MessageListener listener) {
        this.secret = secret;
        this.listener = listener;
    }

    /**
     * True when the message was taken (a blob's upload script stops at a refused one).
     */
    @JavascriptInterface
    public boolean postMessage(String secret, String message) {
        if (secret == null || !secret.equals(this.secret) || message == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(message);
            return handler.post(() -> listener.onMessage(json));
        } catch (JSONException e) {
            Logger.warn(e, "Bad page message");
            return false;
        }
    }

    public interface MessageListener {
        void onMessage(JSONObject message);
    }
}

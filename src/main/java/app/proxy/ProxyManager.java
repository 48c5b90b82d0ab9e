/*
 * Applies a ProxySettings to the app's WebViews through the androidx.webkit ProxyController, and
 * removes it again. startProxy builds a ProxyConfig from the settings' URL, reverse-bypass flag
 * and bypass rules, then registers it with a new executor and a logging listener. stopProxy passes
 * those same two objects to clearProxyOverride and then drops them. The proxyRunning flag gates
 * both methods, so starting twice without a stop, or stopping without a start, returns false and
 * changes nothing.
 */
package app.proxy;

import android.os.Build;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import logging.Logger;

public class ProxyManager {

    public final ProxySettings settings;

    public boolean proxyRunning;
    public Runnable changeListener;
    public Executor executor;

    /**
     * Needs API 24 or higher plus the WebView feature flag; the reverse-bypass check below differs
     * only in the feature name it asks about.
     */
    public static boolean isProxyOverrideSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && WebViewFeature.isFeatureSupported("PROXY_OVERRIDE"));
    }

    public static boolean isReverseBypassSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && WebViewFeature.isFeatureSupported("PROXY_OVERRIDE_REVERSE_BYPASS"));
    }

    public ProxyManager(ProxySettings settings) {
        this.settings = settings;
    }

    public ProxySettings getSettings() {
        return settings;
    }

    public boolean startProxy() {
        // Returns false without touching any state when a proxy is already running, when the
        // WebView lacks proxy override, or when the URL is null or empty.
        if (!proxyRunning && isProxyOverrideSupported() && settings.hasProxyUrl()) {
            Logger.log("start proxy");

            // removeImplicitRules drops the default exemptions, and addDirect makes hosts not sent
            // to the proxy connect directly.
            ProxyConfig.Builder builder = new ProxyConfig.Builder()
                    .addProxyRule(settings.getProxyUrl())
                    .removeImplicitRules()
                    .addDirect();

            if (isReverseBypassSupported() && settings.isReverseBypass()) {
                builder.setReverseBypassEnabled(true);
            }

            Set<String> bypassRules = settings.getBypassRules();

            if (bypassRules != null) {
                for (String rule : bypassRules) {
                    builder.addBypassRule(rule);
                }
            }
            // The executor and listener are kept in fields because stopProxy must hand the same
            // pair to clearProxyOverride.
            executor = Executors.newCachedThreadPool();
            changeListener = () -> Logger.log("webview proxy changed!");
            ProxyController.getInstance().setProxyOverride(builder.build(), executor, changeListener);
            proxyRunning = true;
            return true;
        }
        return false;
    }

    public boolean stopProxy() {
        if (proxyRunning && isProxyOverrideSupported()) {
            Logger.log("stop proxy");
            ProxyController.getInstance().clearProxyOverride(executor, changeListener);
            executor = null;
            changeListener = null;
            proxyRunning = false;
            return true;
        }
        return false;
    }
}

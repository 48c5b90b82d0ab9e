/*
 * Wraps a FilterEngine to decide what a WebView loads. interceptRequest serves a page's
 * element-hiding CSS for the injected blocker stylesheet, asks the engine about every other
 * request, and answers blocked ones with a shared empty response. The bulk edits (JSON import,
 * subscription refresh, rule removal, saving, enabling) run while holding the engine's monitor and
 * call rebuild only when the engine reports a change, while toJson and importJson carry the state
 * through the keys "custom" and "subscribed".
 */
package contentfilter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import adblock.model.Subscription;
import adblock.model.FilterResult;

import filter.FilterEngine;
import filter.FilterManager;

import b5.DomainUtil;
import logging.Logger;

import app.loader.SimpleTextLoader;

import rulesource.RuleSource;
import subscriptionsource.SubscriptionSource;

/**
 * 浏览器请求过滤器
 */
public class ContentFilter {
    public static final String TAG = "a";

    /**
     * One instance is returned for every blocked request; its body has zero bytes.
     */
    public static final WebResourceResponse EMPTY_TEXT_RESPONSE = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    public static final WebResourceResponse TRANSPARENT_GIF_RESPONSE = new WebResourceResponse(
            "image/gif", "UTF-8",
            new ByteArrayInputStream(Base64.decode("R0lGODlhAQABAID/AMDAwAAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT))
    );


    public final FilterEngine engine;

    public ContentFilter(FilterEngine engine) {
        this.engine = engine;
    }


    /**
     * Builds a FilterManager from a text loader over the context and the custom and subscribed
     * rule sources; enable and cacheSize are passed through unchanged.
     */
    public static ContentFilter create(Context context, String customRule, String subscribedRule, boolean enable, int cacheSize) {
        return new ContentFilter(new FilterManager(
                new SimpleTextLoader(context),
                new RuleSource(customRule),
                new SubscriptionSource(subscribedRule),
                enable,
                cacheSize
        ));
    }

    /**
     * Null, empty and '!'-prefixed input never reaches the engine; this method neither locks on
     * the engine nor calls rebuild itself.
     */
    public void addCustomRule(String rule) {
        if (rule == null || rule.isEmpty() || rule.charAt(0) == '!') {
            return;
        }
        engine.addRule(rule);
    }

    public boolean hasRule(String value) {
        return engine.findRule(value) != null;
    }

    /**
     * maxLength limits only the custom text, and a negative value means no limit: maxLength 100
     * with 150 characters of custom text yields JSON without "custom". An exception keeps whatever
     * keys were already written.
     */
    public JSONObject toJson(int maxLength) {
        JSONObject json = new JSONObject();
        synchronized (engine) {
            try {
                String custom = engine.getVersion();
                if (!TextUtils.isEmpty(custom) && (maxLength < 0 || custom.length() <= maxLength)) {
                    json.put("custom", custom);
                }

                List<Subscription> subscriptions = engine.getRules();
                if (!subscriptions.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Subscription subscription : subscriptions) {
                        // URL-less entries are skipped and each other one is rewritten from a
                        // fresh Subscription built from its URL alone, one per line; "subscribed"
                        // is still written, possibly empty, whenever the list is non-empty.
                        if (subscription.getUrl() == null || subscription.getUrl().isEmpty()) {
                            continue;
                        }
                        Subscription newSubscription = new Subscription(subscription.getUrl());
                        sb.append(newSubscription.serialize()).append("\n");
                    }
                    json.put("subscribed", sb.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    public String getCustomRules() {
        return engine.getName();
    }

    public String getRuleText(String url) {
        return engine.getCosmeticCss(url);
    }


    public List<Subscription> getSubscriptions() {
        return engine.getRules();
    }

    public boolean isFileMissing() {
        return engine.isFileMissing();
    }

    /**
     * Returns true only if at least one key led to a change, and then rebuilds once through
     * reloadAllFilters while still holding the lock. Empty input returns false; a JSON error is
     * caught, and any key counted before it still triggers the rebuild.
     */
    public boolean importJson(String json) {
        synchronized (engine) {
            if (TextUtils.isEmpty(json)) {
                return false;
            }

            int updateCount = 0;

            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("custom")) {
                    String custom = jsonObject.optString("custom");
                    if (engine.hasRule(custom)) {
                        updateCount++;
                    }
                }

                if (!jsonObject.isNull("subscribed")) {
                    String value = jsonObject.optString("subscribed");
                    List<Subscription> subscriptions = new ArrayList<>();
                    // Newline splitting matches the one-entry-per-line form toJson writes; lines
                    // for which Subscription.parse returns null are dropped before the list goes
                    // to engine.addRules.
                    String[] rules = value.split("\n");
                    for (String s : rules) {
                        Subscription subscription = Subscription.parse(s);
                        if (subscription != null) {
                            subscriptions.add(subscription);
                        }
                    }
                    if (engine.addRules(subscriptions)) {
                        updateCount++;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (updateCount > 0) {
                reloadAllFilters();
            }

            return updateCount > 0;
        }
    }


    /**
     * Takes no lock itself, so importJson can call it while already holding the engine's monitor.
     */
    public void reloadAllFilters() {
        long startTime = SystemClock.elapsedRealtime();
        engine.rebuild();
        Logger.log(TAG, "load all filters done, cost: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }

    public FilterResult matchRequest(WebResourceRequest request, String host) {
        return engine.matchWebRequest(request, host);
    }

    public FilterResult findRule(String url, int options, String host) {
        return engine.matchRequest(url, options, host);
    }

    public FilterResult matchRule(String url, String host) {
        return engine.matchUrl(url, host);
    }

    /**
     * Returns false, without rebuilding, when the engine has no subscriptions or removeRules
     * returns false; otherwise each subscription first goes through DomainUtil.prepareUpdate.
     */
    public boolean refreshSubscriptions() {
        synchronized (engine) {
            List<Subscription> subscriptions = engine.getRules();
            if (subscriptions.isEmpty()) {
                return false;
            }

            for (Subscription subscription : subscriptions) {
                DomainUtil.prepareUpdate(subscription);
            }

            if (!engine.removeRules(subscriptions)) {
                return false;
            }

            engine.rebuild();

            return true;
        }
    }

    public void removeCustomRule(String rule) {
        if (rule == null || rule.isEmpty() || rule.charAt(0) == '!') {
            return;
        }
        engine.removeRule(rule);
    }

    /**
     * The hasRule check and the rebuild happen under one lock, so the result is true exactly when
     * a rebuild ran.
     */
    public boolean removeRule(String value) {
        synchronized (engine) {
            if (engine.hasRule(value)) {
                engine.rebuild();
                return true;
            }
            return false;
        }
    }

    public void saveSubscriptions(List<Subscription> subscriptionList) {
        synchronized (engine) {
            if (engine.removeRules(subscriptionList)) {
                engine.rebuild();
            }
        }
    }

    public void setEnabled(boolean enable) {
        synchronized (engine) {
            if (engine.setEnabled(enable)) {
                engine.rebuild();
            }
        }
    }

    /**
     * The answer to one request of the page at baseUrl: the blocker stylesheet the page links
     * (via_inject_blocker.css) carries the page's element-hiding rules, a blocked request gets the
     * empty response, and null lets any other request go to the network.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request, String url, String baseUrl) {
        if (url != null && url.endsWith("via_inject_blocker.css")) {
            String css = getRuleText(baseUrl);
            return new WebResourceResponse("text/css", "UTF-8",
                    new ByteArrayInputStream((css == null ? "" : css).getBytes(StandardCharsets.UTF_8)));
        }
        // A non-null request is matched with its full request data; without one, only the URL
        // string is matched.
        boolean blocked = request != null ? shouldBlock(request, baseUrl) : shouldBlockUrl(url, baseUrl);
        return blocked ? EMPTY_TEXT_RESPONSE : null;
    }

    /**
     * No match (null) and an allowing match both let the request through; only a match that is not
     * allowed blocks.
     */
    public boolean shouldBlock(WebResourceRequest request, String url) {
        FilterResult result = matchRequest(request, url);
        return result != null && !result.isAllowed();
    }

    public boolean shouldBlockUrl(String url, String host) {
        FilterResult result = matchRule(url, host);
        return result != null && !result.isAllowed();
    }



    /**
     * With a null URL the engine gets 0x1000 alone; otherwise the bits DomainUtil.guessRequestType
     * returns for the URL and host are ORed in.
     */
    public boolean shouldBlockResource(String subresourceUrl, String host) {
        // flag 0x1000 is always set on top of the URL's own request flags
        int options = 0x1000;

        if (subresourceUrl != null) {
            options |= DomainUtil.guessRequestType(subresourceUrl, host);
        }

        FilterResult result = findRule(subresourceUrl, options, host);
        return result != null && !result.isAllowed();
    }
}

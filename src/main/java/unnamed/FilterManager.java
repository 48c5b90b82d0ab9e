/*
 * Wraps a FilterEngine, which create builds from a context provider, a rule source, a file-backed
 * store, an enabled flag and a version, and exposes rule editing, URL matching and element-hiding
 * CSS. Edits that change the engine (import, add, remove, enable) run while holding the engine's
 * monitor and are followed by a reload, so lookups see the new rule set only after that reload
 * finishes. The shouldBlock methods turn a FilterMatchResult into a yes/no answer: a match blocks
 * only when it is non-null and not allowed.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class FilterManager {

    public static final String TAG = "ef";
    /**
     * Shared responses handed out for filtered requests: EMPTY_RESPONSE carries zero bytes, and
     * GIF_RESPONSE carries the bytes decoded from the Base64 constant with an image/gif type.
     */
    public static final WebResourceResponse EMPTY_RESPONSE = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    private static final byte[] GIF_BYTES = Base64.decode("R0lGODlhAQABAID/AMDAwAAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT);
    public static final WebResourceResponse GIF_RESPONSE = new WebResourceResponse("image/gif", "UTF-8", new ByteArrayInputStream(GIF_BYTES)) {
        @Override
        public InputStream getData() {
            return new ByteArrayInputStream(GIF_BYTES);
        }
    };

    public final FilterEngine engine;

    public FilterManager(FilterEngine filterEngine) {
        this.engine = filterEngine;
    }

    public static FilterManager create(Context context, String sourceName, String storeName, boolean enabled, int version) {
        return new FilterManager(new CachedFilterEngine(
                new AndroidContextProvider(context),
                new FilterSource(sourceName),
                new FileListStore(storeName),
                enabled,
                version));
    }

    public void addRule(String rule) {
        // Null, empty and '!'-prefixed lines are dropped here, so the engine only receives other
        // rule text; removeRule applies the same test.
        if (rule == null || rule.isEmpty() || rule.charAt(0) == '!') {
            return;
        }
        engine.addRule(rule);
    }

    public boolean hasMatch(String url) {
        // Any rule that is found counts as a match, whether it blocks or allows; shouldBlock is
        // what tells the two apart.
        return engine.findRule(url) != null;
    }

    public String getSourceName() {
        return engine.getSourceName();
    }

    public String getSourceUrl() {
        return engine.getSourceUrl();
    }

    public String getElementHide(String host) {
        return engine.getElementHideCss(host);
    }

    public List<FilterRule> getAllRules() {
        return engine.getRules();
    }

    public boolean isLoaded() {
        return engine.isLoaded();
    }

    public void loadAll() {
        // Elapsed realtime is used for timing because wall-clock changes do not affect it, and the
        // reload cost is logged in milliseconds.
        long currentTime = SystemClock.elapsedRealtime();
        engine.reload();
        Logger3.log(TAG, "load all filters done, cost: " + (SystemClock.elapsedRealtime() - currentTime) + "ms");
    }

    public FilterMatchResult matchRequest(WebResourceRequest request, String url) {
        return engine.matchRequest(request, url);
    }

    public FilterMatchResult matchUrl(String url, int type, String mainUrl) {
        return engine.matchUrl(url, type, mainUrl);
    }

    public FilterMatchResult matchDocument(String url, String mainUrl) {
        return engine.matchDocument(url, mainUrl);
    }

    public boolean removeAllRules() {
        // Holding the engine lock stops another edit from changing the rule list between reading
        // it, preparing each rule and removing them; an empty list returns false without a reload.
        synchronized (engine) {
            List<FilterRule> list = engine.getRules();
            if (list.isEmpty()) {
                return false;
            }
            for (FilterRule rule : list) {
                FilterUtils.prepareForRemoval(rule);
            }
            if (engine.removeRules(list)) {
                engine.reload();
                return true;
            }
            return false;
        }
    }

    public void removeRule(String rule) {
        if (rule == null || rule.isEmpty() || rule.charAt(0) == '!') {
            return;
        }
        engine.removeRule(rule);
    }

    public boolean updateRules(String ruleText, List<String> rules) {
        // rules must be non-null because isEmpty is called on it, while ruleText may be null. If
        // either source succeeds, res is set, and loadAll runs once inside the lock, so an import
        // plus an add cost a single reload.
        boolean res = false;
        synchronized (engine) {
            if (ruleText != null && engine.importRules(ruleText)) {
                res = true;
            }
            if (!rules.isEmpty() && engine.addRules(rules)) {
                res = true;
            }
            if (res) {
                loadAll();
            }
        }
        return res;
    }

    public boolean insertRule(String rule) {
        synchronized (engine) {
            if (engine.importRules(rule)) {
                engine.reload();
                return true;
            }
            return false;
        }
    }

    public void removeRules(List<String> list) {
        synchronized (engine) {
            if (engine.removeRules(list)) {
                engine.reload();
            }
        }
    }

    public void setEnabled(boolean enable) {
        synchronized (engine) {
            if (engine.setEnabled(enable)) {
                engine.reload();
            }
        }
    }

    public boolean shouldBlock(WebResourceRequest request, String url) {
        FilterMatchResult result = matchRequest(request, url);
        // A null result means no rule matched, so the request goes through.
        return result != null && !result.isAllowed();
    }

    public boolean shouldBlockUrl(String url, String mainUrl) {
        FilterMatchResult result = matchDocument(url, mainUrl);
        if (result != null && !result.isAllowed()) {
            return true;
        }
        return false;
    }

    public boolean shouldBlockScript(String url, String mainUrl) {
        // A null url skips FilterUtils.requestFlags and starts from 0. Bit 0x1000 is always set on
        // top of the computed flags, and the result is passed to matchUrl as the type.
        int contentType = (url == null ? 0 : FilterUtils.requestFlags(url, mainUrl)) | 0x1000;
        FilterMatchResult result = this.matchUrl(url, contentType, mainUrl);
        if (result != null && !result.isAllowed()) {
            return true;
        }
        return false;
    }

}

/*
 * Implements FilterEngine with two indexes: a RuleIndex for network rules and an ElementHider for
 * element-hiding CSS. Mutators synchronize on the manager itself. The indexes and cacheKey are
 * guarded by a separate lock, so matching only waits for short swaps. rebuild creates new indexes
 * from the base rules, then the custom entries if enabled, then each enabled subscription file,
 * and swaps them in at the end. addRule and removeRule change the live indexes in place.
 */
package filter;

import adblock.filter.DomainRuleIndex;
import adblock.filter.ElementFilterStore;
import adblock.filter.ElementHider;
import adblock.filter.RuleIndex;
import adblock.model.ElementRuleInfo;
import adblock.model.FilterResult;
import adblock.model.Subscription;
import adblock.model.TextItem;
import android.webkit.WebResourceRequest;
import b5.DomainUtil;
import java.util.List;

/**
 * 过滤管理器
 *
 */
public class FilterManager implements FilterEngine {
    /**
     * This source is read only in rebuild, and only when enabled is true.
     */
    public final ItemSource customSource;
    public final RuleSource baseSource;
    public final RuleStore ruleStore;
    /**
     * Read only by rebuild, so a change made through setEnabled reaches matching after the next
     * rebuild.
     */
    public boolean enabled;
    public final int capacity;
    /**
     * Guards primaryCache, secondaryCache and cacheKey. Methods that are only synchronized on this
     * use the object monitor instead.
     */
    public final Object lock = new Object();
    /**
     * Set to null whenever either cache changes.
     */
    public String cacheKey = null;
    public String pendingKey = null;
    public RuleIndex primaryCache;
    public ElementHider secondaryCache;

    public FilterManager(ItemSource customSource, RuleSource baseSource, RuleStore ruleStore, boolean enabled, int capacity) {
        this.customSource = customSource;
        this.baseSource = baseSource;
        this.ruleStore = ruleStore;
        this.enabled = enabled;
        this.capacity = capacity;
        this.primaryCache = new DomainRuleIndex();
        this.secondaryCache = new ElementFilterStore(capacity);
    }

    @Override
    public synchronized boolean addRules(List list) {
        return ruleStore.addRules(list);
    }

    @Override
    public FilterResult matchRequest(String url, int type, String initiator) {
        // An empty URL returns null, meaning no match, without taking the lock.
        if (url.isEmpty()) { return null; }
        synchronized (lock) {
            return primaryCache.matchRule(url, type, initiator);
        }
    }

    @Override
    public synchronized boolean removeRule(String ruleText) {
        // Resolves the text through the source's custom-rule lookup, then removes the rule from
        // the index that matches its type. An unknown text returns false and leaves the caches
        // untouched.
        TextItem rule = baseSource.getCustomRule(ruleText);
        if (rule == null) { return false; }
        synchronized (lock) {
            if (rule instanceof FilterResult) {
                primaryCache.removeRule((FilterResult) rule);
            } else if (rule instanceof ElementRuleInfo) {
                secondaryCache.removeRule((ElementRuleInfo) rule);
            }
            cacheKey = null;
        }
        return true;
    }

    @Override
    public synchronized boolean addRule(String ruleText) {
        // Unlike removeRule, this resolves the text through getBaseRule. The rule is added to the
        // live indexes, so no rebuild is needed.
        TextItem rule = baseSource.getBaseRule(ruleText);
        if (rule != null) {
            synchronized (lock) {
                addRuleTo(rule, primaryCache, secondaryCache);
                cacheKey = null;
            }
        }
        return rule != null;
    }

    @Override
    public boolean isFileMissing() {
        return ruleStore.isFileMissing();
    }

    @Override
    public synchronized TextItem findRule(String ruleText) {
        return baseSource.getRule(ruleText);
    }

    @Override
    public String getCosmeticCss(String url) {
        if (url == null) {
            return null;
        }
        // A URL with no host cannot select site CSS, so the method returns null.
        String host = DomainUtil.getHost(url);
        if (host == null || host.isEmpty()) {
            return null;
        }
        synchronized (lock) {
            return secondaryCache.getCss(host);
        }
    }

    @Override
    public synchronized boolean removeRules(List list) {
        return ruleStore.removeRules(list);
    }

    @Override
    public synchronized List getRules() {
        return ruleStore.getRules();
    }

    @Override
    public synchronized boolean setEnabled(boolean enabled) {
        // Returns false when the state is already the requested one, so callers can skip an
        // unneeded rebuild.
        if (this.enabled == enabled) { return false; }
        this.enabled = enabled;
        return true;
    }

    @Override
    public String getName() {
        return baseSource.getBasePath();
    }

    @Override
    public FilterResult matchWebRequest(WebResourceRequest request, String initiator) {
        if (request == null || request.getUrl() == null) {
            return null;
        }
        String url = request.getUrl().toString();
        // Derives the resource type from the request itself, while matchUrl has to guess it from
        // the URL text.
        int type = DomainUtil.getRequestType(request, initiator);
        return matchRequest(url, type, initiator);
    }

    @Override
    public synchronized boolean hasRule(String ruleText) {
        return baseSource.hasRule(ruleText);
    }

    @Override
    public synchronized void rebuild() {
        // Builds new indexes while holding only the object monitor, so concurrent matching still
        // reads the old indexes until the swap.
        RuleIndex primaryIndex = new DomainRuleIndex();
        ElementHider elementHider = new ElementFilterStore(capacity);
        // collectPending/applyPending and beginEdit/endEdit enclose all of the adds below; both
        // pairs must end before the indexes are published.
        primaryIndex.collectPending();
        elementHider.beginEdit();
        addRulesTo(baseSource.getRules(), primaryIndex, elementHider);
        if (enabled) { addRulesTo(customSource.loadEntries(), primaryIndex, elementHider); }
        List ruleTexts;
        for (Subscription sub : (List<Subscription>) ruleStore.getRules()) {
            if (sub.isEnabled()) {
                // Reads each enabled subscription's rules from its file on every rebuild.
                ruleTexts = DomainUtil.loadRules(sub.getFileName());
                addRulesTo(ruleTexts, primaryIndex, elementHider);
            }
        }
        primaryIndex.applyPending();
        elementHider.endEdit();
        // Swaps both indexes under the lock, so a reader sees either both old indexes or both new
        // ones.
        synchronized (lock) {
            primaryCache = primaryIndex;
            secondaryCache = elementHider;
            cacheKey = null;
        }
    }

    @Override
    public synchronized String getVersion() {
        return baseSource.getVersion();
    }

    @Override
    public FilterResult matchUrl(String url, String initiator) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        int type = DomainUtil.guessRequestType(url, initiator);
        return matchRequest(url, type, initiator);
    }

    /**
     * Sends element rules to the hider and network rules to the index; any other TextItem is
     * ignored.
     */
    public final void addRuleTo(TextItem textItem, RuleIndex primaryIndex, ElementHider elementHider) {
        if (textItem instanceof ElementRuleInfo) {
            elementHider.addRule((ElementRuleInfo) textItem);
        } else if (textItem instanceof FilterResult) {
            primaryIndex.addRule((FilterResult) textItem);
        }
    }

    public final void addRulesTo(List<TextItem> list, RuleIndex rUIndex, ElementHider elementStore) {
        for (TextItem rule : list) {
            addRuleTo(rule, rUIndex, elementStore);
        }
    }
}

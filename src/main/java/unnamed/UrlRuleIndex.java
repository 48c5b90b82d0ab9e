/*
 * Indexes URL filter rules for fast lookup and answers match for one URL and referrer. Plain
 * "|domain^" rules go into exactDomains. Other rules are stored under five-character keys: in the
 * host maps when their pattern yields keys, and otherwise in the path maps keyed by their single
 * domain. match slides a five-character window over the URL after the scheme and over the referrer
 * host, and an allow rule that matches wins over any block rule. flushPending and applyPending
 * bracket a batch: flush moves every map rule into pendingRules, addRule and removeRule then edit
 * only that set, and apply re-indexes it.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UrlRuleIndex implements RuleIndex {
    /**
     * Each map holds at most one rule per five-character key. The host maps are looked up with
     * windows of the URL, and the path maps with windows of the referrer host.
     */
    public final Map blockRulesByHost = new HashMap();
    public final Map allowRulesByHost = new HashMap();
    public final Map blockRulesByPath = new HashMap();
    public final Map allowRulesByPath = new HashMap();
    /**
     * Domains taken from rules by exactDomainOf. A host matches when it or any parent domain is in
     * the set.
     */
    public final Set exactDomains = new HashSet();
    /**
     * Non-null only between flushPending and applyPending.
     */
    public Set pendingRules = null;

    @Override
    public FilterMatchResult match(String url, int type, String referrer) {
        String host = FilterUtils.hostOf(url);
        FilterMatchResult result = host != null && !exactDomains.isEmpty()
            ? this.matchExactDomain(host)
            : null;
        // An exact-domain hit is final when no allow rule could override it.
        if (result != null && allowRulesByHost.isEmpty() && allowRulesByPath.isEmpty()) {
            return result;
        }
        String refererHost = FilterUtils.hostOf(referrer);
        boolean isThirdParty = FilterUtils.isThirdParty(host, refererHost);

        int startPos = url.indexOf("://");
        if (startPos >= 0) {
            startPos += 2;
        }
        int count = 0;
        // limit is the last start that still leaves five characters, so the substring stays in
        // range; a URL shorter than that skips the loop. count rises only when a block rule is
        // found under a window, which caps those checks at 32.
        int limit = url.length() - 5;

        // Look up every five-character window of the URL after the scheme.
        while (startPos + 1 <= limit && count < 32) {
            int keyStart = startPos + 1;
            String hostKey = url.substring(keyStart, keyStart + 5);
            FilterMatchResult allowRule = (FilterMatchResult) allowRulesByHost.get(hostKey);
            if (allowRule != null && allowRule.matches(url, refererHost, type, isThirdParty)) {
                return allowRule;
            }

            // Once a block rule has matched, later windows look only for allow rules. When no
            // allow host rules exist, the scan stops at once.
            if (result == null) {
                result = (FilterMatchResult) blockRulesByHost.get(hostKey);
                if (result != null) {
                    ++count;
                    if (!result.matches(url, refererHost, type, isThirdParty)) {
                        result = null;
                    } else if (allowRulesByHost.isEmpty()) {
                        break;
                    }
                }
            }

            ++startPos;
        }

        // Path rules need a referrer host. Without one, or with both path maps empty, the host
        // result stands.
        if (refererHost == null || allowRulesByPath.isEmpty() && blockRulesByPath.isEmpty()) {
            return result;
        } else {
            // Starting at -1 makes the first window begin at the referrer host's first character.
            int refererPos = -1;
            int refererCount = 0;
            int refererLimit = refererHost.length() - 5;

            // Same window lookup over the referrer host for domain-restricted rules.
            while (refererPos + 1 <= refererLimit && refererCount < 32) {
                int keyStart = refererPos + 1;
                String pathKey = refererHost.substring(keyStart, keyStart + 5);

                FilterMatchResult allowRule = (FilterMatchResult) allowRulesByPath.get(pathKey);
                if (allowRule != null && allowRule.matches(url, refererHost, type, isThirdParty)) {
                    return allowRule;
                }

                if (result == null) {
                    result = (FilterMatchResult) blockRulesByPath.get(pathKey);
                    if (result != null) {
                        refererCount++;
                        if (!result.matches(url, refererHost, type, isThirdParty)) {
                            result = null;
                        } else if (allowRulesByPath.isEmpty()) {
                            return result;
                        }
                    }
                }

                ++refererPos;
            }

            return result;
        }
    }

    @Override
    public void flushPending() {
        if (this.pendingRules == null) {
            this.pendingRules = new LinkedHashSet();
            if (!this.allowRulesByHost.isEmpty()) {
                this.pendingRules.addAll(this.allowRulesByHost.values());
                this.allowRulesByHost.clear();
            }

            if (!this.blockRulesByHost.isEmpty()) {
                this.pendingRules.addAll(this.blockRulesByHost.values());
                this.blockRulesByHost.clear();
            }

            if (!this.allowRulesByPath.isEmpty()) {
                this.pendingRules.addAll(this.allowRulesByPath.values());
                this.allowRulesByPath.clear();
            }

            if (!this.blockRulesByPath.isEmpty()) {
                this.pendingRules.addAll(this.blockRulesByPath.values());
                this.blockRulesByPath.clear();
            }

        }
    }

    @Override
    public void applyPending() {
        if (this.pendingRules != null && !this.pendingRules.isEmpty()) {
            for(FilterMatchResult rule : (Set<FilterMatchResult>) this.pendingRules) {
                String key;
                if (rule.isAllowRule()) {
                    key = FilterUtils.pickKey(rule.getPattern(), this.allowRulesByHost.keySet());
                    if (key != null) {
                        this.allowRulesByHost.put(key, rule);
                    } else {
                        this.addPathRule(rule);
                    }
                } else {
                    key = FilterUtils.pickKey(rule.getPattern(), this.blockRulesByHost.keySet());

                    if (key != null) {
                        this.blockRulesByHost.put(key, rule);
                    } else {
                        this.addPathRule(rule);
                    }
                }
            }

            this.pendingRules.clear();
            this.pendingRules = null;
        } else {
            this.pendingRules = null;
        }

    }

    /**
     * Tries the host, then each parent domain after dropping the first label. Example:
     * "ads.example.com" checks "ads.example.com", then "example.com", then "com". A hit returns a
     * new "|domain^" rule.
     */
    private FilterMatchResult matchExactDomain(String host) {
        String domain = host;

        while(true) {
            if (exactDomains.contains(domain)) {
                return new FilterMatchResult("|" + domain + "^");
            }

            // 46 is the character code of '.'.
            int dot = domain.indexOf(46);
            if (dot < 0) {
                return null;
            }

            domain = domain.substring(dot + 1);
        }
    }

    /**
     * Returns the domain only for a "|...^" pattern with no options or domains, made of letters,
     * digits, hyphens and single dots, with at least one dot and none at either end. Example:
     * "|example.com^" gives "example.com", while "|localhost^" and "|a..b^" give null.
     */
    public final String exactDomainOf(FilterMatchResult rule) {
        if (rule.getOptions() == 0 && rule.getDomains() == null && rule.getPattern() != null && rule.getPattern().length() >= 3) {
            String raw = rule.getPattern();
            int length = raw.length();
            if (raw.charAt(0) == '|' && raw.charAt(length - 1) == '^' && raw.charAt(1) != '.' && raw.charAt(length - 2) != '.') {
                int lastDot = -1;

                for(int i = 1; i < length - 1; ++i) {
                    char c = raw.charAt(i);
                    if (c == '.') {
                        if (lastDot == i - 1) {
                            return null;
                        }

                        lastDot = i;
                    } else if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '-') {
                        return null;
                    }
                }

                return lastDot >= 0 ? raw.substring(1, length - 1) : null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void addRule(FilterMatchResult rule) {
        String exactDomain = this.exactDomainOf(rule);
        if (exactDomain != null) {
            this.exactDomains.add(exactDomain);
        } else if (this.pendingRules != null) {
            this.pendingRules.add(rule);
        } else {
            String[] keys = FilterUtils.keysOf(rule.getPattern());
            if (keys != null && keys.length != 0) {
                Map relevantMap = rule.isAllowRule() ? this.allowRulesByHost : this.blockRulesByHost;

                for(String k : keys) {
                    FilterMatchResult existing = (FilterMatchResult)relevantMap.get(k);
                    if (existing != null && existing.equals(rule)) {
                        return;
                    }
                }

                for(String k : keys) {
                    if (rule.isAllowRule()) {
                        if (this.allowRulesByHost.get(k) == null) {
                            this.allowRulesByHost.put(k, rule);
                            break;
                        }
                    } else if (this.blockRulesByHost.get(k) == null) {
                        this.blockRulesByHost.put(k, rule);
                        break;
                    }
                }
            } else {
                this.addPathRule(rule);
            }

        }
    }

    @Override
    public void removeRule(FilterMatchResult rule) {
        String exactDomain = this.exactDomainOf(rule);
        if (exactDomain != null) {
            this.exactDomains.remove(exactDomain);
        } else if (this.pendingRules != null) {
            this.pendingRules.remove(rule);
            if (rule.getDomains() != null && rule.getDomains().length > 1 && !FilterUtils.isGlobalPattern(rule.getPattern())) {
                for(String token : rule.getDomains()) {
                    this.pendingRules.remove(new FilterMatchResult(rule.getPattern(), new String[]{token}, rule.getOptions()));
                }
            }
        } else {
            String[] keys = FilterUtils.keysOf(rule.getPattern());
            if (keys != null && keys.length != 0) {
                Map relevantMap = rule.isAllowRule() ? this.allowRulesByHost : this.blockRulesByHost;

                for(String k : keys) {
                    FilterMatchResult existing = (FilterMatchResult)relevantMap.get(k);
                    if (existing != null && existing.equals(rule)) {
                        if (rule.isAllowRule()) {
                            this.allowRulesByHost.remove(k);
                        } else {
                            this.blockRulesByHost.remove(k);
                        }

                        return;
                    }
                }

            } else {
                this.removePathRule(rule);
            }
        }
    }

    /**
     * Only rules with at least one domain, and a pattern that FilterUtils.isGlobalPattern rejects,
     * are kept here, keyed by windows of their single domain. The same duplicate check and
     * first-free-key choice as addRule apply.
     */
    public final void addPathRule(FilterMatchResult rule) {
        if (rule.getDomains() != null && rule.getDomains().length != 0 && !FilterUtils.isGlobalPattern(rule.getPattern())) {
            if (rule.getDomains().length == 1) {
                String[] keys = FilterUtils.keysOf(rule.getDomains()[0]);
                if (keys != null && keys.length != 0) {
                    Map relevantMap = rule.isAllowRule() ? this.allowRulesByPath : this.blockRulesByPath;

                    for(String k : keys) {
                        FilterMatchResult existing = (FilterMatchResult)relevantMap.get(k);
                        if (existing != null && existing.equals(rule)) {
                            return;
                        }
                    }

                    for(String k : keys) {
                        if (rule.isAllowRule()) {
                            if (this.allowRulesByPath.get(k) == null) {
                                this.allowRulesByPath.put(k, rule);
                                return;
                            }
                        } else if (this.blockRulesByPath.get(k) == null) {
                            this.blockRulesByPath.put(k, rule);
                            return;
                        }
                    }

                }
            } else {
                // Index a rule with several domains once per domain.
                for(String token : rule.getDomains()) {
                    // Each copy keeps the pattern and options with one domain, so removePathRule
                    // must split the same way to find it.
                    this.addPathRule(new FilterMatchResult(rule.getPattern(), new String[]{token}, rule.getOptions()));
                }

            }
        }
    }

    /**
     * Uses the same conditions and splitting as addPathRule, so a rule is looked up under the keys
     * it was stored with.
     */
    public final void removePathRule(FilterMatchResult rule) {
        if (rule.getDomains() != null && rule.getDomains().length != 0 && !FilterUtils.isGlobalPattern(rule.getPattern())) {
            if (rule.getDomains().length == 1) {
                String[] keys = FilterUtils.keysOf(rule.getDomains()[0]);
                if (keys != null && keys.length != 0) {
                    for(String k : keys) {
                        FilterMatchResult existing = (FilterMatchResult) (rule.isAllowRule() ? this.allowRulesByPath : this.blockRulesByPath)
                            .get(k);
                        if (existing != null && existing.equals(rule)) {
                            if (rule.isAllowRule()) {
                                this.allowRulesByPath.remove(k);
                            } else {
                                this.blockRulesByPath.remove(k);
                            }

                            return;
                        }
                    }

                }
            } else {
                for(String token : rule.getDomains()) {
                    this.removePathRule(new FilterMatchResult(rule.getPattern(), new String[]{token}, rule.getOptions()));
                }

            }
        }
    }
}

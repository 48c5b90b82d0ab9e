/*
 * Indexes URL filter rules so a request can be checked without testing every rule. Plain host
 * rules such as "|ads.example.com^" go into a host set. Other rules are stored under one
 * 5-character token of their pattern in block or exception maps, or else under a token of their
 * single domain in keyword maps. matchRule tries the host set, then slides a 5-character window
 * over the URL and then over the referrer host; it returns the first exception that matches, or
 * else a matching block rule. collectPending moves all map entries into a pending set for bulk
 * edits, and applyPending must then re-key them into the maps.
 */
package adblock.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import b5.DomainUtil;
import adblock.model.FilterResult;

/**
 * 按URL Token、来源域名Token和纯域名建立索引的过滤规则集合
 */
public class DomainRuleIndex implements RuleIndex {

    /**
     * Each token key holds at most one rule, and each rule is stored under only one of its tokens,
     * so matchRule needs one map lookup per URL window.
     */
    public final Map<String, FilterResult> blockTokenRules = new HashMap<String, FilterResult>();
    public final Map<String, FilterResult> exceptionTokenRules = new HashMap<String, FilterResult>();

    /**
     * Keyed by a token of the rule's single domain rather than of its pattern; matchRule probes
     * these with windows of the referrer host.
     */
    public final Map<String, FilterResult> blockKeywordRules = new HashMap<String, FilterResult>();
    public final Map<String, FilterResult> exceptionKeywordRules = new HashMap<String, FilterResult>();

    /**
     * Host names taken from rules that extractDomain accepts, matched against the request host and
     * its dotted suffixes.
     */
    public final Set<String> domainRules = new HashSet<String>();
    /**
     * Non-null only between collectPending and applyPending. While set, addRule and removeRule
     * edit this set for non-host rules instead of the maps, and matchRule does not look at it.
     */
    public Set<FilterResult> pendingRules = null;

    @Override
    public void collectPending() {
        // A second call while already pending does nothing, so earlier pending edits are kept.
        if (this.pendingRules == null) {
            // LinkedHashSet drops duplicates by equals and keeps the order below, so applyPending
            // re-keys exception token rules first, then block token rules, then the keyword rules.
            this.pendingRules = new LinkedHashSet<FilterResult>();

            if (!this.exceptionTokenRules.isEmpty()) {
                this.pendingRules.addAll(this.exceptionTokenRules.values());
                this.exceptionTokenRules.clear();
            }

            if (!this.blockTokenRules.isEmpty()) {
                this.pendingRules.addAll(this.blockTokenRules.values());
                this.blockTokenRules.clear();
            }

            if (!this.exceptionKeywordRules.isEmpty()) {
                this.pendingRules.addAll(this.exceptionKeywordRules.values());
                this.exceptionKeywordRules.clear();
            }

            if (!this.blockKeywordRules.isEmpty()) {
                this.pendingRules.addAll(this.blockKeywordRules.values());
                this.blockKeywordRules.clear();
            }
        }
    }

    @Override
    public FilterResult matchRule(String url, int datatype, String referrer) {
        FilterResult matchedRule = null;
        // A null host skips the suffix walk below.
        String domain = DomainUtil.getHost(url);

        // Host rules are checked first: the exact host, then each parent down to the domain
        // DomainUtil gives. The returned FilterResult is built fresh from the host.
        if (domainRules.contains(domain)) {
            matchedRule = new FilterResult("|" + domain + "^");
        }

        if (matchedRule == null && domain != null) {
            String parentDomain = DomainUtil.getParentDomain(domain);
            // For host "a.b.example.com" with parent "example.com", the loop checks
            // "b.example.com", then "example.com", and stops because the suffix now equals the
            // parent; if the parent is never reached, it stops once the suffix has no dot left,
            // after checking that last label.
            for (String suffix = domain; matchedRule == null && !suffix.equals(parentDomain) && suffix.indexOf('.') >= 0; ) {
                suffix = suffix.substring(suffix.indexOf('.') + 1);
                if (domainRules.contains(suffix)) {
                    matchedRule = new FilterResult("|" + suffix + "^");
                }
            }
        }
        // A host hit is final only when no exception rule is stored in either exception map;
        // otherwise scanning goes on so an exception can still override it, while block lookups
        // are skipped.
        if (matchedRule != null && this.exceptionTokenRules.isEmpty() && this.exceptionKeywordRules.isEmpty()) {
            return matchedRule;
        }
        String sitekey = DomainUtil.getHost(referrer);
        // Computed once and passed to every matches call below.
        boolean thirdParty = DomainUtil.isThirdParty(domain, sitekey);

        // 以"://"之后URL中每个5字符子串为key查找规则，拦截规则最多命中32次
        // Keys are lower case (DomainUtil.getTokens), as rules match regardless of case.
        String lowerUrl = url.toLowerCase(Locale.ROOT);
        int schemeEnd = url.indexOf("://");
        // Scanning begins right after "://", or at 0 if the URL has none.
        int start = schemeEnd < 0 ? 0 : schemeEnd + 3;
        int last = url.length() - 5;
        int blockHits = 0;
        // blockHits counts block map hits whether or not the rule matched, so at most 32
        // candidates are tested; reaching the cap also ends exception lookups in this loop.
        for (int i = start; i <= last && blockHits < 32; i++) {

            String currentKey = lowerUrl.substring(i, i + 5);

            // Exceptions are checked at every window before blocks, and the first one that matches
            // is returned at once.
            FilterResult verifyRule = this.exceptionTokenRules.get(currentKey);
            if (verifyRule != null && verifyRule.matches(url, sitekey, datatype, thirdParty)) {
                return verifyRule;
            }

            // Once a block rule has matched it is kept, and later windows only look for an
            // exception.
            if (matchedRule == null) {
                matchedRule = this.blockTokenRules.get(currentKey);
                if (matchedRule != null) {
                    blockHits++;
                    if (!matchedRule.matches(url, sitekey, datatype, thirdParty)) {
                        matchedRule = null;
                    } else if (this.exceptionTokenRules.isEmpty()) {
                        break;
                    }
                }
            }
        }

        // 再以来源域名中每个5字符子串为key查找按域名限定的规则
        if (sitekey != null && (!this.exceptionKeywordRules.isEmpty() || !this.blockKeywordRules.isEmpty())) {
            int keywordHits = 0;
            // A referrer host shorter than 5 characters yields no windows; at most 32 keyword
            // block candidates are tested.
            for (int i = 0, end = sitekey.length() - 5; i <= end && keywordHits < 32; i++) {

                String currentKey = sitekey.substring(i, i + 5);

                // Same order as the URL loop: a matching exception returns immediately, and the
                // first matching block rule is kept.
                FilterResult verifyRule = this.exceptionKeywordRules.get(currentKey);
                if (verifyRule != null && verifyRule.matches(url, sitekey, datatype, thirdParty)) {
                    return verifyRule;
                }

                if (matchedRule == null) {
                    matchedRule = this.blockKeywordRules.get(currentKey);
                    if (matchedRule != null) {
                        keywordHits++;
                        if (!matchedRule.matches(url, sitekey, datatype, thirdParty)) {
                            matchedRule = null;
                        } else if (this.exceptionKeywordRules.isEmpty()) {
                            // Stops early when no keyword exception could still override the
                            // match.
                            break;
                        }
                    }
                }
            }
        }

        // Null when no host, token or keyword rule matched.
        return matchedRule;
    }


    @Override
    public void applyPending() {
        // With nothing pending, the method only leaves pending mode.
        if (this.pendingRules != null && !this.pendingRules.isEmpty()) {
            for (FilterResult pendingRule : this.pendingRules) {
                // Exception and block rules are keyed against their own maps, so one token may
                // hold one of each.
                if (pendingRule.isException()) {
                    // Each queued rule is keyed by findUnusedToken against the keys already in its
                    // token map. With no key, it goes to the keyword index instead.
                    String key = DomainUtil.findUnusedToken(pendingRule.getPattern(), this.exceptionTokenRules.keySet());
                    if (key != null) {
                        this.exceptionTokenRules.put(key, pendingRule);
                    } else {
                        // Rules that came from the keyword maps also try findUnusedToken first, so
                        // one may land in a token map here.
                        this.addKeywordRule(pendingRule);
                    }
                } else {
                    String key = DomainUtil.findUnusedToken(pendingRule.getPattern(), this.blockTokenRules.keySet());
                    if (key != null) {
                        this.blockTokenRules.put(key, pendingRule);
                    } else {
                        this.addKeywordRule(pendingRule);
                    }
                }
            }

            // Leaving pending mode; later addRule calls index directly again.
            this.pendingRules.clear();
            this.pendingRules = null;
        } else {
            this.pendingRules = null;
        }
    }

    @Override
    public void addRule(FilterResult rule) {
        // Host-only rules go to domainRules even while pending, because the pending set is not
        // used for them.
        String domain = extractDomain(rule);
        if (domain != null) {
            domainRules.add(domain);
            return;
        }
        // Deferred: applyPending will choose the key.
        if (pendingRules != null) {
            pendingRules.add(rule);
            return;
        }
        String[] tokens = DomainUtil.getTokens(rule.getPattern());
        // A pattern without tokens goes to the keyword index, which stores nothing for rules
        // without domains.
        if (tokens == null || tokens.length == 0) {
            addKeywordRule(rule);
            return;
        }

        // If an equal rule is already stored under any of its tokens, adding it again changes
        // nothing.
        for (String token : tokens) {
            Map<String, FilterResult> indexMap = rule.isException() ? exceptionTokenRules : blockTokenRules;
            FilterResult existingRule = indexMap.get(token);
            if (existingRule != null && existingRule.equals(rule)) {
                return;
            }
        }

        // The rule takes the first of its tokens not yet used in its map; if every token is taken,
        // the method returns without storing it.
        for (String token : tokens) {
            if (rule.isException()) {
                if (exceptionTokenRules.get(token) == null) {
                    exceptionTokenRules.put(token, rule);
                    return;
                }
            } else {
                if (blockTokenRules.get(token) == null) {
                    blockTokenRules.put(token, rule);
                    return;
                }
            }
        }
    }

    @Override
    public void removeRule(FilterResult rule) {
        // Same routing as addRule: host set first, then the pending set, then the token or keyword
        // maps.
        String domain = extractDomain(rule);
        if (domain != null) {
            domainRules.remove(domain);
            return;
        }
        if (pendingRules != null) {
            pendingRules.remove(rule);
            return;
        }
        String[] tokens = DomainUtil.getTokens(rule.getPattern());
        if (tokens == null || tokens.length == 0) {
            removeKeywordRule(rule);
            return;
        }
        // 找到规则存储的token并移除
        for (String token : tokens) {
            Map<String, FilterResult> indexMap = rule.isException() ? exceptionTokenRules : blockTokenRules;
            FilterResult existingRule = indexMap.get(token);
            // Only an entry equal to the rule is removed, so a different rule under the same token
            // stays.
            if (existingRule != null && existingRule.equals(rule)) {
                if (rule.isException()) {
                    exceptionTokenRules.remove(token);
                } else {
                    blockTokenRules.remove(token);
                }
                return;
            }
        }
    }


    public final void addKeywordRule(FilterResult rule) {
        // Rules without domains, or whose pattern DomainUtil.isSpecialPattern flags, are not
        // indexed here.
        if (rule.getDomains() == null || rule.getDomains().length == 0 || DomainUtil.isSpecialPattern(rule.getPattern())) {
            return;
        }

        Map<String, FilterResult> existingRuleMap;

        if (rule.getDomains().length == 1) {
            // A single-domain rule is keyed by tokens of its domain string, not of its pattern.
            String[] keywords = DomainUtil.getTokens(rule.getDomains()[0]);

            if (keywords == null || keywords.length == 0) {
                return;
            }

            // Duplicate check as in addRule.
            for (String keyword : keywords) {
                existingRuleMap = rule.isException() ? this.exceptionKeywordRules : this.blockKeywordRules;
                FilterResult existingRule = existingRuleMap.get(keyword);
                if (existingRule != null && existingRule.equals(rule)) {
                    return;
                }
            }

            // Stored under the first free keyword; if all are taken, the rule is not stored.
            for (String keyword : keywords) {
                if (rule.isException()) {
                    if (this.exceptionKeywordRules.get(keyword) == null) {
                        this.exceptionKeywordRules.put(keyword, rule);
                        return;
                    }
                } else {
                    if (this.blockKeywordRules.get(keyword) == null) {
                        this.blockKeywordRules.put(keyword, rule);
                        return;
                    }
                }
            }
        } else {
            // A rule with several domains is split into one rule per domain with the same pattern
            // and options; domains {"a.com", "b.org"} give two single-domain rules, each handled
            // by the branch above.
            for (String ruleDomain : rule.getDomains()) {
                String[] domains = {ruleDomain};
                String pattern = rule.getPattern();
                int options = rule.getOptions();
                FilterResult singleRule = new FilterResult(pattern, domains, options);
                addKeywordRule(singleRule);
            }
        }
    }

    // 形如"|example.com^"且无选项、无域名限定的规则返回其域名，否则返回null
    public final String extractDomain(FilterResult rule) {
        // Any options, any domain list, or a pattern shorter than 3 characters rules out a host
        // rule.
        if (rule.getOptions() != 0 || rule.getDomains() != null || rule.getPattern() == null || rule.getPattern().length() < 3) {
            return null;
        }
        String pattern = rule.getPattern();
        int length = pattern.length();
        // The pattern must start with "|" and end with "^", with no dot right inside either end.
        if (pattern.charAt(0) != '|' || pattern.charAt(length - 1) != '^' || pattern.charAt(1) == '.' || pattern.charAt(length - 2) == '.') {
            return null;
        }
        int dotPosition = -1;
        // Only letters, digits, hyphens and single dots may appear between the markers; "|a..b^"
        // fails at the second dot because dotPosition still holds the first.
        for (int i = 1, end = length - 1; i < end; i++) {
            char c = pattern.charAt(i);
            if (c == '.') {
                if (dotPosition == i - 1) {
                    return null;
                }
                dotPosition = i;
            } else if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '-') {
                return null;
            }
        }
        // At least one dot is needed, so "|localhost^" gives null while "|ads.example.com^" gives
        // "ads.example.com".
        if (dotPosition < 0) {
            return null;
        }
        return pattern.substring(1, length - 1);
    }

    public final void removeKeywordRule(FilterResult rule) {
        // Mirrors addKeywordRule, so a rule finds the entry it would have been stored under.
        if (rule.getDomains() == null || rule.getDomains().length == 0 || DomainUtil.isSpecialPattern(rule.getPattern())) {
            return;
        }

        Map<String, FilterResult> existingRuleMap;

        if (rule.getDomains().length == 1) {
            String[] keywords = DomainUtil.getTokens(rule.getDomains()[0]);

            if (keywords == null || keywords.length == 0) {
                return;
            }

            for (String keyword : keywords) {
                existingRuleMap = rule.isException() ? this.exceptionKeywordRules : this.blockKeywordRules;
                FilterResult existingRule = existingRuleMap.get(keyword);
                // Only an entry equal to this rule is removed.
                if (existingRule != null && existingRule.equals(rule)) {
                    if (rule.isException()) {
                        this.exceptionKeywordRules.remove(keyword);
                    } else {
                        this.blockKeywordRules.remove(keyword);
                    }
                    return;
                }
            }
        } else {
            // A multi-domain rule is split the same way as when it was added.
            for (String ruleDomain : rule.getDomains()) {
                String[] domains = {ruleDomain};
                String pattern = rule.getPattern();
                int options = rule.getOptions();
                FilterResult singleRule = new FilterResult(pattern, domains, options);
                removeKeywordRule(singleRule);
            }
        }
    }
}

/*
 * Keeps element-hiding CSS selectors per domain and builds a page's CSS from them. A rule's
 * domains are used as keys as given, and generic selectors go under "". getFilterPair merges the
 * selectors of a domain, its parent and the generic key, then drops those stored under the "~"
 * keys of the domain and parent. Outside editing, each add or remove rebuilds that key's array;
 * beginEdit moves everything into mutable sets in pendingFilters and endEdit turns them back into
 * arrays. While editing, domainFilters is empty, so getCss finds nothing.
 */
package adblock.filter;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import b5.DomainUtil;
import logging.Logger;
import adblock.model.ElementRuleInfo;

public class ElementFilterStore implements ElementHider {
    /**
     * Log tag, set in the static initializer.
     */
    public static final String TAG;
    /**
     * Committed selectors: each String key maps to a String array.
     */
    public final Map domainFilters = new HashMap();
    /**
     * Non-null only between beginEdit and endEdit; each key maps to a mutable Set of selectors.
     */
    public Map pendingFilters = null;
    /**
     * addRule skips rules with flag 1 when this is below 105.
     */
    public int version;

    public ElementFilterStore(int version) {
        this.version = version;
    }

    @Override
    public void beginEdit() {
        // A second call while editing keeps the pending edits.
        if (this.pendingFilters == null) {
            this.pendingFilters = new HashMap();
            if (!this.domainFilters.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) this.domainFilters.entrySet()) {
                    // Each array is copied into a HashSet, dropping duplicate selectors.
                    this.pendingFilters.put((String) entry.getKey(), new HashSet(Arrays.asList((String[]) entry.getValue())));
                }
                // Cleared so that endEdit writes back exactly the keys left in the sets, removals
                // included.
                this.domainFilters.clear();
            }
        }
    }

    public final Set getFilters(String domain) {
        Pair filterPair = getFilterPair(domain);
        if (filterPair == null) {
            return null;
        }
        // When only one side has selectors, that set itself is returned, not a copy.
        if (filterPair.first == null) {
            return (Set) filterPair.second;
        }
        if (filterPair.second == null) {
            return (Set) filterPair.first;
        }
        // Domain selectors come before generic ones in the merged set.
        Set set = new LinkedHashSet();
        set.addAll((Collection) filterPair.first);
        set.addAll((Collection) filterPair.second);
        return set;
    }

    @Override
    public void endEdit() {
        if (this.pendingFilters == null) {
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.pendingFilters.entrySet()) {
            // Each set becomes a fresh array; keys emptied during editing were already dropped by
            // removeFilter.
            this.domainFilters.put(entry.getKey(), ((Set) entry.getValue()).toArray(new String[0]));
        }
        this.pendingFilters.clear();
        this.pendingFilters = null;
        Logger.log(TAG, "load element filter done, total size: " + getDomainCount());
    }

    @Override
    public void addRule(ElementRuleInfo rule) {
        // A rule with flag 1 is ignored when the version is below 105.
        if (rule.hasFlag(1) && this.version < 105) {
            return;
        }
        // A rule without domains is generic and goes under the empty key.
        if (rule.getDomains() == null || rule.getDomains().length == 0) {
            addGenericFilter(rule.getSelector());
            return;
        }
        for (String domain : rule.getDomains()) {
            // Null domains and domains of 2 characters or fewer, such as "ab", are skipped.
            if (domain != null && domain.length() > 2) {
                addFilter(rule.getSelector(), domain);
            }
        }
    }

    @Override
    public void removeRule(ElementRuleInfo rule) {
        // No flag or version check here; the domain length filter matches addRule.
        if (rule.getDomains() == null || rule.getDomains().length == 0) {
            removeGenericFilter(rule.getSelector());
            return;
        }
        for (String domain : rule.getDomains()) {
            if (domain == null || domain.length() <= 2) {
                continue;
            }
            removeFilter(rule.getSelector(), domain);
        }
    }

    @Override
    public String getCss(String domain) {
        Set filters = getFilters(domain);
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        int total = filters.size();
        for (String selector : (Set<String>) filters) {
            index++;
            builder.append(selector);
            // With 250 selectors, a "{display:none!important}" block closes the rule after the
            // 100th, 200th and 250th, giving three CSS rules with commas between the selectors
            // inside each.
            if (index % 100 != 0 && index != total) {
                builder.append(',');
            } else {
                builder.append("{display:none!important}\n");
            }
        }
        return builder.toString();
    }

    public final String[] getStoredFilters(String domain) {
        return (String[]) this.domainFilters.get(domain);
    }

    public final Pair getFilterPair(String domain) {
        String[] domainFilters = getStoredFilters(domain);
        String parentDomain = DomainUtil.getParentDomain(domain);
        // The parent is read only when it differs from the domain; equals is called on domain, so
        // it must not be null.
        String[] parentFilters = !domain.equals(parentDomain) ? getStoredFilters(parentDomain) : null;
        String[] genericFilters = getGenericFilters();
        // Returns null before reading exclusions when the domain, parent and generic keys all lack
        // selectors.
        if ((domainFilters == null || domainFilters.length == 0) && (parentFilters == null || parentFilters.length == 0) && (genericFilters == null || genericFilters.length == 0)) {
            return null;
        }
        // keys prefixed with "~" hold the selectors excluded for that domain
        String[] excludedDomainFilters = getStoredFilters("~" + domain);
        String[] excludedParentFilters = !domain.equals(parentDomain) ? getStoredFilters("~" + parentDomain) : null;

        // Kept apart so getFilters can return one side directly.
        Set genericSet = new HashSet();
        Set domainSet = new HashSet();

        if (domainFilters != null) {
            domainSet.addAll(Arrays.asList(domainFilters));
        }
        if (parentFilters != null) {
            domainSet.addAll(Arrays.asList(parentFilters));
        }
        if (genericFilters != null) {
            genericSet.addAll(Arrays.asList(genericFilters));
        }

        // An excluded selector is dropped from both the domain and the generic set.
        if (excludedDomainFilters != null) {
            for (String selector : excludedDomainFilters) {
                domainSet.remove(selector);
                genericSet.remove(selector);
            }
        }

        if (excludedParentFilters != null) {
            for (String selector : excludedParentFilters) {
                domainSet.remove(selector);
                genericSet.remove(selector);
            }
        }

        // Empty sides become null, and the pair itself is null when both are.
        if (domainSet.isEmpty()) {
            domainSet = null;
        }
        if (genericSet.isEmpty()) {
            genericSet = null;
        }

        if (domainSet == null && genericSet == null) {
            return null;
        }
        return new Pair(domainSet, genericSet);
    }

    public final String[] getGenericFilters() {
        // Generic selectors live under the empty key.
        return getStoredFilters("");
    }

    public final void addFilter(String selector, String domain) {
        if (selector == null || selector.isEmpty()) {
            return;
        }
        // A null domain means generic.
        if (domain == null) {
            domain = "";
        }
        Set set = null;
        // Outside editing, the array is copied into a set and written back as a new array, so each
        // call costs the size of that key's list; while editing, the set is updated in place and
        // created on first use.
        if (this.pendingFilters == null) {
            String[] stored = (String[]) this.domainFilters.get(domain);
            set = new HashSet(stored == null ? new ArrayList() : Arrays.asList(stored));
        } else {
            set = (Set) this.pendingFilters.get(domain);
            if (set == null) {
                set = new HashSet();
                this.pendingFilters.put(domain, set);
            }
        }
        // Adding a selector that is already present changes nothing.
        set.add(selector);
        if (this.pendingFilters == null) {
            this.domainFilters.put(domain, set.toArray(new String[0]));
        }
    }

    public final void addGenericFilter(String selector) {
        addFilter(selector, "");
    }

    public final void removeFilter(String selector, String domain) {
        if (selector == null || selector.isEmpty()) {
            return;
        }
        if (domain == null) {
            domain = "";
        }
        Set set = null;
        if (this.pendingFilters == null) {
            String[] stored = (String[]) this.domainFilters.get(domain);
            // An unknown key leaves nothing to remove.
            if (stored == null) {
                return;
            }
            set = new HashSet(Arrays.asList(stored));
        } else {
            set = (Set) this.pendingFilters.get(domain);
            if (set == null) {
                return;
            }
        }
        set.remove(selector);
        // A key left with no selectors is removed rather than kept empty.
        if (set.isEmpty()) {
            if (this.pendingFilters != null) {
                this.pendingFilters.remove(domain);
            } else {
                this.domainFilters.remove(domain);
            }
        } else if (this.pendingFilters == null) {
            this.domainFilters.put(domain, set.toArray(new String[0]));
        }
    }

    public final void removeGenericFilter(String selector) {
        removeFilter(selector, "");
    }

    public int getDomainCount() {
        // Counts keys, including "" and "~" keys, not selectors.
        return this.domainFilters.size();
    }

    static {
        final String fileName = "b";
        TAG = fileName;
    }
}

/*
 * Stores element-hiding CSS selectors per domain and builds a stylesheet that hides them for a
 * host. Committed selectors live as arrays in selectorsByDomain. beginLoad moves them into mutable
 * sets in pendingSelectors, addFilter and removeFilter then edit those sets, and finishLoad turns
 * them back into arrays. Outside a load, each edit copies the domain's array into a set, changes
 * it and writes a new array. Global selectors sit under the empty-string key, and exceptions sit
 * under the domain prefixed with '~'.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ElementHideFilter implements SelectorStore {
    public static final String TAG = "eg1";

    /**
     * Committed selectors read by getCss; this map is empty while a load is in progress because
     * beginLoad clears it.
     */
    public final Map<String, String[]> selectorsByDomain;

    /**
     * Non-null only between beginLoad and finishLoad; whether it is set decides if add and remove
     * edit sets in place or rewrite arrays.
     */
    public Map<String, Set<String>> pendingSelectors;

    public int version;

    public ElementHideFilter(int version) {
        this.pendingSelectors = null;
        this.selectorsByDomain = new HashMap<>();
        this.version = version;
    }

    @Override
    public void beginLoad() {
        // A second beginLoad without a finishLoad in between is ignored, so selectors already
        // pending are not lost.
        if (pendingSelectors == null) {
            pendingSelectors = new HashMap<>();
            if (selectorsByDomain.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String[]> entry : selectorsByDomain.entrySet()) {
                pendingSelectors.put(entry.getKey(), new HashSet<>(Arrays.asList(entry.getValue())));
            }
            selectorsByDomain.clear();
        }
    }

    public final Set<String> getSelectorsFor(String host) {
        Pair<Set<String>, Set<String>> result = computeSelectorPair(host);
        if (result == null) {
            return null;
        } else if (result.first == null) {
            return result.second;
        } else if (result.second == null) {
            return result.first;
        } else {
            // The LinkedHashSet keeps domain selectors ahead of global ones and drops any
            // duplicates between the two.
            Set<String> merged = new LinkedHashSet<>();
            merged.addAll(result.first);
            merged.addAll(result.second);
            return merged;
        }
    }

    @Override
    public void finishLoad() {
        if (this.pendingSelectors == null) {
            return;
        }
        for (Map.Entry<String, Set<String>> entry : this.pendingSelectors.entrySet()) {
            // Each set becomes an array; pendingSelectors is then cleared and nulled, which
            // switches add and remove back to the copy-and-rewrite path.
            this.selectorsByDomain.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        this.pendingSelectors.clear();
        this.pendingSelectors = null;
        Logger3.log(TAG, "load element filter done, total size: " + getDomainCount());
    }

    @Override
    public void addFilter(FilterRequest request) {
        // Requests carrying option 1 are ignored when the version passed to the constructor is
        // below 105.
        if (request.hasOption(1) && this.version < 105) {
            return;
        }
        if (request.getDomains() == null || request.getDomains().length == 0) {
            String selector = request.getSelector();
            addGlobalSelector(selector);
            return;
        }
        for (String domain : request.getDomains()) {
            // Domains of two characters or fewer are skipped; a request with no domains at all is
            // treated as global.
            if (domain != null && domain.length() > 2) {
                String selector = request.getSelector();
                this.addSelector(selector, domain);
            }
        }
    }

    @Override
    public String getCss(String host) {
        Set<String> selectors = getSelectorsFor(host);
        if (selectors == null || selectors.isEmpty()) {
            return null;
        }
        StringBuilder css = new StringBuilder();
        // With 250 selectors this emits three rules, covering selectors 1-100, 101-200 and
        // 201-250; the selectors in each rule are joined by commas and followed by the
        // display:none declaration.
        int count = 0;
        int size = selectors.size();
        for (String selector : selectors) {
            count++;
            css.append(selector);
            // Close a rule block every 100 selectors and after the last one
            if (count % 100 == 0 || count == size) {
                css.append("{display:none!important}\n");
            } else {
                css.append(',');
            }
        }
        return css.toString();
    }

    @Override
    public void removeFilter(FilterRequest request) {
        if (request.getDomains() == null || request.getDomains().length == 0) {
            String selector = request.getSelector();
            removeGlobalSelector(selector);
            return;
        }
        for (String domain : request.getDomains()) {
            if (domain != null && domain.length() > 2) {
                String selector = request.getSelector();
                this.removeSelector(selector, domain);
            } else {
                continue;
            }
        }
    }

    public final String[] getStoredSelectors(String key) {
        return this.selectorsByDomain.get(key);
    }

    public final Pair<Set<String>, Set<String>> computeSelectorPair(String host) {
        String[] specificSelectors = getStoredSelectors(host);
        String parentDomain = FilterUtils.getParentDomain(host);
        // When the parent domain equals the host, the parent lookup is skipped so the same
        // selectors are not read twice.
        String[] superSelectors = host.equals(parentDomain) ? null : getStoredSelectors(parentDomain);
        String[] globalSelectors = getGlobalSelectors();
        boolean hasSpecific = specificSelectors != null && specificSelectors.length != 0;
        boolean hasSuper = superSelectors != null && superSelectors.length != 0;
        boolean hasGlobal = globalSelectors != null && globalSelectors.length != 0;
        // Returns before reading any exceptions when no selectors apply at all.
        if (!hasSpecific && !hasSuper && !hasGlobal) {
            return null;
        }
        String[] specificExceptions = getStoredSelectors("~" + host);
        String[] superExceptions = host.equals(parentDomain) ? null : getStoredSelectors("~" + parentDomain);
        Set<String> specificSet = new HashSet<>();
        Set<String> globalSet = new HashSet<>();
        if (specificSelectors != null) {
            specificSet.addAll(Arrays.asList(specificSelectors));
        }
        if (superSelectors != null) {
            specificSet.addAll(Arrays.asList(superSelectors));
        }
        if (globalSelectors != null) {
            globalSet.addAll(Arrays.asList(globalSelectors));
        }
        // An exception for the host or its parent removes a selector from both the domain set and
        // the global set, so a '~host' entry of .ad stops .ad from being hidden on that host even
        // if .ad is a global selector.
        if (specificExceptions != null) {
            for (String ex : specificExceptions) {
                specificSet.remove(ex);
                globalSet.remove(ex);
            }
        }
        if (superExceptions != null) {
            for (String ex : superExceptions) {
                specificSet.remove(ex);
                globalSet.remove(ex);
            }
        }
        // Empty sets become null so that callers can tell "nothing left" apart, and a pair of two
        // nulls collapses to null.
        if (specificSet.isEmpty()) {
            specificSet = null;
        }
        if (globalSet.isEmpty()) {
            globalSet = null;
        }
        if (specificSet == null && globalSet == null) {
            return null;
        }
        return new Pair<>(specificSet, globalSet);
    }

    public final String[] getGlobalSelectors() {
        return getStoredSelectors("");
    }

    public final void addSelector(String selector, String domain) {
        if (selector == null || selector.isEmpty()) {
            return;
        }
        String key = domain == null ? "" : domain;
        Set<String> currentSelectors;
        if (this.pendingSelectors != null) {
            currentSelectors = this.pendingSelectors.get(key);
            if (currentSelectors == null) {
                currentSelectors = new HashSet<>();
                this.pendingSelectors.put(key, currentSelectors);
            }
        } else {
            String[] existing = selectorsByDomain.get(key);
            // Outside a load, the stored array is copied into a set, so a duplicate selector is
            // added only once and a new array replaces the old one.
            currentSelectors = new HashSet<>(existing != null ? Arrays.asList(existing) : new ArrayList<>());
        }
        currentSelectors.add(selector);
        if (this.pendingSelectors == null) {
            selectorsByDomain.put(key, currentSelectors.toArray(new String[0]));
        }
    }

    public final void addGlobalSelector(String selector) {
        this.addSelector(selector, "");
    }

    public final void removeSelector(String selector, String domain) {
        if (selector == null || selector.isEmpty()) {
            return;
        }
        String key = domain == null ? "" : domain;
        Set<String> currentSelectors;
        if (this.pendingSelectors != null) {
            currentSelectors = this.pendingSelectors.get(key);
            if (currentSelectors == null) {
                return;
            }
        } else {
            String[] existing = this.selectorsByDomain.get(key);
            if (existing == null) {
                return;
            }
            currentSelectors = new HashSet<>(Arrays.asList(existing));
        }
        currentSelectors.remove(selector);
        // A domain whose last selector is removed loses its key entirely, which keeps
        // getDomainCount from counting empty domains.
        if (currentSelectors.isEmpty()) {
            if (this.pendingSelectors != null) {
                this.pendingSelectors.remove(key);
            } else {
                this.selectorsByDomain.remove(key);
            }
        } else if (this.pendingSelectors == null) {
            selectorsByDomain.put(key, currentSelectors.toArray(new String[0]));
        }
    }

    public final void removeGlobalSelector(String selector) {
        this.removeSelector(selector, "");
    }

    public int getDomainCount() {
        return selectorsByDomain.size();
    }
}

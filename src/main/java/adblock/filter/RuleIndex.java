/*
 * URL rule index: add or remove rules, batch them via collectPending then applyPending, and match
 * requests.
 */
package adblock.filter;

import adblock.model.FilterResult;

public interface RuleIndex {
    void collectPending();
    FilterResult matchRule(String url, int datatype, String referrer);
    void applyPending();
    void addRule(FilterResult rule);
    void removeRule(FilterResult rule);
}

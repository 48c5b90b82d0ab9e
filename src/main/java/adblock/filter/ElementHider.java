/*
 * Element-hiding store: add or remove rules, optionally between beginEdit and endEdit, then getCss
 * per domain.
 */
package adblock.filter;

import adblock.model.ElementRuleInfo;

public interface ElementHider {
    void beginEdit();

    void endEdit();

    void addRule(ElementRuleInfo rule);

    void removeRule(ElementRuleInfo rule);

    String getCss(String domain);
}

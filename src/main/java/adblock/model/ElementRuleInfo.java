package adblock.model;

import java.util.Arrays;
import java.util.Objects;

/**
 * An element-hiding rule ("domains##selector"). Domains prefixed with "~" are those where the
 * selector must not hide anything ("domain#@#selector" gives "~domain"); no domains means every
 * site.
 */
public class ElementRuleInfo extends TextItem {
    /**
     * Set when the selector needs :has(), which WebView supports from version 105.
     */
    public static final int FLAG_HAS_SELECTOR = 1;

    public final String selector;
    public final String[] domains;
    public final int flags;

    public ElementRuleInfo(String selector, String[] domains, int flags) {
        this.selector = selector;
        this.domains = domains;
        this.flags = flags;
    }

    public String getSelector() {
        return selector;
    }

    public String[] getDomains() {
        return domains;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ElementRuleInfo)) {
            return false;
        }
        ElementRuleInfo other = (ElementRuleInfo) o;
        return flags == other.flags && Objects.equals(selector, other.selector) && Arrays.equals(domains, other.domains);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selector, flags) * 31 + Arrays.hashCode(domains);
    }
}

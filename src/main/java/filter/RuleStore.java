package filter;

import java.util.List;

/**
 * Stores the subscription list and reports whether its file is missing.
 */
public interface RuleStore {

    boolean addRules(List rules);

    boolean removeRules(List rules);

    List getRules();

    boolean isFileMissing();
}

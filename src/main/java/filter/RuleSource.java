package filter;

import adblock.model.TextItem;
import java.util.List;

/**
 * Supplies base and custom rule texts, lookups by text, a version and a base path.
 */
public interface RuleSource {

    List<TextItem> getRules();

    String getVersion();

    TextItem getCustomRule(String text);

    TextItem getBaseRule(String text);

    String getBasePath();

    TextItem getRule(String text);

    boolean hasRule(String text);
}

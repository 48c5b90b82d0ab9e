/*
 * Backs up and restores filter rules under the key "adrules". backup gathers the non-empty host of
 * every rule and the source name, then hands them to the legacy formatter together with
 * enabledOnly. restore parses the text back and wraps each item map in a JSONObject for
 * FilterRule.parse. Only the rules that parse are passed to updateRules.
 */
package unnamed;

import com.valmeno.wormhole.LegacyBackupFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdRulesProvider implements BackupProvider {
  public final FilterManager rules;
  public final boolean enabledOnly;

  public AdRulesProvider(FilterManager rules, boolean enabledOnly) {
    this.rules = rules;
    this.enabledOnly = enabledOnly;
  }

  @Override
  public String getKey() {
    return "adrules";
  }

  @Override
  public String backup() {
    // With no FilterManager there is nothing to write, so null is returned instead of an empty
    // backup.
    if (rules == null) {
      return null;
    }

    List<String> list = new ArrayList<>();
    for (FilterRule filterRule : (List<FilterRule>) rules.getAllRules()) {
      String host = filterRule.getHost();
      if (host != null && !host.isEmpty()) {
        list.add(host);
      }
    }
    String name = rules.getSourceName();
    return LegacyBackupFormat.Companion.formatRules(name, list, enabledOnly);
  }

  @Override
  public boolean restore(String content) throws IOException {
    if (content == null) {
      return false;
    }

    BackupPayload parcel = LegacyBackupFormat.Companion.parseRules(content, true);
    if (parcel == null) {
      return false;
    }

    List<FilterRule> list = new ArrayList<>();
    List<Map<Object, Object>> items = parcel.getItems();
    for (Map<Object, Object> item : items) {
      FilterRule filterRule = FilterRule.parse(new JSONObject(item));
      if (filterRule != null) {
        list.add(filterRule);
      }
    }

    String name = parcel.getName();
    return rules != null && rules.updateRules(name, list);
  }
}

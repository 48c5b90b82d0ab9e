/*
 * Contract for a store of per-key data and per-position entries. String values are addressed by
 * key and field, while summaries, settings and match rules are read or replaced by index, and keys
 * and items can be listed in bulk. Implementations decide how keys map to indices; the interface
 * fixes only the calls callers rely on.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public interface PreferenceStore2 {
    boolean hasKey(String key);

    boolean matches(String key, String categoryOrId);

    int indexOf(ScriptBundle bundle);

    void putValue(String key, String field, String value);

    String getKeyAt(int index);

    ScriptSummary getItem(int index);

    ScriptMeta getConfig(String key, String field);

    String getValue(String key, String field);

    String[] getValues(String key);

    ScriptMeta getSettingAt(int index);

    boolean isAllowed(int index, ScriptBundle entry);

    boolean setFlag(int index, boolean flag);

    ScriptMatchRules getEntry(int index);

    byte[] getBytes(String key);

    ScriptMatchRules getEntryAt(int index);

    List getKeys();

    boolean setEntry(int index, ScriptMatchRules rules);

    ScriptMeta getSetting(String key);

    boolean isValid(int index);

    boolean containsAll(Set conditions);

    boolean hasValue(String key);

    String getStringValue(String key);

    String getDefault(String key);

    List getAll();
}

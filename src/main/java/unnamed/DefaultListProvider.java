/*
 * Turns stored suggestion strings for a value into suggestion items, passing pageFlags and the
 * current time into the lookup.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DefaultListProvider implements RangeQuery {
    public int pageFlags = 0;

    @Override
    public List queryRange(String value, int counts, int limit) {
        return queryList(value, counts, limit, pageFlags);
    }

    /**
     * queryRange passes the field; the parameter of the same name shadows it here.
     */
    public List queryList(String value, int counts, int limit, int pageFlags){
        // Returns null, not an empty list, when pageFlags is 0, when bit 16 of limit is clear, or
        // when the lookup finds nothing.
        if (pageFlags == 0 || (limit & 16) == 0) {
            return null;
        }

        List<String> restoredValues = SuggestionLookup.INSTANCE.find(pageFlags, value, DateUtils2.now(), counts);

        if (restoredValues.isEmpty()) {
            return null;
        }

        List results = new ArrayList<>(restoredValues.size());
        for (String restoredValue : restoredValues) {
            results.add(SuggestionItems.fromText(restoredValue));
        }

        return results;
    }

    public void setPageFlags(int flags) {
        pageFlags = flags;
    }
}

/*
 * Static helper that concatenates several lists into one, skipping lists that are null or empty.
 */
package unnamed;

import java.util.List;

public abstract class ListMerger {

    /**
     * Appends every non-empty list to the first non-empty one and returns it, or null if all are empty.
     */
    public static List mergeLists(List... lists) {
        List accumulatedList = null;

        for (List list : lists) {
            if (isEmptyList(list)) {
                continue;
            }

            if (accumulatedList == null) {
                accumulatedList = list;
            } else {
                // No copy is made: the caller's first non-empty list is modified in place and
                // returned, so it must support addAll.
                accumulatedList.addAll(list);
            }
        }

        return accumulatedList;
    }

    private static boolean isEmptyList(List list) {
        return list == null || list.size() == 0;
    }
}

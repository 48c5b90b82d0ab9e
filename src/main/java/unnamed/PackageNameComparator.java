/*
 * Orders dot-separated names by comparing their segments from the rightmost one leftward, so names
 * that share trailing segments sort next to each other. The raw Comparator form casts both
 * arguments to String and hands them to compareNames.
 */
package unnamed;

import java.util.Comparator;

public class PackageNameComparator implements Comparator {

    // Compares dot-separated segments starting from the last one.
    public int compareNames(String leftName, String rightName) {
        // A null name counts as empty, which skips the loop, so the result is the length
        // difference: null against "ab" gives 0 - 2 = -2.
        int leftLength = leftName == null ? 0 : leftName.length();
        int rightLength = rightName == null ? 0 : rightName.length();
        int tokenEnd1 = leftLength;
        int tokenEnd2 = rightLength;
        int tokenStart2 = rightLength;
        int tokenStart1 = leftLength;
        while (tokenEnd1 > 0 && tokenEnd2 > 0) {
            int nextDot1 = leftName.lastIndexOf('.', tokenEnd1 - 1);
            tokenStart1 = nextDot1 + 1;
            int nextDot2 = rightName.lastIndexOf('.', tokenEnd2 - 1);
            tokenStart2 = nextDot2 + 1;
            int leftLen = tokenEnd1 - tokenStart1;
            int commonLen = Math.min(leftLen, tokenEnd2 - tokenStart2);
            for (int index = 0; index < commonLen; index++) {
                int delta = leftName.charAt(tokenStart1 + index) - rightName.charAt(tokenStart2 + index);
                if (delta != 0) {
                    return delta;
                }
            }
            // This is the left segment length minus the right segment length, so after an equal
            // common prefix the shorter segment sorts first. For "a.com" against "ab.com", "com"
            // ties, then "a" against "ab" gives 1 - 2 = -1.
            int delta2 = (leftLen - tokenEnd2) + tokenStart2;
            if (delta2 != 0) {
                return delta2;
            }
            tokenEnd1 = nextDot1;
            tokenEnd2 = nextDot2;
        }
        // When one name runs out of segments, the start offsets of the last compared segments
        // decide. For "com" against "a.com" this is 0 - 2 = -2, so the name with fewer leading
        // segments comes first.
        return tokenStart1 - tokenStart2;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareNames((String) obj, (String) obj2);
    }
}

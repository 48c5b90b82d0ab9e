/*
 * Helpers for java.util.regex. Each public method forwards to its Impl counterpart. The match
 * helpers return a RegexMatchResult bound to the matcher and input, or null when nothing matches.
 * Range helpers turn match offsets into IndexRange values, and combineFlags ORs flag values into
 * one int.
 */
package unnamed;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public abstract class RegexUtilsKt {
    public static final TreeNode findNext(Matcher matcher, int i, CharSequence charSequence) {
        return findNextImpl(matcher, i, charSequence);
    }

    public static final TreeNode matchEntire(Matcher matcher, CharSequence charSequence) {
        return matchEntireImpl(matcher, charSequence);
    }

    public static final IndexRange range(MatchResult matchResult) {
        return rangeImpl(matchResult);
    }

    public static final IndexRange groupRange(MatchResult matchResult, int i) {
        return groupRangeImpl(matchResult, i);
    }

    public static final int combineFlags(Iterable iterable) {
        return combineFlagsImpl(iterable);
    }

    /**
     * Matcher.find(int) resets the matcher and searches from index i; the result shares the
     * matcher, so a later find on it changes what that result reports.
     */
    public static final TreeNode findNextImpl(Matcher matcher, int i, CharSequence charSequence) {
        if (!matcher.find(i)) {
            return null;
        }
        return new RegexMatchResult(matcher, charSequence);
    }

    /**
     * Succeeds only when the whole input matches the pattern; a match on part of the input gives
     * null.
     */
    public static final TreeNode matchEntireImpl(Matcher matcher, CharSequence charSequence) {
        if (!matcher.matches()) {
            return null;
        }
        return new RegexMatchResult(matcher, charSequence);
    }

    public static final IndexRange rangeImpl(MatchResult matchResult) {
        // end is the index one past the last matched character, so "abc" matched at 2 gives a
        // range from 2 up to 5.
        return Ranges.until(matchResult.start(), matchResult.end());
    }

    public static final IndexRange groupRangeImpl(MatchResult matchResult, int i) {
        return Ranges.until(matchResult.start(i), matchResult.end(i));
    }

    /**
     * ORs the value of every flag; an empty iterable yields 0, and repeated flags change nothing.
     */
    public static final int combineFlagsImpl(Iterable iterable) {
        int i = 0;
        for (ValueFlag flag : (Iterable<ValueFlag>) iterable) {
            i |= flag.getValue();
        }
        return i;
    }
}

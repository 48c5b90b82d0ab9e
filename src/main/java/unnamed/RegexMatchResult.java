/*
 * Wraps a Matcher that has just found a match, exposing the matched text, its range, the group
 * texts and group objects as lazy views over the matcher. next finds the following match with a
 * fresh matcher on the same pattern and input, leaving this result's matcher untouched.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public final class RegexMatchResult implements TreeNode {
    public RegexMatchResult(Matcher matcher, CharSequence input) {
        Objects.requireNonNull(matcher);
        Objects.requireNonNull(input);

        this.matcher = matcher;
        this.input = input;

        this.matchGroups = new MatchGroups() ;
    }

    @Override
    public final TreeNode next() {
        MatchResult matchResult = getMatchResult();
        // An empty match would be found again at the same place, so the search moves one position
        // on: a match from 3 to 3 resumes at 4, while a match from 3 to 5 resumes at 5.
        int nextStart = matchResult.end() + (matchResult.end() == matchResult.start() ? 1 : 0);
        // nextStart may equal input.length(), so an empty match at the very end can still be
        // found; beyond that null means no more matches.
        if (nextStart <= input.length()) {
            Matcher m = this.matcher.pattern().matcher(input);
            Objects.requireNonNull(m);
            return RegexFunctions.findFrom(m, nextStart, input);
        }
        return null;
    }

    public List groupValues;
    public final CharSequence input;
    public final MatchGroupCollection matchGroups;
    public final Matcher matcher;


    /**
     * Returns a reference to the immutable regular expression matching result.
     */
    public final MatchResult getMatchResult() {
        return (MatchResult) this.matcher;
    }

    @Override
    public String getValue(){
        return getMatchResult().group();
    }

    @Override
    public MatchRange getType(){
        return RegexFunctions.toRange(getMatchResult());
    }

    @Override
    public List<String> getChildren(){
        // The group list is built on the first call and cached in groupValues; it reads from the
        // matcher each time, with size groupCount() + 1 so that group 0, the whole match, is
        // included.
        List groupValues = this.groupValues;
        if (groupValues == null){
            groupValues = new AbstractListBase(){
                @Override
                public int getSize() {
                    return getMatchResult().groupCount() + 1;
                }

                @Override
                public String get(int index) {
                    String group = getMatchResult().group(index);
                    // A group that took no part in the match reads as an empty string instead of
                    // null.
                    return group == null ? "" : group;
                }
            };
            this.groupValues = groupValues;
        }
        Objects.requireNonNull(groupValues);
        return groupValues;
     }



    /**
     * Set view of the groups indexed like getChildren; each group object carries its text and its
     * range in the input.
     */
    final class MatchGroups extends AbstractSetBase implements MatchGroupCollection {
        @Override
        public final boolean contains(Object o) {
            // Anything other than null or a MatchGroup is reported absent before the cast.
            if (o != null && !(o instanceof MatchGroup)){
                return false;
            }
            return containsGroup((MatchGroup) o);
        }

        public boolean containsGroup(MatchGroup group) {
            return super.contains(group);
        }


        @Override
        public int getSize() {
            return getMatchResult().groupCount() + 1;
        }

        public MatchGroup get(int index) {
            MatchRange range = RegexFunctions.groupRange(getMatchResult(), index);
            // A negative range start marks a group that did not take part in the match, and get
            // returns null for it.
            if (range.getStart() >= 0)
                return new MatchGroup(Objects.requireNonNull(getMatchResult().group(index)), range);
            return null;
        }

        @Override
        public final boolean isEmpty() {
            // Group 0 always exists, so the set always has at least one entry.
            return false;
        }

        @Override
        public final Iterator<MatchGroup> iterator() {
            return SequenceOps.map(IterableOps.asSequence(CollectionOps.indices(this)),
                    index -> get((Integer) index)).iterator();
        }
    }


    public static final MatchResult matchResultOf(RegexMatchResult owner) {
        return owner.getMatchResult();
    }
}

/*
 * Accepts an int when FlagChecker.check returns any nonzero value for it.
 */
package unnamed;

public final class NonZeroPredicate implements Predicate {
    public static final Predicate INSTANCE = new NonZeroPredicate();

    @Override
    public final boolean test(int obj) {
        return FlagChecker.check(obj) != 0;
    }
}

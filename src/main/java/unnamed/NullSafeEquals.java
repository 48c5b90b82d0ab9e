/*
 * Equality that accepts nulls: two nulls match, a null first argument matches nothing else, and
 * otherwise first.equals decides.
 */
package unnamed;

public abstract class NullSafeEquals
{
    public static boolean equalsNullSafe(Object first, Object second)
    {
        if (first == second)
        {
            return true;
        }
        return first != null && first.equals(second);
    }
}

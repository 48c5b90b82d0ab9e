/*
 * Compares two references so that two nulls are equal and a null never calls equals.
 */
package unnamed;

public abstract class NullSafeEquality {

	public static boolean equalsNullSafe(Object a, Object b) {
		return (a == b) || (a != null && a.equals(b));
	}
}

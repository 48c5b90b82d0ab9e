/*
 * Adds a static null-safe equality check to the helpers inherited from ObjectUtilsBase.
 */
package unnamed;

/** Utilities related to equality. */
public abstract class EqualityUtils extends ObjectUtilsBase {

  /**
   * Returns {@code true} if values are equal or both {@code null}.
   */
  public static boolean equalsNullSafe(Object a, Object b) {
    // The identity test covers both-null and same-object. Otherwise a.equals(b) decides, so
    // argument order matters for an asymmetric equals.
    return a == b || a != null && a.equals(b);
  }
}

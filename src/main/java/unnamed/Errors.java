/*
 * Throws an IllegalStateException whose message is seq followed by the decimal text of flag.
 */
package unnamed;

public final class Errors {
  public static void throwIllegalState(String seq, int flag) {
    throw new IllegalStateException(new StringBuilder(seq).append(flag).toString());
  }
}

/*
 * Throws an IllegalStateException whose message is seq followed by the decimal text of flag.
 */
package unnamed;

/**
 * Utility class for throwing exceptions.
 */
public final class Errors {
  public static void throwIllegalState(String seq, int flag) {
    throw new IllegalStateException(new StringBuilder(seq).append(flag).toString());
  }

  /*
   * Throws an IllegalArgumentException whose message concatenates both arguments as strings.
   */
  public static void throwIllegalArgument(Object first, Object second) {
    throw new IllegalArgumentException("" + first + second);
  }

  /*
   * Always throws IllegalArgumentException. The message is built by StringBuilder appends, so a null
   * argument appears as "null"; for example ("bad ", 3, "x") gives "bad 3x".
   */
  /**
   * Throws an {@link IllegalArgumentException} whose message is the concatenation of the arguments.
   *
   * @throws IllegalArgumentException always
   */
  public static void throwIllegalArgument(String message, Object arg1, Object arg2) {
    String errMessage = new StringBuilder(message).append(arg1).append(arg2).toString();
    throw new IllegalArgumentException(errMessage);
  }
}

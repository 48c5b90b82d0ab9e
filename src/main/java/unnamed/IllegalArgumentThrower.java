/*
 * Throws an IllegalArgumentException whose message is msg followed by indent, state and end,
 * joined without separators.
 */
package unnamed;

public final class IllegalArgumentThrower {
  public static void throwIllegalArgument(String msg ,
      int indent ,
      Object state ,
      int end) {
    throw new IllegalArgumentException(new StringBuilder(msg)
        .append(indent)
        .append(state)
        .append(end)
        .toString());
  }
}

/*
 * Declares three yes/no state queries that an implementer answers.
 */
package unnamed;

public interface StatusFlags {
  boolean isSupported();
  boolean isReady();
  boolean isEnabled();
}

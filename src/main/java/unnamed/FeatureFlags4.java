/*
 * Declares five boolean flag accessors for implementations to supply.
 */
package unnamed;

public interface FeatureFlags4 {

  boolean isEnabledA();

  boolean isEnabledB();

  boolean isEnabledC();

  boolean isEnabledD();

  boolean getFlags();
}

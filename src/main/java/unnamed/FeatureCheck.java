/*
 * Declares three boolean queries that implementers answer about one capability.
 */
package unnamed;

public interface FeatureCheck {
    boolean isSupported();
    boolean isActive();
    boolean isReady();
}

/*
 * Declares two boolean queries: whether a feature is supported and whether it is enabled.
 */
package unnamed;

public interface FeatureFlags3 {

    boolean isSupported();
    boolean isEnabled();
}

package unnamed;

/**
 * Exposes two boolean queries, isActive and isAvailable, with no state.
 */
public interface ToggleSource {
    boolean isActive();

    boolean isAvailable();
}

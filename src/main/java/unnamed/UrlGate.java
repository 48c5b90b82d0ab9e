/*
 * Pair of boolean queries: whether enabled and whether allowed.
 */
package unnamed;

public interface UrlGate {
    public boolean isEnabled();
    public boolean isAllowed();
}

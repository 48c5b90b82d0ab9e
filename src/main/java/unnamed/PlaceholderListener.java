/*
 * Declares no members of its own and only carries the Listener type.
 */
package unnamed;

public final class PlaceholderListener implements Listener {
}

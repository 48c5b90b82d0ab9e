/*
 * Declares a named handler that maps an action id string to an arbitrary result object.
 */
package app.bookmarks2;

public interface NativeBridge {
    Object handleAction(String actionId);

    String name();
}

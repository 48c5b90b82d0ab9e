/*
 * Declares an empty abstract class in the browser package, with no members.
 */
package mark.via.browser;

public abstract class PlaceholderL { }

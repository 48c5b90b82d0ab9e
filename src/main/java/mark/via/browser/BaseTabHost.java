/*
 * Declares an abstract class in the browser package that has no members of its own.
 */
package mark.via.browser;

public abstract class BaseTabHost {
}

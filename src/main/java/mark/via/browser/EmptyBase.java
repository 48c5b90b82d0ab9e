/*
 * Abstract class with no members, state or behavior of its own.
 */
package mark.via.browser;

public abstract class EmptyBase {
}

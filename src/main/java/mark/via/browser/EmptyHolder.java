/*
 * Abstract class declaring no fields, methods or behavior of its own.
 */
package mark.via.browser;

public abstract class EmptyHolder {
}

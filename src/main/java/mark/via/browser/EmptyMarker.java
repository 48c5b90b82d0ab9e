/*
 * Abstract class with an empty body and no state or methods.
 */
package mark.via.browser;

public abstract class EmptyMarker {
}

/*
 * Abstract class with nothing declared inside it: no fields, no methods.
 */
package mark.via.browser;

public abstract class EmptyStub {
}

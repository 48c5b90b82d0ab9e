/*
 * A function type with no arguments whose invoke returns an Object.
 */
package unnamed;

public interface Invokable extends FunctionType {
   Object invoke();
}

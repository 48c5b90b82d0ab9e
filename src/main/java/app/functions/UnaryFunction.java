/*
 * Kotlin function type taking one argument and returning an object.
 */
package app.functions;

import kotlin.Function;

public interface UnaryFunction extends Function {

  Object invoke(Object object);

}

/*
 * Kotlin function type taking no arguments and returning an object.
 */
package app.functions;

import kotlin.Function;

public interface NullaryFunction extends Function {

  Object invoke();

}

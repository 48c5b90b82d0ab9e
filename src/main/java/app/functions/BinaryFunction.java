/*
 * Kotlin function type taking two arguments and returning an object.
 */
package app.functions;

import kotlin.Function;

public interface BinaryFunction extends Function {

  Object invoke(Object object, Object object2);

}

package app.functions;

import app.factory.BaseFunction;

/**
 * Function of one argument. Both the argument and the result are untyped, so callers cast.
 */
public interface UnaryFunction extends BaseFunction {

  Object invoke(Object object);

}

package app.functions;

import app.factory.BaseFunction;

/**
 * Function of two arguments. Arguments and result are untyped; callers cast to the expected types.
 */
public interface BinaryFunction extends BaseFunction {

  Object invoke(Object object, Object object2);

}

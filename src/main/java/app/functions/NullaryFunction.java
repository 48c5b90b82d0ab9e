package app.functions;

import app.factory.BaseFunction;

/**
 * Source of a value that takes no arguments, called through invoke().
 */
public interface NullaryFunction extends BaseFunction {

  Object invoke();

}

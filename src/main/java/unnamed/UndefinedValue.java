/*
 * Represents JavaScript's undefined: it prints as undefined, converts to NaN and false, has no
 * iterator, and rejects every function call.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * JavaScript undefined 值。
 */
public final class UndefinedValue implements JsValue {

  @Override
  public String getString() {
    return "undefined";
  }

  @Override
  public Double toNumber() {
    return Double.NaN;
  }

  @Override
  public Boolean toBoolean() {
    return false;
  }

  @Override
  public Iterator iterator() {
    return null;
  }

  @Override
  public JsValue call(final String functionName,
                      final EvalContext context,
                      final List arguments) {
    throw new IllegalStateException(String.format("Undefined has no function %s", functionName));
  }

  @Override
  public JsValue copy() {
    // Copying returns the shared INSTANCE, since undefined carries no state.
    return INSTANCE;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    // Any UndefinedValue instance counts as equal, not only the shared one.
    return obj instanceof UndefinedValue;
  }

  @Override
  public int hashCode() {
    return UndefinedValue.class.hashCode();
  }
}

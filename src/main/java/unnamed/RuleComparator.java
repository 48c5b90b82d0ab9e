/*
 * Orders JsValues the way a JavaScript sort comparator does: undefined values go after all others,
 * with no function two values compare by their string forms, and otherwise the sign of the function's
 * numeric result decides the order.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

public final class RuleComparator implements Comparator {
  public final BaseFunction evaluator;
  public final EvalContext evalContext;

  public RuleComparator(BaseFunction evaluator, EvalContext evalContext) {
    this.evaluator = evaluator;
    this.evalContext = evalContext;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    JsValue value1 = (JsValue) o1;
    JsValue value2 = (JsValue) o2;

    // Undefined goes last.
    if (value1 instanceof UndefinedValue) {
      return value2 instanceof UndefinedValue ? 0 : 1;
    }
    if (value2 instanceof UndefinedValue) {
      return -1;
    }

    if (evaluator == null) {
      return value1.getString().compareTo(value2.getString());
    }

    JsValue result = evaluator.call(evalContext, Arrays.asList(value1, value2));
    // The sign of the numeric result alone decides the order; NaN counts as equal.
    double number = result.toNumber();
    return number > 0 ? 1 : (number < 0 ? -1 : 0);
  }
}

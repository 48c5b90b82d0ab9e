/*
 * Base for expression nodes evaluated against a Visitor; each node holds name-keyed child
 * expressions that LinkedHashMap keeps in insertion order. NullExpression always evaluates to
 * null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Expression {

  public final Map<String, Expression> getValues() {
    return values;
  }

  public interface Visitor {
  }

  public abstract Object evaluate(Visitor visitor);

  public static final class NullExpression extends Expression {
    public static final NullExpression INSTANCE = new NullExpression();

    @Override
    public Object evaluate(Visitor visitor) {
      return null;
    }
  }

  public final Map<String, Expression> values = new LinkedHashMap<>();
}

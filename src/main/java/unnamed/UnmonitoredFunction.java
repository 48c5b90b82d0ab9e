/*
 * Function named "unmonitored" whose call ignores its context and arguments and always returns
 * this same function object.
 */
package unnamed;

import java.util.List;

public final class UnmonitoredFunction extends BaseFunction {

    public UnmonitoredFunction(final LoggerObject logger, final String declaringClass) {
        super("unmonitored");
    }

    @Override
    public final JsValue call(final EvalContext context, final List args) {
        return this;
    }
}

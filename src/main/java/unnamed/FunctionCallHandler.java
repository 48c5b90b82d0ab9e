/*
 * Runs a named function from the evaluation context, passing it the argument list.
 */
package unnamed;

import java.util.List;

public final class FunctionCallHandler extends CommandHandler {
    @Override
    public final JsValue callFunction(String functionName, EvalContext evaluationContext, List arguments) {
        // An empty or unknown name fails as "Command not found", and a name bound to something
        // other than a BaseFunction fails as "not defined". The null returns follow
        // EvalErrors.fail.
        if (functionName != null && !functionName.isEmpty() && evaluationContext.has(functionName)) {
            JsValue function = evaluationContext.get(functionName);
            if (function instanceof BaseFunction) {
                return ((BaseFunction) function).invoke(evaluationContext, arguments);
            }
            EvalErrors.fail("Function %s is not defined", new Object[]{functionName});
            return null;
        }
        EvalErrors.fail("Command not found: %s", new Object[]{functionName});
        return null;
    }
}

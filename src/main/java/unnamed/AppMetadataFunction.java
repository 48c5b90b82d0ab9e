/*
 * Exposes a script-callable function registered as internal.appMetadata. It runs the supplied
 * Callable on every evaluation and converts the result to a JsValue, returning undefined if the
 * call throws.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public final class AppMetadataFunction extends BaseFunction {

    public final Callable metadataCallable;

    public AppMetadataFunction(String alias, Callable metadataCallable) {
        super("internal.appMetadata");
        this.metadataCallable = metadataCallable;
    }

    /**
     * Any exception from the callable or from the conversion is swallowed, so a script calling
     * this function never sees an error.
     */
    @Override
    public final JsValue evaluate(EvalContext context, List args) {
        try {
            return JsConverter.fromObject(metadataCallable.call());
        } catch (Exception e) {
            return JsValue.UNDEFINED;
        }
    }
}

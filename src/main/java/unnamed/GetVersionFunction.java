/*
 * Script function registered under the name getVersion that always returns the number 0.0,
 * whatever arguments it gets.
 */
package unnamed;

import java.util.List;

public final class GetVersionFunction extends BaseFunction {
    public  GetVersionFunction(InternalPlatformModule module, String functionName) {
        super("getVersion");
    }

    @Override
    public final JsValue call(EvalContext ctx, List args) {
        return new NumberValue(0.0d);
    }
}

/*
 * Script-side module named internal.platform that exposes a getVersion method.
 */
package unnamed;

import java.util.List;

public final class InternalPlatformModule extends BaseFunction {

    public InternalPlatformModule() {
        super("internal.platform");

        methods.put("getVersion", new GetVersionFunction(this, "getVersion"));
    }

    @Override
    public final JsValue call(EvalContext ec, List<Expression> args) {
        // Calling the module object itself does nothing and yields undefined.
        return Shared.UNDEFINED;
    }
}

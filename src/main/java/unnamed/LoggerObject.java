/*
 * Script-visible logger object whose callable members form a small tree: log, silent.log and
 * unmonitored.log. Each is a LogFunction with a different pair of boolean options. Calling the
 * object itself does nothing and yields undefined.
 */
package unnamed;

import java.util.List;

public final class LoggerObject extends BaseFunction {
    public final SettingsListener host;

    public LoggerObject(SettingsListener host) {
        super("internal.logger");
        this.host = host;
        members.put("log", new LogFunction(this, false, true));
        members.put("silent", new SilentFunction(this, "silent"));
        ((BaseFunction) members.get("silent")).putMember("log", new LogFunction(this, true, true));
        members.put("unmonitored", new UnmonitoredFunction(this, "unmonitored"));
        ((BaseFunction) members.get("unmonitored")).putMember("log", new LogFunction(this, false, false));
    }

    public static SettingsListener getHost(LoggerObject loggerObject) {
        return loggerObject.host;
    }

    @Override
    public final JsValue invoke(EvalContext context, List list) {
        return JsValue.UNDEFINED;
    }
}

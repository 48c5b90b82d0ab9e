/*
 * A Markwon plugin that holds a caller-chosen movement method. When configured, it marks the core
 * plugin as having an explicit movement method, so the core plugin does not install its own link
 * movement method.
 */
package unnamed;

import android.text.method.MovementMethod;

import io.noties.markwon.core.CorePlugin;

public class MovementMethodPlugin extends NoOpCallbacks {

    public final MovementMethod movementMethod;

    public static MovementMethodPlugin create(MovementMethod movementMethod) {
        return new MovementMethodPlugin(movementMethod);
    }

    @Override
    public void setFactory(ExtensionHost.Factory host) {
        ((CorePlugin) host
                .create(CorePlugin.class))
                .hasExplicitMovementMethod(true);
    }

    public MovementMethodPlugin(MovementMethod movementMethod) {
        this.movementMethod = movementMethod;
    }
}
